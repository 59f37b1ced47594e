/*
 * Pairs an encoded certificate chain with an encoded signature, as strings.
 */
package com.inet.certificate;

public interface IEncodedCertChainAndSignature {

    /**
     * @return certChain
     */
    public String getCertChain();

    /**
     * @return signature
     */
    public String getSignature();
}
