/*
 * Stores event strings as individually AES-encrypted records in one file, behind the fixed header
 * described below. The constructor writes a fresh header when the file is short. append encrypts
 * one message and records its end offset in the header, readAll decrypts every record in order and
 * keeps only JSON events, and hasSpace and getCount read the record count. Each method opens the
 * file itself. append, readAll and the constructor hold an exclusive FileChannel lock while they
 * work.
 */
package com.transsion.athena.cache;

import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigSettings;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONObject;

/**
 * Encrypted record file. Header (32808 bytes): int at 0 is the record count,
 * int at 4 the key index, int at 40 + 4 * n the end offset of record n.
 * Record data follows the header.
 */
public final class RecordFile {
    private File file;

    public RecordFile(String fn) {
        this.file = new File(fn);
        if (!this.file.exists()) {
            try {
                this.file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        try {
            // A header is written only when the file is shorter than 8192 bytes, which covers a
            // newly created empty file. A longer file keeps its existing header and records.
            if (this.file.length() < 8192L) {
                raf = new RandomAccessFile(this.file, "rw");
                channel = raf.getChannel();
                fileLock = channel.lock();
                // 32808 is 40 bytes of fixed fields plus 8192 four-byte end-offset slots, so the
                // file holds at most 8192 records, the limit hasSpace checks.
                ByteBuffer dst = ByteBuffer.allocate(32808);
                dst.putInt(0, 0);
                // Picks a key index from 0 to size - 1 using the current time. If both the
                // ConfigSettings passwords and Config.pendingPayloads are empty, the modulo by
                // zero throws and is caught, so no header is written.
                dst.putInt(4, ConfigSettings.getInstance().passwords.size() > 0 ? (int) (System.currentTimeMillis() % ((long) ConfigSettings.getInstance().passwords.size())) : (int) (System.currentTimeMillis() % ((long) Config.pendingPayloads.size())));
                int i = 0;
                while (i < 8192) {
                    // (i + 10) << 2 equals 40 + 4 * i, the offset this class uses for slot i.
                    dst.putInt((i + 10) << 2, i);
                    i += 4;
                }
                raf.seek(0);
                raf.write(dst.array());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    raf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    public final void append(String msg) {
        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        try {
            raf = new RandomAccessFile(this.file, "rw");
            channel = raf.getChannel();
            fileLock = channel.lock();
            ByteBuffer dst = ByteBuffer.allocate(32808);
            raf.seek(0);
            raf.read(dst.array(), 0, 32808);
            // Chooses the key the same way readAll does, so both agree as long as the chosen list
            // and its contents stay the same.
            byte[] pwd = ConfigSettings.getInstance().passwords.size() > 0 ? ConfigSettings.getInstance().passwords.get(dst.getInt(4)) : Config.pendingPayloads.get(dst.getInt(4));
            // If encryption fails, encrypt returns null and bytes.length throws. The exception is
            // caught before either write, so neither the header nor the data changes.
            byte[] bytes = new AesCipher(pwd).encrypt(msg);
            int count = dst.getInt(0);
            int previousSize = 0;
            if (count > 0) {
                // Slot count - 1 holds the end offset of the last record, measured from the end of
                // the header. Example: with count 2 and slots holding 48 and 96, previousSize is
                // 96, slot 2 gets 96 plus the new length, and the data goes at 32808 + 96.
                previousSize = dst.getInt((count + 10 - 1) << 2);
            }
            dst.putInt(0, count + 1);
            dst.putInt((count + 10) << 2, bytes.length + previousSize);
            // The header is rewritten before the record data, and both writes happen under the
            // same lock.
            raf.seek(0);
            raf.write(dst.array());
            raf.seek((long) (previousSize + 32808));
            raf.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    raf.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    public final String readAll() {
        StringBuilder builder = new StringBuilder();
        RandomAccessFile raf = null;
        FileChannel channel = null;
        FileLock fileLock = null;
        boolean isFirst = true;
        try {
            raf = new RandomAccessFile(this.file, "rw");
            channel = raf.getChannel();
            fileLock = channel.lock();
            ByteBuffer dst = ByteBuffer.allocate(32808);
            raf.seek(0);
            // After this read the file position sits at the end of the header, so the loop reads
            // the records back to back in append order.
            raf.read(dst.array(), 0, 32808);
            byte[] pwd = ConfigSettings.getInstance().passwords.size() > 0 ? ConfigSettings.getInstance().passwords.get(dst.getInt(4)) : Config.pendingPayloads.get(dst.getInt(4));
            AesCipher cipher = new AesCipher(pwd);
            int i = 0;
            while (i < dst.getInt(0)) {
                byte[] bytes = null;
                // Record 0 runs from offset 0 to its end offset, and record i's length is its end
                // offset minus that of record i - 1. With slots 48 and 96, both lengths are 48.
                if (i == 0) {
                    bytes = new byte[dst.getInt((i + 10) << 2)];
                    raf.read(bytes, 0, bytes.length);
                } else {
                    bytes = new byte[(dst.getInt((i + 10) << 2) - dst.getInt((i - 1 + 10) << 2))];
                    raf.read(bytes, 0, bytes.length);
                }
                // A record that fails to decrypt gives null and new String(null) throws. The outer
                // catch then deletes the whole file, but records already added to builder are
                // still returned.
                String log = new String(cipher.decrypt(bytes));
                // Records that are not JSON objects with both "tid" and "event" are skipped. Kept
                // ones are joined with newlines, with no trailing newline.
                if (isEventRecord(log)) {
                    if (!isFirst) {
                        builder.append("\n");
                    }
                    builder.append(log);
                    isFirst = false;
                }
                i++;
            }
            try {
                if (fileLock != null) {
                    fileLock.release();
                }
                if (channel != null) {
                    channel.close();
                }
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            this.file.delete();
            if (raf != null) {
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    raf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (raf != null) {
                try {
                    if (fileLock != null) {
                        fileLock.release();
                    }
                    if (channel != null) {
                        channel.close();
                    }
                    raf.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return builder.toString();
    }

    private static boolean isEventRecord(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.has("tid") && jsonObject.has("event");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false only when the stored count has reached 8192. If the count cannot be read it
     * reports true, and no lock is taken.
     */
    public final boolean hasSpace() {
        boolean hasSpace = true;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(this.file, "rw");
            raf.seek(0);
            if (raf.readInt() >= 8192) {
                hasSpace = false;
            }
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return hasSpace;
    }

    /**
     * Reads the count without a lock and returns 0 on any read failure.
     */
    public final int getCount() {
        int result = 0;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(this.file, "rw");
            raf.seek(0);
            int readInt = raf.readInt();
            try {
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            result = readInt;
        } catch (Exception e2) {
            e2.printStackTrace();
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        } catch (Throwable th) {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e4) {
                    e4.printStackTrace();
                }
            }
            throw th;
        }
        return result;
    }
}
