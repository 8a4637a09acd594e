/*
 * Integer helpers for square roots and unsigned bytes.
 */
package dp.client.util;

public final class MathUtil {
    // Integer square root, computed bit by bit
    public static long isqrt(long num) {
        long result = 0;
        // Starts from 4^31, the largest power of four a positive long holds.
        long bit = 1l << 62;
        while (bit > 0) {
            if (num >= result + bit) {
                num -= result + bit;
                result = (result >> 1) + bit;
            } else {
                result = (result >> 1);
            }
            bit = bit >> 2;
        }
        return result;
    }

    /**
     * Maps a signed byte to 0..255, e.g. -1 becomes 255.
     */
    public static int toUnsigned(int b) {
        if (b < 0)
            return (128 + 128) + b;
        else
            return b;
    }
}
