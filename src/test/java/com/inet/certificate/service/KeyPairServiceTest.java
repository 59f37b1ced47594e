/*
 * Checks that KeyPairService makes RSA key pairs and AES keys of the asked size, and uses fixed
 * sizes when none is given.
 */
package com.inet.certificate.service;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.SecretKey;

import org.junit.Test;

/**
 * Job 13: key generation.
 */
public class KeyPairServiceTest {

    @Test
    public void generatesRsaPairsAndAesKeysOfTheAskedSize() throws Exception {
        KeyPair pair = KeyPairService.generate(1024);
        assertEquals("RSA", pair.getPublic().getAlgorithm());
        assertEquals(1024, ((RSAPublicKey)pair.getPublic()).getModulus().bitLength());
        // The no-argument RSA overload yields a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey)KeyPairService.generate().getPublic()).getModulus().bitLength());

        SecretKey aes = KeyPairService.generateAES();
        assertEquals("AES", aes.getAlgorithm());
        // The AES size is read from the raw key bytes: the default key has 16 bytes, that is 128
        // bits, and 256 bits gives 32.
        assertEquals(16, aes.getEncoded().length);
        assertEquals(32, KeyPairService.generateAES(256).getEncoded().length);
    }
}
