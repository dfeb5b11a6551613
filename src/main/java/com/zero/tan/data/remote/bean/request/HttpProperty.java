/*
 * A plain pair held in public mutable fields. The constructor stores both strings as given, with
 * no encoding or null check.
 */
package com.zero.tan.data.remote.bean.request;

/**
 * One query parameter (key=value) appended to a request url by UrlParamAppender.
 */
public class HttpProperty {
    public String key;
    public String value;

    public HttpProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
