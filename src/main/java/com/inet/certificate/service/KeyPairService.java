package com.inet.certificate.service;

import com.inet.certificate.CertificateException;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * RSA key pairs generation service.<br>
 * It also provides methods for generating secure keys for block ciphers.
 * 
 */
public abstract class KeyPairService {

    /**
     * RSA encryption algorithm name
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * Pseudorandom bit streams generator algorithm name
     */
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    private static final String KEY_PROVIDER = "SUN";

    /**
     * Default size of the RSA key
     */
    public static final int KEY_LENGTH = 2048;

    /**
     * Default block cipher algorithm name
     */
    public static final String DEFAULT_BLOCK_ALGORITHM = "AES";

    /**
     * Default size in bits of block cipher key for default block cipher algorithm name
     */
    public static final int DEFAULT_BLOCK_KEY_LENGTH = 128;

    /**
     * Generates new pair of RSA keys.
     * @param nKeyLength length of key
     * @return RSA key pair
     * @throws CertificateException if any error occurs
     */
    public static KeyPair generate( final int nKeyLength ) throws CertificateException {
        try {
            //
            // Get the generator for RSA algorithm
            //
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance( KEY_ALGORITHM );
    
            //
            // Initialize the generator
            //
            keyGen.initialize( nKeyLength, SecureRandom.getInstance( RANDOM_ALGORITHM, KEY_PROVIDER ) );
    
            //
            // Generate the pair of keys.
            //
            return keyGen.generateKeyPair();
        } catch ( NoSuchAlgorithmException e ) {
            throw new CertificateException( e.getMessage(), e );
        } catch ( NoSuchProviderException e ) {
            throw new CertificateException( e.getMessage(), e );
        }
    }

    /**
     * Generates new pair of RSA keys of default length for RSA algorithm.
     * @return RSA key pair
     * @throws CertificateException if any error occurs
     */
    public static KeyPair generate() throws CertificateException {
        try {
            //
            // Get the generator for RSA algorithm
            //
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance( KEY_ALGORITHM );
    
            //
            // Initialize the generator
            //
            keyGen.initialize( KEY_LENGTH, SecureRandom.getInstance( RANDOM_ALGORITHM, KEY_PROVIDER ) );
    
            //
            // Generate the pair of keys.
            //
            return keyGen.generateKeyPair();
        } catch ( NoSuchAlgorithmException e ) {
            throw new CertificateException( e.getMessage(), e );
        } catch ( NoSuchProviderException e ) {
            throw new CertificateException( e.getMessage(), e );
        }
    }

    /**
     * Generates secure secret key for specified cipher block algorithm.
     * @param nKeyLength key length in bits
     * @param szAlgorithmName algorithm name
     * @return the generated key
     * @throws CertificateException if any error occurs
     */
    public static SecretKey generate( final String szAlgorithmName,
                                      final int nKeyLength ) throws CertificateException {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance( szAlgorithmName );
            keyGen.init( nKeyLength );
            return keyGen.generateKey();
        } catch ( NoSuchAlgorithmException e ) {
            throw new CertificateException( e );
        }
    }

    /**
     * Generates secure secret key for AES block algorithm.
     * @param nKeyLength key length in bits
     * @return the generated key
     * @throws CertificateException if any error occurs
     */
    public static SecretKey generateAES( final int nKeyLength ) throws CertificateException {
        return KeyPairService.generate( "AES", nKeyLength );
    }

    /**
     * Generates default length secure secret key for AES block algorithm.
     * @return the generated key
     * @throws CertificateException if any error occurs
     */
    public static SecretKey generateAES() throws CertificateException {
        return KeyPairService.generate( "AES", DEFAULT_BLOCK_KEY_LENGTH );
    }
}
