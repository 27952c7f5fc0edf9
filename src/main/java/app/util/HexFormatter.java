/*
 * Encodes each byte as two hex digits, high half first, and parses such pairs back, rejecting odd
 * lengths and characters that are not hex digits.
 */
package app.util;

/**
 * Bytes as lower-case hex text and back.
 */
public final class HexFormatter {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexFormatter() {
    }

    public static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits that the shift carries in from Java's signed byte, so
            // (byte) 0xAB gives index 10, 'a', not a negative index.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xF];
        }
        return new String(out);
    }

    /** The bytes of hex text of even length, digits in either case. */
    public static byte[] hexToBytes(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length: " + hex.length());
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(i * 2, i * 2 + 2));
            }
            // The cast keeps the low eight bits, so "ff" gives 255, stored as -1.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
