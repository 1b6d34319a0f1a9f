/*
 * Reads a stream to its end in 4 KB chunks and decodes the bytes as UTF-8. The File form opens the
 * file and passes it to the same routine.
 */
package com.cmcm.osvideo.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole file or stream as UTF-8 text; null when it can't be read.
 */
public final class StreamUtils {

    public static String readString(File file) {
        try {
            return readString(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the stream when done.
     */
    public static String readString(InputStream stream) {
        if (stream == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = stream.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            // A failing close is ignored, so text already read is still returned.
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
