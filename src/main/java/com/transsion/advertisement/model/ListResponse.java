package com.transsion.advertisement.model;

import java.util.List;

/**
 * The ad server's answer to an ad list request.
 */
public class ListResponse {
    private int code;
    private String message;
    private List<AdBean2> items;

    public int getCode() {
        return code;
    }

    public List<AdBean2> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "ListResponse{code=" + code + ", message='" + message + "', items=" + items + '}';
    }
}
