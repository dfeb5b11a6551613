/*
 * Holds a code, a message and a string payload, with getters for the code and data only; toString
 * shows the code and message but leaves the data out.
 */
package com.transsion.advertisement.model;

/**
 * The ad server's answer carrying one string, such as the token of /token/init.
 */
public class DataResponse {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DataResponse{code=" + code + ", message='" + message + "'}";
    }
}
