/*
 * Stores cached objects as files under the app's files directory. Keys that start with one of the
 * data prefixes map to serialized objects in the .data folder, and all other keys map to bitmaps
 * in the .image folder. One lazily created instance is shared, and creating it also schedules
 * removal of image files older than cacheMaxAge. read, write and remove first make sure both
 * folders are ready and give null or false when they are not. Each turns the key into a file name
 * by hashing its two halves.
 */
package com.cmcm.osvideo.loader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.FileCache;
import com.cmcm.osvideo.utilities.ThreadUtils;

import java.io.File;
import java.io.Serializable;

public final class DiskCache {
    static final String KEY_FOLLOW_CACHE = "follow_cache";
    static final String KEY_LIKE_CACHE = "like_cache";
    static final String KEY_ALBUM_VIDEOS = "album_list_data";
    private static final String KEY_FCM_CACHE = "fcm_cache_key";

    private static final String KEY_ALL_VIDEOS = "video_list_data";
    private static DiskCache instance = null;

    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. Only image files are aged
     * out against it; data files are not.
     */
    long cacheMaxAge = 7 * 24 * 60 * 60 * 1000L;
    private File dataDir = null;
    File imageDir = null;


    private DiskCache() {
        String filesDir = null;
        try {
            filesDir = OApplication.getInstance().getFilesDir().getPath();
        } catch (Exception e) {
        }

        // If getFilesDir fails or gives an empty path, CommonUtils.getPath is tried. If that also
        // yields nothing, both folders stay null and every read, write and remove is refused.
        if (TextUtils.isEmpty(filesDir)) {
            filesDir = CommonUtils.getPath(OApplication.getInstance());
        }

        if (!TextUtils.isEmpty(filesDir)) {
            dataDir = new File(filesDir + "/OSVideo/.data");
            imageDir = new File(filesDir + "/OSVideo/.image");
        }

        if (ensureDirectories()) {
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }

            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
        }
    }

    public synchronized static DiskCache getInstance() {
        if (instance == null) {
            // Assigned to instance before the sweep is posted, so later calls get this object
            // without scheduling another sweep.
            final DiskCache cache = instance = new DiskCache();

            // 后台删除超过 cacheMaxAge 的图片缓存文件
            ThreadUtils.post(1, new Runnable() {
                @Override
                public void run() {
                    if (cache.imageDir != null && cache.imageDir.exists()) {
                        File[] files = cache.imageDir.listFiles();
                        if (files != null) {
                            for (File f : files) {
                                // Age is measured per file against the current time: a file last
                                // modified 8 days ago is 691,200,000 ms old, above 604,800,000, so
                                // it is deleted.
                                long now = System.currentTimeMillis();
                                long lastModify = f.lastModified();
                                if (now - lastModify > cache.cacheMaxAge) {
                                    f.delete();
                                }
                            }
                        }
                    }
                }
            });
        }
        return instance;
    }

    /**
     * Hashes the two halves separately and joins the two decimal results. For example, "ab" splits
     * at 1 into "a" and "b", whose hash codes 97 and 98 give "9798". Two keys can share a name
     * when both of their halves collide.
     */
    private static String toFileName(String key) {
        int middle = key.length() / 2;
        String part1 = key.substring(0, middle);
        String part2 = key.substring(middle);
        return String.valueOf(part1.hashCode()) + String.valueOf(part2.hashCode());
    }

    /**
     * Uses a prefix match, so any key beginning with "video_list_data" counts as data. A null key
     * is treated as an image key.
     */
    private static boolean isDataKey(String key) {
        if (key == null) {
            return false;
        }

        return key.startsWith(KEY_ALL_VIDEOS)
                || key.startsWith(KEY_ALBUM_VIDEOS)
                || key.startsWith(KEY_LIKE_CACHE)
                || key.startsWith(KEY_FOLLOW_CACHE)
                || key.startsWith(KEY_FCM_CACHE)
                ;
    }

    public Object read(String key) {
        Object result = null;

        if (!TextUtils.isEmpty(key) && ensureDirectories()) {
            String filename = toFileName(key);
            // The folder and the decoder are chosen from the key alone, so a key that matches no
            // prefix is read as a bitmap.
            result = DiskCache.isDataKey(key) ? FileCache.readCacheFile(new File(dataDir, filename)) : FileCache.loadBitmap(new File(imageDir, filename));
        }

        return result;
    }

    public boolean write(String key, Object object) {
        boolean result = false;
        if (!TextUtils.isEmpty(key) && object != null && ensureDirectories()) {
            String filename = toFileName(key);
            // write picks the folder from the object's type, not from the key. A Serializable must
            // therefore be stored under a data-prefixed key for read and remove to look in the
            // same folder. A recycled Bitmap or any other type writes nothing and returns false.
            if (object instanceof Serializable) {
                result = FileCache.writeCacheFile((Serializable) object, new File(dataDir, filename), -1L);
            } else if (object instanceof Bitmap && !((Bitmap) object).isRecycled()) {
                result = FileCache.saveBitmap((Bitmap) object, new File(imageDir, filename));
            }
        }
        return result;
    }


    public boolean remove(String key) {
        boolean result = false;
        if (!TextUtils.isEmpty(key) && ensureDirectories()) {
            String filename = toFileName(key);
            File target;
            if (isDataKey(key)) {
                target = new File(dataDir, filename);
            } else {
                target = new File(imageDir, filename);
            }

            // Gives false if the file did not exist or could not be deleted.
            result = target.delete();
        }
        return result;
    }


    /**
     * The image folder is checked only once the data folder is ready. A missing folder is created
     * on demand, and an existing path that is not a directory counts as not ready.
     */
    private boolean ensureDirectories() {
        boolean dataDirReady = false, imageDirReady = false;
        if (dataDir != null && (dataDir.exists() || dataDir.mkdirs()) && dataDir.isDirectory()) {
            dataDirReady = true;
        }
        if (dataDirReady && imageDir != null && (imageDir.exists() || imageDir.mkdirs()) && imageDir.isDirectory()) {
            imageDirReady = true;
        }

        return dataDirReady && imageDirReady;
    }

}
