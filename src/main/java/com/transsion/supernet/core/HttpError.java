/*
 * Error carrying a numeric code and a message, with shared constants for common failures and a
 * nested unchecked exception for encryption and decryption errors.
 */
package com.transsion.supernet.core;

public class HttpError extends Exception {
    public static final HttpError UNREACHABLE = new HttpError(69889, "network is unreachable");
    public static final HttpError SPACE_NOT_ENOUGH = new HttpError(69891, "space not enough");
    public static final HttpError LENGTH_NOT_MATCH = new HttpError(69892, "length not enough");

    final int code;
    final String msg;

    Exception origin = null;

    HttpError(int code, final String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Wraps the exception with code 102 and keeps it as the cause.
     */
    public static HttpError writeError(Exception e) {
        return new HttpError(102, e);
    }

    /**
     * Keeps the cause in origin and copies its message, which may be null.
     */
    HttpError(int code, final Exception e) {
        this.code = code;
        this.msg = e.getMessage();
        this.origin = e;
    }


    public static class HttpEncDncException extends RuntimeException {
        public HttpEncDncException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
