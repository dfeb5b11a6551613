/*
 * Decodes a hexadecimal string into bytes.
 */
package com.transsion.athena.cache;

public final class HexCodec {

    /**
     * Each pair of digits becomes one byte, high digit first: "0aFf" gives 0x0A and (byte) 0xFF.
     * An empty string gives null, an odd trailing digit is ignored, and a non-hex character throws
     * NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() <= 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        int j = 0;
        for (int i = 0; i < hex.length() / 2; i++) {
            bytes[i] = (byte) ((Integer.parseInt(hex.substring(j, j + 1), 16) << 4) + Integer.parseInt(hex.substring(j + 1, j + 2), 16));
            j += 2;
        }
        return bytes;
    }
}
