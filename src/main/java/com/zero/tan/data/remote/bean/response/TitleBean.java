/*
 * Holds one title text, Serializable, with a plain getter and setter.
 */
package com.zero.tan.data.remote.bean.response;

import java.io.Serializable;

/**
 * Title asset of a native response.
 */
public class TitleBean implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
