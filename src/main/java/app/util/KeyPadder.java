package app.util;

import java.util.Arrays;

/**
 * Fits a key to a size: cut when longer, filled with zero bytes when shorter.
 */
public final class KeyPadder {

    private KeyPadder() {
    }

    public static byte[] pad(byte[] source, int size) {
        return Arrays.copyOf(source, size);
    }
}
