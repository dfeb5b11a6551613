/*
 * Defines an error value made of an int code plus a message, with shared static instances for the
 * failure cases the ad code reports. Most cases keep their int code in a private constant and
 * publish only the instance. A few codes are also public, so callers can match on getErrorCode()
 * alone. equals is not overridden, so two instances with the same code are equal only by identity;
 * compare codes instead.
 */
package com.zero.common.bean;

import android.text.TextUtils;

public class TAdErrorCode {

    private static final int NETWORK_ERROR_CODE = 9000;

    /**
     * 网络错误
     */
    public static final TAdErrorCode NETWORK_ERROR =
            new TAdErrorCode(NETWORK_ERROR_CODE, "Network Error");

    private static final int SENSITIVE_ERROR_CODE = 9001;

    /**
     * 敏感内容
     */
    public static final TAdErrorCode SENSITIVE_ERROR =
            new TAdErrorCode(SENSITIVE_ERROR_CODE, "Sensitive AD");

    private static final int AD_TYPE_ERROR_CODE = 9002;
    /**
     * 请求的广告类型错误
     */
    public static final TAdErrorCode AD_TYPE_ERROR =
            new TAdErrorCode(AD_TYPE_ERROR_CODE, "Ad type is wrong");

    /**
     * Public, unlike most codes here, so callers can test getErrorCode() against it without
     * holding the instance.
     */
    public static final int AD_IS_EMPTY_CODE = 9003;
    /**
     * 广告位无可用广告源
     */
    public static final TAdErrorCode AD_IS_EMPTY =
            new TAdErrorCode(AD_IS_EMPTY_CODE, "no ad source");

    private static final int AD_MODEL_ERROR_CODE = 9004;
    /**
     * 广告的model错误
     */
    public static final TAdErrorCode AD_MODEL_ERROR =
            new TAdErrorCode(AD_MODEL_ERROR_CODE, "Ad model is error");

    private static final int HTTP_FRAME_ERROR_CODE = 9005;
    /**
     * http数据结构错误
     */
    public static final TAdErrorCode HTTP_FRAME_ERROR =
            new TAdErrorCode(HTTP_FRAME_ERROR_CODE, "http frame error");

    private static final int RESPONSE_ERROR_CODE = 9006;
    /**
     * 网络结果返回空
     */
    public static final TAdErrorCode RESPONSE_ERROR =
            new TAdErrorCode(RESPONSE_ERROR_CODE, "http response is empty");

    private static final int NETWORK_TIMEOUT_ERROR_CODE = 9007;
    /**
     * 网络超时错误
     */
    public static final TAdErrorCode NETWORK_TIMEOUT_ERROR =
            new TAdErrorCode(NETWORK_TIMEOUT_ERROR_CODE, "tan time out");


    /**
     * 广告栈模块超时错误 和网络超时区别开
     */
    public static final int TIMEOUT_ERROR_CODE = 4001;

    private static final int MEDIATION_CLOSE_ERROR_CODE = 9009;
    /**
     * 运营关闭媒介,终止此广告流程
     */
    public static final TAdErrorCode MEDIATION_CLOSE_ERROR =
            new TAdErrorCode(MEDIATION_CLOSE_ERROR_CODE,
                    "mediation is closed by operational staff");

    public static final int CODE_RUN_ERROR_CODE = 9011;
    /**
     * 逻辑代码运行错误
     */
    public static final TAdErrorCode CODE_RUN_ERROR =
            new TAdErrorCode(CODE_RUN_ERROR_CODE, "Code run error");

    /**
     * Declared after CODE_RUN_ERROR but carries the lower code; declaration order has no effect on
     * the values.
     */
    public static final int INVALID_URL_CODE = 9010;
    /**
     * 无效的url地址
     */
    public static final TAdErrorCode INVALID_URL =
            new TAdErrorCode(INVALID_URL_CODE, "Invalid url.");

    public static final int CRITEO_AD_REQUEST_FAILED_CODE = 9012;
    /**
     * criteo请求失败
     */
    public static final TAdErrorCode CRITEO_AD_REQUEST_FAILED =
            new TAdErrorCode(CRITEO_AD_REQUEST_FAILED_CODE, "Criteo Ad request failed");

    public static final int NO_FB_APPLICAION = 9013;
    /**
     * 未安装facebook应用
     */
    public static final TAdErrorCode NO_FB =
            new TAdErrorCode(NO_FB_APPLICAION, "not exist facebook application , please install ");

    /**
     * Codes 1200 and 1201 sit outside the 9000 range used by most other cases in this class.
     */
    public static final int SLOT_UN_ACTIVE_CODE = 1201;
    /**
     * 广告网络返回,广告位未激活
     */
    public static final TAdErrorCode SLOT_UN_ACTIVE =
            new TAdErrorCode(SLOT_UN_ACTIVE_CODE, "the slot is un active");

    public static final int SLOT_NOT_EXIST_CODE = 1200;
    /**
     * 广告网络返回,广告位不存在
     */
    public static final TAdErrorCode SLOT_NOT_EXIST =
            new TAdErrorCode(SLOT_NOT_EXIST_CODE, "the slot is not exist");

    /**
     * Both fields are final, so every instance, including the shared statics, cannot change after
     * construction.
     */
    private final int errorCode;
    private final String errorMessage;

    /**
     * TextUtils.isEmpty is true for null or a zero-length string, so new TAdErrorCode(5, null)
     * stores "empty msg". Because this constructor is the only writer, getErrorMessage() never
     * returns null or an empty string.
     */
    public TAdErrorCode(int errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage))
            errorMessage = "empty msg";
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Produces text such as TAdErrorCode{errorCode=9000, errorMessage='Network Error'} for logs;
     * the code and message are the only state it prints.
     */
    @Override
    public String toString() {
        return "TAdErrorCode{" +
                "errorCode=" + errorCode +
                ", errorMessage='" + errorMessage + '\'' +
                '}';
    }
}
