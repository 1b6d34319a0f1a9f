package com.cmcm.osvideo.loader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* Wrapper for an input stream that keeps track of the number of bytes read.
*/
final class CountingInputStream extends FilterInputStream {
    int bytesRead = 0;

    /**
     * The byte argument is ignored; this only forwards to the private constructor.
     */
    CountingInputStream(InputStream in, byte unused) {
        this(in);
    }

    private CountingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int result = super.read();
        // -1 marks end of stream and is not counted.
        if (result != -1) {
            bytesRead++;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        int result = super.read(buffer, offset, count);
        // Adds the bytes actually read, which may be fewer than count.
        if (result != -1) {
            bytesRead += result;
        }
        return result;
    }
}
