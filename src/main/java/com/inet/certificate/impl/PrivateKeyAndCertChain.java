/*
 * Pairs a private key with its certificate chain and hands both back unchanged through the
 * IPrivateKeyAndCertChain getters.
 */
package com.inet.certificate.impl;

import com.inet.certificate.IPrivateKeyAndCertChain;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.Certificate;

/**
 * {@link PrivateKeyAndCertChain} represents {@link PrivateKey} and {@link Certificate} chain.
 *
 */
public class PrivateKeyAndCertChain implements IPrivateKeyAndCertChain, Serializable {

    /**
     * A fixed value keeps serialized forms readable after this class is recompiled.
     */
    private static final long  serialVersionUID = -6231262767657675284L;
    private PrivateKey         privateKey;
    private Certificate[]      certificates;

    /**
     * Creates a new instance.
     *
     * @param privateKey
     * @param certificates
     */
    public PrivateKeyAndCertChain( PrivateKey privateKey, Certificate[] certificates ) {
        this.privateKey = privateKey;
        this.certificates = certificates;
    }

    @Override
    public Certificate[] getCertChain() {
        return certificates;
    }

    @Override
    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
