/*
 * Callback through which a loaded list of ads is handed to a view.
 */
package com.transsion.advertisement.view;

import com.transsion.advertisement.model.AdBean2;

import java.util.List;

public interface AdDataReceiver {
    void fill(List<AdBean2> ads);
}
