/*
 * Appends key=value query parameters to a URL string in list order, starting with "?" when the URL
 * has none yet and using "&" after that.
 */
package com.zero.tan.utils;

import com.zero.tan.data.remote.bean.request.HttpProperty;

import java.util.ArrayList;

public class UrlParamAppender {

    public static String appendParams(String url, ArrayList<HttpProperty> params) {
        if (params != null && !params.isEmpty()) {
            for (HttpProperty property : params) {
                if (property.key != null) {
                    if (!url.contains("?")) {
                        url += "?";
                    } else {
                        url += "&";
                    }

                    if (property.value == null)
                        url = url + property.key + "=";
                    else
                        url = url + property.key + "=" + property.value;
                }
            }
        }
        return url;
    }

}
