/*
 * Pairs a macro tag's kind with its url text; only the value has a setter.
 */
package com.zero.tan.data.remote.bean.response;

/**
 * Macro tag: value is the text in the url to replace, key its kind ("ts", ...).
 */
public class TagsBean {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
