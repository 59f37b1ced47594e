package com.inet.certificate;

import com.inet.base.exception.BaseException;

public class CertificateValidationException extends BaseException {


    private static final long serialVersionUID = -269419031158543016L;

    /**
     * Constructor of CertificateValidationException.
     */
    public CertificateValidationException() {
        super();
    }

    /**
     * Constructor of CertificateValidationException.
     *
     * @param errText errText
     */
    public CertificateValidationException(String errText) {
        super(errText);
    }

    /**
     * Constructor of CertificateValidationException.
     *
     * @param cause cause
     */
    public CertificateValidationException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor of CertificateValidationException.
     *
     * @param errText errText
     * @param cause cause
     */
    public CertificateValidationException(String errText, Throwable cause) {
        super(errText, cause);
    }


}
