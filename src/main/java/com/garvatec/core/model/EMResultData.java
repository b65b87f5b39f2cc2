package com.garvatec.core.model;

/**
 * Server reply envelope. result 0 means failed, and message then holds the server's code.
 */
public class EMResultData<T> {
    public int result;
    public String message;
    public T data;
}
