package com.inet.certificate.impl;

import com.inet.certificate.IEncodedCertChainAndSignature;

/**
 * {@link EncodedCertChainAndSignature} represents the Base64 encoded PkiPath certificate chain and
 * the Base64 encoded signature.
 *
 */
public class EncodedCertChainAndSignature implements IEncodedCertChainAndSignature {

    private String certChain;
    private String signature;

    /**
     * Creates a new instance.
     *
     * @param certChain the Base64 encoded PkiPath certificate chain
     * @param signature the Base64 encoded signature
     */
    public EncodedCertChainAndSignature( String certChain, String signature ) {
        this.certChain = certChain;
        this.signature = signature;
    }

    @Override
    public String getCertChain() {
        return certChain;
    }

    @Override
    public String getSignature() {
        return signature;
    }
}
