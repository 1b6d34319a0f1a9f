/*
 * Persists Serializable objects and bitmaps as files. A cache file holds a long lifetime in
 * milliseconds followed by one serialized object. readCacheFile returns the object while the
 * file's modification time plus that lifetime has not passed, or always when the lifetime is -1.
 * Readers take a shared file lock and writers an exclusive one, which orders access across
 * processes, while class-level synchronization on both methods keeps threads of one process apart.
 * Bitmaps are written as PNG and decoded one at a time under IO_LOCK.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cmcm.osvideo.OApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileLock;

public final class FileCache {
    /**
     * Serializes bitmap decoding in loadBitmap, separately from the class lock held by the object
     * cache methods.
     */
    private static final Object IO_LOCK = new Object();


    /**
     * Returns the cached object, or null if the file is missing, unreadable or expired.
     * Synchronized with writeCacheFile: two threads of one process that lock the same file get
     * OverlappingFileLockException, which the catch below would turn into a deleted entry (the
     * start-up preload and the home feed's first load read the same key).
     */
    public static synchronized Object readCacheFile(final File file) {
        Object data = null;
        if (file.exists()) {
            // Read before the file is opened, so the lifetime counts from the last write.
            final long ft = file.lastModified();
            FileInputStream fis = null;
            ObjectInputStream in = null;
            FileLock lock = null;
            try {
                fis = new FileInputStream(file);
                // Takes a shared lock over the whole file, so that it waits for a writer's
                // exclusive lock in another process.
                lock = fis.getChannel().lock(0L, Long.MAX_VALUE, true);
                in = new ObjectInputStream(fis);
                final long expired = in.readLong();
                data = in.readUnshared();
                // -1 marks an entry that never expires
                if (expired != -1) {
                    // Example: for a file written with a lifetime of 60000 and modified at T, the
                    // object is returned until T + 60000 ms. After that null is returned, but the
                    // file is kept.
                    if (expired + ft >= System.currentTimeMillis()) {
                        return data;
                    }
                } else {
                    return data;
                }
            } catch (final Exception e) {
                // Any exception, such as a truncated or undeserializable stream, deletes the file
                // so later reads miss; an OutOfMemoryError leaves the file in place.
                file.delete();
            } catch (final OutOfMemoryError e) {
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (final IOException e) {

                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (final IOException e) {
                    }
                }
            }

        }
        return null;
    }

    /**
     * Writes the lifetime and then the object, and returns true only when every step succeeded.
     * Null data writes nothing and returns false. The parent directories and the file are created
     * first when missing.
     */
    public static synchronized boolean writeCacheFile(final Serializable data, final File file,
                                         final long expired) {
        FileLock lock = null;
        ObjectOutputStream out = null;
        FileOutputStream fos = null;
        if (data == null) {
            return false;
        }
        if (!file.exists()) {
            try {
                file.getAbsoluteFile().getParentFile().mkdirs();
                file.createNewFile();
            } catch (final IOException e) {
                return false;
            }
        }
        try {
            // Opened for appending so that the file is emptied only once the lock is held.
            fos = new FileOutputStream(file, true);
            lock = fos.getChannel().lock();
            fos.getChannel().truncate(0L);
            out = new ObjectOutputStream(fos);
            out.writeLong(expired);
            out.writeUnshared(data);
            out.flush();
            fos.flush();
        } catch (final Exception e) {
            return false;
        } catch (final OutOfMemoryError e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    // reset() clears the stream's table of already-written objects before it is
                    // closed.
                    out.reset();
                } catch (final IOException e) {
                }
            }
            if (lock != null) {
                try {
                    lock.release();
                } catch (final IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (final IOException e) {
                }
            }
        }
        return true;
    }



    /**
     * PNG is lossless, so the quality argument of 100 has no effect. Returns what compress()
     * reports, or false for a null bitmap or any exception.
     */
    public static boolean saveBitmap(final Bitmap bitmap, final File file) {
        if (bitmap != null) {
            FileOutputStream out = null;
            try {
                if (!file.exists()) {
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (final Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (final IOException e) {
                    }
                }

            }
        }
        return false;
    }


    /**
     * Returns a decoded Bitmap, or null when the file is missing, cannot be decoded or decoding
     * runs out of memory.
     */
    public static Object loadBitmap(final File file) {
        try {
            if (file.exists()) {
                synchronized (IO_LOCK) {
                    Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
                    return image;
                }
            }
        } catch (OutOfMemoryError e) {

        }

        return null;
    }

    /**
     * Uses the application when given a null context, then asks for getFilesDir() up to three
     * times, sleeping 166 ms after each null result. It therefore waits at most about half a
     * second before returning null.
     */
    public static File getCacheDir(Context context) {
        if(context == null) {
            context = OApplication.getInstance();
        }
        File cacheDir = null;
        if (context != null) {
            int count = 3;
            while (cacheDir == null && count-- > 0) {
                cacheDir = context.getFilesDir();
                if (cacheDir == null) {
                    try {
                        Thread.sleep(166);
                    } catch (InterruptedException e) {}
                }
            }
        }
        return cacheDir;
    }

    /**
     * Ensures the path ends with the platform separator: null and "" become "/" on Android, "a/b"
     * becomes "a/b/", and "a/b/" is unchanged.
     */
    public static String withTrailingSeparator(String dir) {
        if (dir == null) {
            dir = File.separator;
        } else {
            if (dir.length() == 0 || dir.charAt(dir.length() - 1) != File.separatorChar) {
                dir += File.separatorChar;
            }
        }
        return dir;
    }
}
