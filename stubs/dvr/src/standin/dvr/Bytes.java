/*
 * Part of the stand-in DVR (see StandInDvr): little-endian writing into fixed-size byte blocks, the
 * byte order the app reads every integer in.
 */
package standin.dvr;

import java.nio.charset.StandardCharsets;

final class Bytes {
    private Bytes() {
    }

    static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Copies at most {@code max} bytes of the text; the rest of the field stays zero. */
    static void putText(byte[] b, int off, int max, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(t, 0, b, off, Math.min(max, t.length));
    }

    /** The bytes of a NUL-padded field up to its first NUL. */
    static byte[] field(byte[] b, int off, int max) {
        int n = 0;
        while (n < max && off + n < b.length && b[off + n] != 0) {
            n++;
        }
        byte[] r = new byte[n];
        System.arraycopy(b, off, r, 0, n);
        return r;
    }
}
