/*
 * Reads bytes, floats and longs by element index from a ByteBuffer's backing array, decoding the
 * byte order itself. The order is captured once at wrap time and can be overridden afterwards with
 * setBigEndian.
 */
package app.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reader class to read data from byte buffer
 */

public class BufferReader {
    private final byte[] data;
    private final int offset;
    private boolean bigEndian;
    private BufferReader(byte[] array, int arrayOffset, boolean isBigEndian) {
        this.data = array;
        this.offset = arrayOffset;
        this.bigEndian = isBigEndian;
    }

    /**
     * bb.array() needs an array-backed, writable buffer; a direct or read-only buffer throws. The
     * buffer's position is ignored, so index 0 is the byte at the array offset.
     */
    public static BufferReader wrap(ByteBuffer bb) {
        return new BufferReader(
                bb.array(),
                bb.arrayOffset(),
                bb.order().equals(ByteOrder.BIG_ENDIAN));
    }

    public byte getByte(int i) {
        return data[offset + i];
    }

    /**
     * Index i counts 4-byte elements, so bytes 4i..4i+3 are read. Masking with 0xFF keeps negative
     * bytes from sign-extending. Big-endian bytes 3F 80 00 00 assemble to 0x3F800000, which is
     * 1.0f.
     */
    public float getFloat(int i) {
        int bits = 0;
        if (bigEndian) {
            for (int j = 0; j < 4; j++) {
                bits |= (0x000000FF & (int) data[offset + i * 4 + j]) << (8 * (3 - j));
            }
        } else {
            for (int j = 0; j < 4; j++) {
                bits |= (0x000000FF & (int) data[offset + i * 4 + j]) << (8 * j);
            }
        }
        return Float.intBitsToFloat(bits);
    }

    public long getLong(int i) {
        long bits = 0;
        if (bigEndian) {
            for (int j = 0; j < 8; j++) {
                // Each byte is widened to long before shifting, because an int shift by 32 or more
                // would wrap around.
                bits |= ((long) (0x000000FF & (int) data[offset + i * 8 + j])) << (8 * (7 - j));
            }
        } else {
            for (int j = 0; j < 8; j++) {
                bits |= ((long) (0x000000FF & (int) data[offset + i * 8 + j])) << (8 * j);
            }
        }
        return bits;
    }

    //-----------------Setters ----------------------------

    public void setBigEndian(boolean bigEndian) {
        this.bigEndian = bigEndian;
    }
}
