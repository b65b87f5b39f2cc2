/*
 * Declared by the network property getters next to UnknownPropertyException.
 */
package com.ralvetor.mobile_performance.service.network;

public class UnsupportedPropertyException extends Exception {
    private static final long serialVersionUID = 1L;
}
