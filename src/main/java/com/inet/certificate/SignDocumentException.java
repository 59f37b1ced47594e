package com.inet.certificate;

import com.inet.base.exception.BaseException;

public class SignDocumentException extends BaseException {

    private static final long serialVersionUID = 6889915987852068712L;

    /**
     * Constructor of SignDocumentException.
     */
    public SignDocumentException() {
        super();
    }

    /**
     * Constructor of SignDocumentException.
     *
     * @param errText errText
     */
    public SignDocumentException(String errText) {
        super(errText);
    }

    /**
     * Constructor of SignDocumentException.
     *
     * @param cause cause
     */
    public SignDocumentException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor of SignDocumentException.
     *
     * @param errText errText
     * @param cause cause
     */
    public SignDocumentException(String errText, Throwable cause) {
        super(errText, cause);
    }

}
