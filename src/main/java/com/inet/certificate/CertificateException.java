package com.inet.certificate;

import com.inet.base.exception.BaseException;

public class CertificateException extends BaseException {

    private static final long serialVersionUID = -5069119966856162510L;

    /**
     * Constructor of CertificateException.
     */
    public CertificateException() {
        super();
    }

    /**
     * Constructor of CertificateException.
     *
     * @param errText errText
     */
    public CertificateException(String errText) {
        super(errText);
    }

    /**
     * Constructor of CertificateException.
     *
     * @param cause cause
     */
    public CertificateException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor of CertificateException.
     *
     * @param errText errText
     * @param cause cause
     */
    public CertificateException(String errText, Throwable cause) {
        super(errText, cause);
    }


}
