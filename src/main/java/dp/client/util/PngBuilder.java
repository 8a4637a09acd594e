/*
 * Expands packed data into a byte array held in the shared static output field, writing
 * pngSignature, then up to four chunks whose 4-byte type fields come from ihdrChunk, then
 * iendChunk.
 */
package dp.client.util;

public final class PngBuilder {
    static byte[] pngSignature = {(byte) 137, (byte) 80, (byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26, (byte) 10},
            iendChunk  = {0, 0, 0, 0, 0x49, 0x45, 0x4e, 0x44, (byte) 0xae, 0x42, 0x60, (byte) 0x82},
            ihdrChunk  = {0x49, 0x48, 0x44, 0x52, 0x50, 0x4c, 0x54, 0x45, 0x74, 0x52, 0x4e, 0x53, 0x49, 0x44, 0x41, 0x54},
            output;

    // Rebuilds a complete PNG from packed data: a header of 16-bit chunk lengths,
    // followed by the chunks without their type names.
    public static final byte[] buildPng(byte[] data) {
        int len1 = toUnsigned(data[4]) << 8;
        len1 += toUnsigned(data[5]);
        int newDataLength = 8;
        newDataLength += 4;
        if (len1 > 0) newDataLength += 4;
        output = null;
        // Sized as data plus signature and trailer plus type bytes for three slots, and for slot 2
        // when its length at data[4..5] is nonzero; e.g. 100 bytes with that length zero gives
        // 124.
        output = new byte[data.length + 8 + 12 + newDataLength - 8];
        int offset = 0, outputPtr = 0;
        System.arraycopy(pngSignature, 0, output, 0, 8);
        offset += 8;
        outputPtr += 8;
        int len, chunkTypeCount = ihdrChunk.length >> 2;
        for (int i = 0; i < chunkTypeCount; i++) {
            len = toUnsigned(data[i << 1]) << 8;
            len += toUnsigned(data[(i << 1) + 1]);
            if (len <= 0) continue;

            // Reading starts at offset 8, past the four 16-bit lengths; each chunk in data is 4
            // bytes copied verbatim, then its type is inserted, then len bytes follow.
            System.arraycopy(data, offset, output, outputPtr, 4);
            offset += 4;
            outputPtr += 4;

            System.arraycopy(ihdrChunk, i << 2, output, outputPtr, 4);
            outputPtr += 4;

            System.arraycopy(data, offset, output, outputPtr, len);
            offset += len;
            outputPtr += len;
        }
        System.arraycopy(iendChunk, 0, output, outputPtr, 12);
        return output;
    }

    private static int toUnsigned(int i) {
        if (i < 0) return (128 + 128) + i;
        return i;
    }
}
