package com.transsion.http.cache;

import java.io.File;

/**
 * Writes data of one type to a file.
 */
public interface Encoder<T> {

    /** True when the data was written in full. */
    boolean write(T data, File file, long expireTime);
}
