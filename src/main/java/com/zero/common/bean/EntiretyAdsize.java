/*
 * Only toString reads width and height, printing for example EntiretyAdsize{width=720, height=0}.
 */
package com.zero.common.bean;

/**
 * Size asked of a whole-screen (entirety) ad, in pixels; 0 means match the container.
 */
public class EntiretyAdsize {
    private int width;
    private int height;

    @Override
    public String toString() {
        return "EntiretyAdsize{width=" + width + ", height=" + height + '}';
    }
}
