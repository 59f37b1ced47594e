/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.exception;

/**
 * Base class of the checked exceptions of the library.
 */
public class BaseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor of BaseException.
     */
    public BaseException() {
        super();
    }

    /**
     * Constructor of BaseException.
     *
     * @param errText errText
     */
    public BaseException(String errText) {
        super(errText);
    }

    /**
     * Constructor of BaseException.
     *
     * @param cause cause
     */
    public BaseException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructor of BaseException.
     *
     * @param errText errText
     * @param cause cause
     */
    public BaseException(String errText, Throwable cause) {
        super(errText, cause);
    }
}
