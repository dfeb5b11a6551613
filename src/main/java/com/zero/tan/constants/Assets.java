/*
 * Three kinds, declared in the order IMG, TEXT, DATA, so their ordinals are 0, 1 and 2.
 */
package com.zero.tan.constants;

/**
 * Kind of a native response asset: an image, a title text or a data value.
 */
public enum Assets {
    IMG,
    TEXT,
    DATA
}
