/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import java.security.Key;
import java.security.interfaces.RSAKey;

/**
 * Key properties.
 */
public abstract class KeyService {

    /**
     * @param key an RSA key
     * @return the key size in bits
     */
    public static int getKeyLength(Key key) {
        Assert.isInstanceOf(RSAKey.class, key, "Only RSA keys are supported.");
        return ((RSAKey)key).getModulus().bitLength();
    }
}
