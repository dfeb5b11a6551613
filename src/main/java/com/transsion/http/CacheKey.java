/*
 * Cache keys feed their identity into a MessageDigest, with a shared UTF-8 charset available.
 */
package com.transsion.http;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 *  Http 缓存key
 */
public interface CacheKey
{
    public static final Charset CHARSET_UTF8 = Charset.forName("UTF-8");

    public void updateDigest(final MessageDigest paramMessageDigest);
}
