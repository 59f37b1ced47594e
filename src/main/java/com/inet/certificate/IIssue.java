/*
 * Looks up name attribute values by key; the constants name the common keys, such as CN for common
 * name or C for country, that callers pass to get.
 */
package com.inet.certificate;

public interface IIssue {
    public static final String EMAILADDRESS = "EMAILADDRESS";
    public static final String CN = "CN";
    public static final String OU = "OU";
    public static final String L = "L";
    public static final String ST = "ST";
    public static final String C = "C";
    public static final String O = "O";

    /**
     * @param name name
     * @return key/value
     */
    public String get(String name);

}
