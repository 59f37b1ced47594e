/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.exception;

/**
 * Thrown by a method that the implementation does not support.
 */
public class NotImplementedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor of NotImplementedException.
     */
    public NotImplementedException() {
        super();
    }
}
