/*
 * Pairs a file with a free-form content string and can load the whole file into memory. readBytes
 * copies the file in 1 KB chunks into an in-memory buffer and returns the bytes, or null when
 * opening or reading fails. The content field is only stored and returned; nothing here fills it
 * from the file.
 */
package com.cmcm.osvideo.userlog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class LogFile {
    private File file;
    private String content;

    public final File getFile() {
        return file;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String content) {
        this.content = content;
    }

    /**
     * Throws NullPointerException if no file has been set yet.
     */
    public final String getFileName() {
        return file.getName();
    }

    public final byte[] readBytes() {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = null;
        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);

            byte[] buffer = new byte[1024];
            int n;
            while ((n = inStream.read(buffer, 0, 1024)) != -1) {
                outStream.write(buffer, 0, n);
            }

            // Only reached after the loop hits end of stream, so data stays null whenever an
            // exception is caught.
            data = outStream.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }
}
