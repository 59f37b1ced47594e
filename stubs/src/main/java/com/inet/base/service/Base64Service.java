/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import java.util.Base64;

/**
 * Standard Base64 encoding on one line.
 */
public abstract class Base64Service {

    /**
     * @param data the bytes
     * @return the Base64 text without line breaks
     */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * @param text the Base64 text
     * @return the decoded bytes
     */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
