/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.exception;

/**
 * Thrown when a value can not be converted.
 */
public class ConvertException extends BaseException {

    private static final long serialVersionUID = 1L;
}
