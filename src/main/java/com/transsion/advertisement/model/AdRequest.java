/*
 * Immutable ad-list request made through its Builder, which copies place, count and tag into final
 * fields. The place and count also form the request's cache key and cache file name.
 */
package com.transsion.advertisement.model;

/**
 * An ad list request: the place, how many ads and the place's tag.
 */
public class AdRequest {
    private final String placeId;
    private final int count;
    private final int tag;

    private AdRequest(Builder builder) {
        placeId = builder.placeId;
        count = builder.count;
        tag = builder.tag;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getPlaceId() {
        return placeId;
    }

    public int getCount() {
        return count;
    }

    public int getTag() {
        return tag;
    }

    /**
     * Only place and count form the key, so requests that differ only in tag share one entry.
     * Place "p1" with count 3 gives "ad_p1_3", and an unset place gives "ad_null_3".
     */
    public String getCacheKey() {
        return "ad_" + placeId + "_" + count;
    }

    /**
     * The name of the file the last answer for this place and count is kept in.
     */
    public String buildFileName() {
        return getCacheKey() + ".json";
    }

    public static final class Builder {
        private String placeId;
        private int count;
        private int tag;

        public Builder setPlaceId(String placeId) {
            this.placeId = placeId;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setTag(int tag) {
            this.tag = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
