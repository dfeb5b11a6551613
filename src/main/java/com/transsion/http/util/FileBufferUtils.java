/*
 * Moves bytes between files, streams and ByteBuffers. mapFile maps a whole file read-only into
 * memory, and writeToFile replaces a file's content with a buffer's remaining bytes. readToBuffer
 * drains a stream into a direct buffer, and toByteArray turns a buffer back into an array, copying
 * unless the backing array can be returned as is. readToBuffer reuses one 16 KB scratch array held
 * in BUFFER_CACHE between calls.
 */
package com.transsion.http.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicReference;

public final class FileBufferUtils {

    /**
     * getAndSet(null) hands the scratch array to one caller at a time; a concurrent caller finds
     * null and allocates its own. An exception during reading leaves the cache empty until a later
     * call refills it.
     */
    private static final AtomicReference<byte[]> BUFFER_CACHE = new AtomicReference<>();

    public static ByteBuffer mapFile(File file) throws IOException {

        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            channel = randomAccessFile.getChannel();
            // Maps from offset 0 through the file's length; the mapping stays usable after the
            // channel and file are closed below.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length()).load();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void writeToFile(ByteBuffer byteBuffer, File file) throws IOException {
        FileChannel channel = null;
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            channel = randomAccessFile.getChannel();
            channel.write(byteBuffer);
            // Cuts off old bytes past the new content, so a 100-byte file written with 40 bytes
            // ends at 40 bytes.
            channel.truncate(channel.position());
            // Flushes content to storage without forcing metadata updates.
            channel.force(false);
            channel.close();
            randomAccessFile.close();
        } finally {
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                }
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static byte[] toByteArray(ByteBuffer byteBuffer) {
        ArraySlice arraySlice = wrapArray(byteBuffer);
        // The backing array is returned as is only for a writable, array-backed buffer at offset 0
        // whose limit equals the array length, and then the caller shares that array. A 5-byte
        // limit on an 8-byte array is copied instead. Copies cover index 0 to the limit, ignoring
        // the current position.
        if (arraySlice == null || arraySlice.offset != 0 || arraySlice.limit != arraySlice.array.length) {
            // A read-only duplicate is moved, so the caller's position stays unchanged.
            ByteBuffer readOnlyBuffer = byteBuffer.asReadOnlyBuffer();
            byte[] res = new byte[readOnlyBuffer.limit()];
            readOnlyBuffer.position(0);
            readOnlyBuffer.get(res);
            return res;
        }
        return byteBuffer.array();
    }

    public static ByteBuffer readToBuffer(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);
        byte[] buffer = BUFFER_CACHE.getAndSet(null);
        if (buffer == null) {
            buffer = new byte[16384];
        }

        int read;
        while ((read = inputStream.read(buffer)) >= 0) {
            outputStream.write(buffer, 0, read);
        }

        BUFFER_CACHE.set(buffer);
        byte[] bytes = outputStream.toByteArray();
        // Sized exactly to the data and rewound to position 0, so it is ready to read.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length);
        return (ByteBuffer) byteBuffer.put(bytes).position(0);
    }

    private static ArraySlice wrapArray(ByteBuffer byteBuffer) {
        return !byteBuffer.isReadOnly() && byteBuffer.hasArray() ? new ArraySlice(byteBuffer.array(), byteBuffer.arrayOffset(), byteBuffer.limit()) : null;
    }

    private static final class ArraySlice {
        /**
         * Guaranteed to be non null.
         */
        private final byte[] array;
        /**
         * Guaranteed to be >= 0.
         */
        private final int offset;
        private final int limit;

        public ArraySlice(byte[] array, int offset, int limit) {
            this.array = array;
            this.offset = offset;
            this.limit = limit;
        }
    }
}
