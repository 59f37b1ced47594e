/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import com.inet.base.exception.ConvertException;

/**
 * Converts values to text.
 */
public abstract class ConvertService {

    /**
     * @param value the value
     * @return the text of the value, an empty string for null
     * @throws ConvertException if the value can not be converted
     */
    public static String toString(Object value) throws ConvertException {
        return value == null ? "" : value.toString();
    }
}
