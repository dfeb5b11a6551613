/*
 * Holds the answer's code and success flag, read through getters; unset, they read 0 and false.
 */
package com.transsion.advertisement.model;

/**
 * The ad server's yes/no answer, such as whether a place is in its silent period.
 */
public class StatusResponse {
    private int code;
    private boolean success;

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
