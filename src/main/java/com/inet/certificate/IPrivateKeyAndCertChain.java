/*
 * Holds a private key with its certificate chain; the sign overloads reject a null key or chain.
 */
package com.inet.certificate;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public interface IPrivateKeyAndCertChain extends Serializable {

    /**
     * @return privateKey
     */
    public PrivateKey getPrivateKey();

    /**
     * @return certChain
     */
    public Certificate[] getCertChain();

}
