/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests, Base64 and UTF-8 conversions.
 */
public abstract class DigestService {

    /**
     * @param algorithm the digest algorithm, e.g. SHA1 or MD5
     * @param data the data to digest
     * @param salt bytes digested after the data, or null for none
     * @return the digest, or null if the algorithm is unknown
     */
    public static byte[] digest(String algorithm, byte[] data, byte[] salt) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            if (salt != null) {
                digest.update(salt);
            }
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            ErrorService.logError("NoSuchAlgorithmException throw: " + e.getMessage(), DigestService.class, e);
            return null;
        }
    }

    /**
     * @param data the bytes
     * @return the Base64 text, see {@link Base64Service#encode(byte[])}
     */
    public static String base64Encode(byte[] data) {
        return Base64Service.encode(data);
    }

    /**
     * @param text the Base64 text
     * @return the decoded bytes, see {@link Base64Service#decode(String)}
     */
    public static byte[] base64Decode(String text) {
        return Base64Service.decode(text);
    }

    /**
     * @param text the text
     * @return the UTF-8 bytes of the text
     */
    public static byte[] utf8encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * @param data UTF-8 bytes
     * @return the text
     */
    public static String utf8decode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
