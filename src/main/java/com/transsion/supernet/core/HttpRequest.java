/*
 * Describes one outgoing HTTP request and assembles it through a Builder that settles the final
 * URL and headers. Builder.build joins a relative url onto baseUrl, appends URL-encoded query
 * parameters, adds a content-type header from the media type, and then fills in default headers
 * only for keys not already set. The built request keeps url, mediaType and headers as final
 * references. Method, body, files and timeout are non-final package fields that code in this
 * package can still change after build. OkHttpCallFactory later reads these fields to produce the
 * network call.
 */
package com.transsion.supernet.core;

import com.transsion.supernet.util.ArrayMap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public class HttpRequest {

    /**
     * This is the same map instance the builder filled, since build does not copy it, so a builder
     * created from this request writes into it directly.
     */
    final ArrayMap<String, String> headers;
    final String url;
    String method;
    byte[] body;
    final String mediaType;
    /**
     * Assigned by build after the constructor runs, holding the raw string given to setTimeout.
     */
    String timeout;

    /**
     * Shortcut that builds a request with only a url and a fixed timeout string, leaving method,
     * body and headers unset.
     */
    public static HttpRequest create(String url) {
        return new Builder()
                .setTimeout("1000")
                .setUrl(url)
                .build();
    }

    private HttpRequest(String url, String method, ArrayMap<String, String> headers,
                        byte[] body, String mediaType) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.mediaType = mediaType;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public ArrayMap<String, String> getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public String getMediaType() {
        return mediaType;
    }

    FilePart[] getFiles() {
        return files;
    }

    FilePart[] files;

    public static class Builder {
        private String url;
        private String method;
        private ArrayMap<String, String> headers = new ArrayMap<>();
        private byte[] body;
        private String mediaType;

        private String baseUrl;
        private ArrayMap<String, String> queryParams;
        private List<FilePart> files;
        private ArrayMap<String, String> defaultHeaders;
        private String timeout;

        public Builder() {
        }

        /**
         * Starts from an existing request's fields, but the headers map is shared rather than
         * copied, so addHeader here also changes the source request. Query parameters, baseUrl,
         * default headers, files and timeout start out empty.
         */
        Builder(HttpRequest request) {
            this.url = request.url;
            this.headers = request.headers;
            this.body = request.body;
            this.mediaType = request.mediaType;
            this.method = request.method;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        Builder setDefaultHeaders(ArrayMap<String, String> defaultHeaders) {
            this.defaultHeaders = defaultHeaders;
            return this;
        }

        public Builder addHeaders(ArrayMap<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder addHeader(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * The text is converted with the platform default charset, and a null body throws before
         * anything is stored.
         */
        public Builder setBody(String body, String mediaType) {
            this.body = body.getBytes();
            this.mediaType = mediaType;
            return this;
        }

        public Builder setTimeout(String timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * A null value is accepted here and is later encoded as the text "null".
         */
        public Builder addQuery(String key, String value) {
            if (key == null) {
                throw new IllegalArgumentException("key is null");
            }
            if (queryParams == null) {
                queryParams = new ArrayMap<>();
            }
            queryParams.put(key, value);
            return this;
        }

        /**
         * String.valueOf turns null into "null" before encoding. URLEncoder applies form encoding,
         * so a space becomes + and & becomes %26. UTF-8 is always available in Java, so the catch
         * only rewraps a checked exception.
         */
        private static String encodeQuery(String s) {
            try {
                return URLEncoder.encode(String.valueOf(s), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        String joinUrl(String baseUrl, String url) {
            if (url.contains("http://") || url.contains("https://")) {
                return url;
            }
            boolean isEndWith = baseUrl.endsWith("/");
            boolean isBeginWith = url.startsWith("/");
            String realUrl = null;
            // Both sides carry a slash, so the base's trailing one is cut. A base of just "/"
            // would leave nothing, hence the length check.
            if (isBeginWith && isEndWith) {
                if (baseUrl.length() < 2) {
                    throw new IllegalArgumentException("baseUrl too short");
                }
                realUrl = baseUrl.substring(0, baseUrl.length() - 1) + url;
            } else if (isBeginWith || isEndWith) {
                //一个有其中一个没有
                realUrl = baseUrl + url;
            } else {
                //都不是/
                realUrl = baseUrl + "/" + url;
            }
            return realUrl;
        }

        public HttpRequest build() {
            if (url == null)
                throw new NullPointerException("url == null");

            if (baseUrl != null) {
                // The joined url, and below the query-extended url, are written back into the
                // builder's own field, so a second build starts from the already extended url.
                url = joinUrl(baseUrl, url);
            }

            if (queryParams != null && !queryParams.isEmpty()) {
                StringBuilder urlBuilder = new StringBuilder(url);
                if (url.indexOf('?') < 0) {
                    urlBuilder.append("?");
                } else if (!url.endsWith("?") && !url.endsWith("&")) {
                    urlBuilder.append("&");
                }
                for (int i = 0; i < queryParams.size(); i++) {
                    String key = queryParams.keyAt(i);
                    String value = queryParams.valueAt(i);
                    urlBuilder.append(encodeQuery(key)).append("=").append(encodeQuery(value)).append("&");
                }
                // Every pair was written with a trailing &, and the map is non-empty, so the last
                // character is always such an & and can be dropped.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
                url = urlBuilder.toString();
            }

            if (mediaType != null) {
                // Added before the defaults are merged, so a default content-type entry is not
                // used when a media type is set.
                addHeader("content-type", mediaType);
            }

            if (defaultHeaders != null && !defaultHeaders.isEmpty()) {
                for (int i = 0; i < defaultHeaders.size(); i++) {
                    String key = defaultHeaders.keyAt(i);
                    // Explicit headers win, because a default is copied only when its key is
                    // absent.
                    if (!headers.containsKey(key)) {
                        headers.put(key, defaultHeaders.get(key));
                    }
                }
            }
            HttpRequest request = new HttpRequest(url, method, headers, body, mediaType);
            // files stays null unless the list holds at least one part, so getFiles returns null
            // rather than an empty array.
            if (files != null && files.size() > 0) {
                request.files = files.toArray(new FilePart[files.size()]);
            }
            request.timeout = timeout;
            return request;
        }
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", headers=" + headers +
                ", mediaType='" + mediaType + '\'' +
                ", files=" + Arrays.toString(files) +
                '}';
    }
}
