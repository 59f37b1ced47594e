/*
 * Stand-in for the com.inet.base library, which no package registry serves: a small
 * replacement written from this project's callers, with only the members they call.
 */
package com.inet.base.service;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs errors through java.util.logging.
 */
public abstract class ErrorService {

    /**
     * @param message the message
     * @param source the class that reports the error
     * @param error the error
     */
    public static void logError(String message, Class<?> source, Throwable error) {
        Logger.getLogger(source.getName()).log(Level.SEVERE, message, error);
    }
}
