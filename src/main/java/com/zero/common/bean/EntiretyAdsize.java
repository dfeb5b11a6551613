package com.zero.common.bean;

/**
 * Size asked of a whole-screen (entirety) ad, in pixels; 0 means match the container.
 */
public class EntiretyAdsize {
    private int width;
    private int height;

    public EntiretyAdsize() {
    }

    public EntiretyAdsize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "EntiretyAdsize{width=" + width + ", height=" + height + '}';
    }
}
