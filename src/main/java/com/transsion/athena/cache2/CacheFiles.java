/*
 * Static helpers for the per-user event cache: appending records to files, measuring and trimming
 * cache directories, deleting files, and sending a file's contents to the event endpoint.
 * CacheManager picks a file name and appends through appendToFile, and later reads a file back
 * with readEncodedData, sends it with post and removes it with deleteFile once the send succeeds.
 * Listing, sizing and clearing all recurse into subdirectories but act only on regular files. A
 * send counts as successful only when the server answers HTTP 200 with a JSON body whose code
 * field is 0.
 */
package com.transsion.athena.cache2;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.transsion.athena.cache.AesCipher;
import com.transsion.athena.cache.RecordFile;
import com.transsion.athena.config.Config;
import com.transsion.athena.entry.config.ConfigSettings;
import com.transsion.athena.entry.config.TrackStore;
import com.transsion.athena.util.NetworkUtils;
import com.transsion.core.CoreManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public final class CacheFiles {
    /**
     * Matches the first run of digits in a file name; trimOldFiles reads it as the number the name
     * carries, so "r_12-" gives 12.
     */
    private static Pattern digitPattern = Pattern.compile("\\d+");
    private static HashMap<String, String> cacheMap = new HashMap<>();

    /**
     * Synchronized on the class, so appends from different threads run one at a time; it reports
     * false whatever RecordFile does.
     */
    static synchronized boolean appendToFile(String filename, String content) {
        NetworkUtils.logger.debug("bufferAppendSave " + filename);
        new RecordFile(filename).append(content);
        return false;

    }

    /**
     * Returns the whole file as one string, or "" when the file is missing. When the tid's config
     * has a non-zero el flag, the text is encrypted with that tid's cipher and Base64-encoded
     * without line breaks; a flag of 0 returns the raw text.
     */
    public static String readEncodedData(int tid, File file) {
        if (!file.exists()) return "";

        RecordFile recordFile = new RecordFile(file.getPath());
        AesCipher cipher = TrackStore.getInstance().getCipher(tid);
        String content = recordFile.readAll();

        boolean isAes = TrackStore.getInstance().findTid(tid).getConfig().getElFlag() != 0;
        if (!isAes) {
            return content;
        } else {
            return Base64.encodeToString(cipher.encrypt(content), Base64.NO_WRAP);
        }
    }

    public static void clearDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        deleteRecursive(dirFile);
    }

    /**
     * Deletes only regular files and descends into subdirectories; the directories themselves stay
     * in place, so clearing leaves an empty tree.
     */
    private static void deleteRecursive(File root) {
        if (root != null && root.exists() && root.isDirectory()) {
            for (File f : root.listFiles()) {
                if (f.isFile()) {
                    deleteFile(f);
                } else if (f.isDirectory()) {
                    deleteRecursive(f);
                }
            }
        }
    }

    static long getDirectorySize(String dirPath) {
        if (dirPath == null) return 0;
        File dir = new File(dirPath);
        return sizeOf(dir);
    }

    /**
     * Sums the lengths of all regular files beneath the directory; a missing path, a plain file or
     * a listing that returns null counts as 0.
     */
    private static long sizeOf(File file) {

        long size = 0;
        if (file == null || !file.exists() || !file.isDirectory()||file.listFiles()==null) {
            return size;
        }

        for (File f : file.listFiles()) {

            if (f.isFile()) {
                size += f.length();
            } else if (f.isDirectory()) {
                size += sizeOf(f);
            }
        }

        return size;
    }

    /**
     * Walks the files in the order listFiles sorts them and deletes each one whose name carries a
     * number above 10 while beyond is still positive. Example: with beyond 500 and files "r_12-"
     * (300 bytes) then "r_15-" (400 bytes), both go, since beyond is still 200 when the second is
     * reached. A name like "f_5-", or one with no digits (count -1), is never removed. The check
     * runs before each deletion, so the total removed can exceed beyond by up to one file.
     */
    public static void trimOldFiles(String dirPath, long beyond) {
        List<File> files = listFiles(dirPath);
        for (File f : files) {
            if (!f.isFile()) {
                continue;
            }
            Matcher m = digitPattern.matcher(f.getName());
            int count = -1;
            if (m.find()) {
                count = Integer.valueOf(m.group());
            }

            if (beyond > 0 && count > 10) {
                beyond -= f.length();
                deleteFile(f);
            }

        }
    }

    /**
     * Removes a file by first renaming it, within the same directory, to the current time in
     * milliseconds and then deleting that renamed file; it returns whether the delete succeeded.
     * Files whose parent path contains the app's files directory path are handled directly. Any
     * other file is first opened read-write and exclusively locked through its FileChannel, so the
     * rename and delete happen while the lock is held.
     */
    public static boolean deleteFile(File file) {
        if(file.getParent().contains(CoreManager.getContext().getFilesDir().getPath())){
            if (file != null) {
                File fileTo = new File(file.getParent() + File.separator + System.currentTimeMillis());
                file.renameTo(fileTo);
                return fileTo.delete();
            }
        }else{
            RandomAccessFile mRandomAccessFile = null;
            FileChannel mFileChannel = null;
            FileLock mFileLock = null;

            try {
                // Opening in "rw" mode creates the file if it does not exist yet.
                mRandomAccessFile = new RandomAccessFile(file.getPath(), "rw");
                mFileChannel = mRandomAccessFile.getChannel();

                mFileLock = mFileChannel.lock();
                if (file != null) {
                    File fileTo = new File(file.getParent() + File.separator + System.currentTimeMillis());
                    file.renameTo(fileTo);
                    return fileTo.delete();
                }
            } catch (Exception e) {
                NetworkUtils.logger.debug("复制单个文件操作出错");
                e.printStackTrace();
            } finally {
                // The lock, the channel and the file are released in reverse order of acquisition,
                // each in its own try, so one failed close does not skip the rest.
                if (mFileLock != null) {
                    try {
                        mFileLock.release();
                    } catch (IOException el) {
                        NetworkUtils.logger.debug("File to release file lock");
                    }
                }

                if (mFileChannel != null) {
                    try {
                        mFileChannel.close();
                    } catch (IOException el) {
                        NetworkUtils.logger.debug("File to release file channel");
                    }
                }

                try {
                    if (mRandomAccessFile != null) {
                        mRandomAccessFile.close();
                    }
                } catch (IOException el) {
                    NetworkUtils.logger.debug("File to release file RandomAccessFile");
                }
            }
        }

        // Reached when locking or renaming threw an exception.
        return false;
    }

    /**
     * Returns every regular file under the directory tree, sorted with FileAgeComparator, or null
     * when dirPath is null. If sorting fails, the error is logged and the list is returned in
     * listing order.
     */
    public static List<File> listFiles(String dirPath) {
        List<File> fileList = collectFiles(dirPath, new ArrayList<File>());
        if (fileList != null && fileList.size() > 0) {
            try {
                Collections.sort(fileList, new FileAgeComparator());
            } catch (Exception e) {
                NetworkUtils.logger.error(Log.getStackTraceString(e));
            }
        }

        return fileList;
    }

    /**
     * Adds regular files to the shared list while recursing into subdirectories, so one list
     * gathers the whole tree.
     */
    private static List<File> collectFiles(String dirPath, List<File> files) {
        if (dirPath == null) return null;

        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                if (f.isDirectory()) {
                    collectFiles(f.getAbsolutePath(), files);
                } else {
                    files.add(f);
                }
            }
        }

        return files;
    }

    /**
     * Sends data as one POST to Config.getEventUrl(). Headers carry the fixed flag, the tid, the
     * line count, an MD5 of the data, and the tid's encryption level and index. Returns true only
     * for HTTP 200 with a JSON body whose code is 0; a non-200 status, an empty body or any other
     * code gives false.
     */
    public static boolean post(boolean isFixed, int tid, String data, int lines) {
        if (true) {
            try {
                NetworkUtils.logger.debug(String.format(Locale.ENGLISH, "post tid: %d data: %s", tid, data));
                NetworkUtils.logger.verbose(data);

                NetworkUtils.logger.debug(Config.getEventUrl());
                byte[] dataBytes = data.getBytes();

                URL url = new URL(Config.getEventUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(30000);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setInstanceFollowRedirects(true);

                // Bodies at or above the configured threshold are gzip-compressed. For example,
                // with a threshold of 1024, a 1024-byte payload is compressed and a 1023-byte one
                // is sent as is.
                boolean useGzip = ConfigSettings.getInstance().getThreshold() <= dataBytes.length;

                if (useGzip) {
                    conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    NetworkUtils.logger.debug("Upload zip data");
                } else {
                    conn.setRequestProperty("Accept-Encoding", "text/example");
                    NetworkUtils.logger.debug("Upload normal data");
                }

                conn.setRequestProperty("fixed", isFixed ? "1" : "0");

                conn.setRequestProperty("record-id", String.valueOf(tid));
                conn.setRequestProperty("count", String.valueOf(lines));
                conn.setRequestProperty("ver", "1.2.17.27");
                // md5 returns "" if hashing fails, and the header then carries the literal
                // "error".
                if (TextUtils.isEmpty(md5(data))) {
                    conn.setRequestProperty("md5", "error");
                } else {
                    conn.setRequestProperty("md5", md5(data));
                }
                Config.isUseTestHost();
                conn.setRequestProperty("encrypt-level", String.valueOf(TrackStore.getInstance().findTid(tid).getConfig().getElFlag()));
                // The stored password index is sent one-based.
                conn.setRequestProperty("encrypt-index", String.valueOf(TrackStore.getInstance().findTid(tid).getPasswordIndex() + 1));
                conn.connect();
                // The body is written after connect, and its stream is closed before
                // getResponseCode reads the reply.
                if (useGzip) {
                    final GZIPOutputStream dos = new GZIPOutputStream(conn.getOutputStream());
                    dos.write(dataBytes);
                    dos.flush();
                    dos.close();
                } else {
                    final DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(dataBytes);
                    dos.flush();
                    dos.close();
                }

                Config.getLogger().onEvent(tid, 107, "Code:" + conn.getResponseCode() + " " + Config.getBaseUrl());
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String msg = readStream(conn.getInputStream());
                    if (msg != null && !TextUtils.isEmpty(msg)) {
                        NetworkUtils.logger.debug(tid + " response is:" + msg);
                        JSONObject jsonObject = new JSONObject(msg);
                        // optInt yields 0 when code is absent, so a JSON object without a code
                        // field also counts as success.
                        if (jsonObject.optInt("code") == 0) {
                            NetworkUtils.logger.debug(String.format(Locale.ENGLISH, "post tid: %s success!", tid));
                            Config.getLogger().onEvent(tid, 108, "success");
                            return true;
                        }
                        NetworkUtils.logger.debug(msg);
                    }
                } else {
                    NetworkUtils.logger.debug(String.format(Locale.ENGLISH, "tid: %s response code: %d", tid, conn.getResponseCode()));
                }

            } catch (Exception e) {
                // Any failure, including a body that is not valid JSON, is logged. Then a GET with
                // a 6-second timeout goes to a public host, and its status code or error message
                // is reported to the event logger under tid 0; the method then returns false.
                NetworkUtils.logger.error(Log.getStackTraceString(e));
                try {
                    HttpURLConnection connGoogle = (HttpURLConnection) new URL("http://www.google.com").openConnection();
                    connGoogle.setConnectTimeout(6000);
                    connGoogle.setRequestMethod("GET");
                    connGoogle.connect();
                    Config.getLogger().onEvent(0, 166, "google code:" + connGoogle.getResponseCode());
                    connGoogle.getResponseCode();
                } catch (Exception ee) {
                    NetworkUtils.logger.error(Log.getStackTraceString(ee));
                    Config.getLogger().onEvent(0, 166, "google error:" + ee.getMessage());
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Joins all lines without separators, so newlines in the response are dropped; returns "" on a
     * read error.
     */
    private static String readStream(InputStream inStream) {
        try {
            StringBuilder data = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                data.append(line);
            }
            String result = data.toString();
            bufferedReader.close();
            inStream.close();

            return result;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Returns RecordFile's record count, or 0 when the file is missing or counting throws.
     */
    public static int getLineCount(File file) {
        int result = 0;
        try {
            if (file.exists()) {
                RecordFile recordFile = new RecordFile(file.getPath());
                return recordFile.getCount();
            }
        } catch (Exception e) {
            NetworkUtils.logger.error(Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Returns the lower-case hex MD5 of the key's UTF-8 bytes, 32 characters long. A byte such as
     * 0x0a gets a leading zero and becomes "0a", so every byte contributes two digits. Returns ""
     * when the algorithm or the encoding is unavailable.
     */
    private static String md5(String key) {

        String cacheKey;
        try {

            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes("UTF-8"));
            byte[] needMd5Bytes = mDigest.digest();

            StringBuffer hexvalue = new StringBuffer();
            for (int i = 0; i < needMd5Bytes.length; i++) {
                int val = needMd5Bytes[i] & 0xFF;
                if (Integer.toHexString(val).length() == 1) {
                    hexvalue.append("0");
                    hexvalue.append(Integer.toHexString(val));
                } else {
                    hexvalue.append(Integer.toHexString(val));
                }
            }

            cacheKey = hexvalue.toString();
        } catch (NoSuchAlgorithmException e) {
            cacheKey = "";
        } catch (UnsupportedEncodingException e) {
            cacheKey = "";
        }
        return cacheKey;
    }

    /**
     * Appends the source's records to the target rather than overwriting it, and creates the
     * target readable and writable by all users when it is absent. Only an exception gives false,
     * so a missing source also returns true.
     */
    public static boolean copyFile(String oldPath, String newPath) {

        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { //文件存在时
                File newFile = new File(newPath);
                if (!newFile.exists()) {
                    newFile.createNewFile();
                    newFile.setReadable(true,false);
                    newFile.setWritable(true,false);

                }
                RecordFile recordFile = new RecordFile(oldPath);
                String data = recordFile.readAll();
                new RecordFile(newPath).append(data);
            }
            return true;
        } catch (Exception e) {
            NetworkUtils.logger.debug("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }
}
