/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public abstract class Assert {

    /**
     * @param object the value to check
     * @param message the message of the exception
     */
    public static void isNotNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * @param type the expected type
     * @param object the value to check
     * @param message the message of the exception
     */
    public static void isInstanceOf(Class<?> type, Object object, String message) {
        if (!type.isInstance(object)) {
            throw new IllegalArgumentException(message);
        }
    }
}
