/*
 * OutputStream that keeps no data, only a running total of the bytes passed to its write methods.
 */
package encoding;

import java.io.OutputStream;

/**
 * Discards everything written to it and only counts the bytes.
 */
public final class CountingOutputStream extends OutputStream {
    public long count = 0;

    public long getCount() {
        return count;
    }

    @Override
    public void write(byte[] bArr, int i, int i2) {
        // The i + i2 < 0 test catches int overflow of the end index; only the length i2 is
        // counted.
        if (i < 0 || i > bArr.length || i2 < 0 || i + i2 > bArr.length || i + i2 < 0) {
            throw new IndexOutOfBoundsException();
        }
        count += i2;
    }

    @Override
    public void write(int i) {
        count++;
    }

    @Override
    public void write(byte[] bArr) {
        count += bArr.length;
    }
}
