package com.inet.certificate;

import java.util.Date;

public interface ICertificateInfo {

    /**
     * @return version
     */
    public String getVersion();

    /**
     * @return IIssue
     */
    public IIssue getSubject();

    /**
     * @return IIssue
     */
    public IIssue getIssuer();

    /**
     * @return type
     */
    public String getType();

    /**
     * @return algorithm
     */
    public String getAlgorithm();

    /**
     * @return serialNumber
     */
    public String getSerialNumber();

    /**
     * @return validity
     */
    public String getValidity();

    /**
     * @return SHA1Fingerprints
     */
    public String getSHA1Fingerprints();

    /**
     * @return MD5Fingerprints
     */
    public String getMD5Fingerprints();

    /**
     * @return SHA1Issuer
     */
    public String getSHA1Issuer();

    /**
     * @return SHA1Subject
     */
    public String getSHA1Subject();

    /**
     * @return Date
     */
    public Date getIssuedOn();

    /**
     * @return Date
     */
    public Date getExpiresOn();



}
