/*
 * Wraps the ad list; getItems returns the stored list itself, or null while none is set.
 */
package com.transsion.advertisement.model;

import java.util.List;

/**
 * The ad server's answer to an ad list request.
 */
public class ListResponse {
    private List<AdBean2> items;

    public List<AdBean2> getItems() {
        return items;
    }
}
