package com.inet.certificate;

import java.security.cert.Certificate;
import java.util.Calendar;

public interface ISignatureInfo {

    /**
     * @return certificate
     */
    public Certificate getCertificate();

    /**
     * @return signatureName
     */
    public String getSignatureName();

    /**
     * @return location
     */
    public String getLocation();

    /**
     * @return reason
     */
    public String getReason();

    /**
     * @return picture
     */
    public byte[] getPicture();

    /**
     * @return true/false
     */
    public boolean isVerified();

    /**
     * @return true/false
     */
    public boolean isCertificateValidation();

    /**
     * @return true/false
     */
    public boolean isSignatureCoversWholeDocument();

    /**
     * @return Calendar
     */
    public Calendar getSignedDate();

}
