package com.inet.certificate;

import java.math.BigInteger;

public interface ISubjectPublicKey {

    /**
     * @return algorithm
     */
    public String getAlgorithm();

    /**
     * @return keySize
     */
    public int getKeySize();

    /**
     * @return module
     */
    public BigInteger getModule();

    /**
     * @return exponent
     */
    public BigInteger getExponent();
}
