package com.garvatec.core.exception;

/**
 * Error raised by the core when a server result or a form answer cannot be used.
 */
public class EMException extends Exception {
    private static final long serialVersionUID = 1L;

    public EMException(String message) {
        super(message);
    }
}
