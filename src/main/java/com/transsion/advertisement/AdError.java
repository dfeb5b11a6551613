/*
 * Exception that pairs one of four numeric ad error codes with its message; errorResponse builds
 * the code-4 form that the token store throws when a server reply is rejected.
 */
package com.transsion.advertisement;

public class AdError extends Exception {
  public static final int ERROR_CODE_INTERNAL_ERROR = 1;
  public static final int ERROR_CODE_INVALID_REQUEST = 2;
  public static final int ERROR_CODE_NO_FILL = 3;
  public static final int ERROR_CODE_ERROR_RESPONSE = 4;

  private int code;

  public AdError(int code, String msg) {
    super(msg);
    this.code = code;
  }

  public static AdError errorResponse(String error) {
    return new AdError(ERROR_CODE_ERROR_RESPONSE, error);
  }
}
