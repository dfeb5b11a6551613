/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte.
 */
package com.transsion.http.util;

import java.security.MessageDigest;

public class Md5Utils {

    // 用来将字节转换成 16 进制表示的字符
    private static final String hexDigits[] = {"0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    public static String toHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(byteToHex(data[i]));// 一个字节数据转换为16进制字符串。
        }
        return sb.toString();
    }

    private static String byteToHex(byte data) {
        // Bytes are signed, so negatives are shifted up by 256: -1 becomes 255, giving digits 15
        // and 15, that is "ff".
        int result = data;
        if (result < 0) {
            result = result + 256;
        }
        int d1 = result / 16;
        int d2 = result % 16;
        return hexDigits[d1] + hexDigits[d2];// 用来将字节转换成 16 进制表示的字符

    }

    /**
     * The string is encoded with the platform default charset. Any exception, including one from a
     * null input, is printed, and the input is returned unchanged.
     */
    public static String md5(String data) {
        String md5 = data;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] mdByte = md.digest(data.getBytes());
            md5 = toHexString(mdByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }
}
