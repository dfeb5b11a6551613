/*
 * Stream helpers; closeQuietly serves finally blocks, where a failure to close must not hide the
 * real result.
 */
package com.transsion.http.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtil {

    /** Closes the stream if there is one, ignoring a failure to close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do: the stream is done with
            }
        }
    }

    private IOUtil() {
    }
}
