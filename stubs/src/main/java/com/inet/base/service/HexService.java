/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

/**
 * Hexadecimal text of bytes.
 */
public abstract class HexService {

    /**
     * @param data the bytes
     * @param separator the char between two bytes
     * @return two upper-case hex digits a byte, joined by the separator
     */
    public static String toHexString(byte[] data, char separator) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(String.format("%02X", data[i] & 0xFF));
        }
        return buf.toString();
    }
}
