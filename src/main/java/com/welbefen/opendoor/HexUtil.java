package com.welbefen.opendoor;

/**
 * Hex formatting of byte arrays.
 */
public class HexUtil {
    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /** Each byte becomes two characters of the given 16-character alphabet, high nibble first. */
    public static char[] encodeHex(byte[] data, char[] toDigits) {
        // toDigits needs at least 16 entries; the output is always twice the input length.
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking before the shift avoids sign extension. (byte) 0xAB is -85 as an int, & 0xF0
            // gives 0xA0, and >>> 4 gives 10.
            out[2 * i] = toDigits[(data[i] & 0xF0) >>> 4];
            out[2 * i + 1] = toDigits[data[i] & 0x0F];
        }
        return out;
    }

    /** Lower-case hex, for example {0x01, (byte) 0xAB} gives "01ab"; null gives "". */
    public static String encodeHexStr(byte[] data) {
        return data == null ? "" : new String(encodeHex(data, DIGITS_LOWER));
    }
}
