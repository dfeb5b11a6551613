/*
 * Encoder that writes a ByteBuffer to a file through FileBufferUtils; expireTime is not used here.
 */
package com.transsion.http.cache;

import com.transsion.http.util.FileBufferUtils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ByteBufferFileWriter implements
        Encoder<ByteBuffer> {
    @Override
    public boolean write(ByteBuffer data, File file, long expireTime) {
        boolean success = false;
        try {
            FileBufferUtils.writeToFile(data, file);
            success = true;
        } catch (IOException e) {
        }
        return success;
    }
}
