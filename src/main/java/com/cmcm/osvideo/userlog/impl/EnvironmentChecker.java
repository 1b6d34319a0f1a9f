package com.cmcm.osvideo.userlog.impl;

import com.cmcm.osvideo.OApplication;

import java.io.File;

/**
 * Tells the analytics SDK whether it can work here: it keeps its batches in the app's files
 * directory, so that directory must be writable.
 */
public final class EnvironmentChecker {

    public static boolean check() {
        File dir = OApplication.getInstance().getFilesDir();
        return dir != null && dir.canWrite();
    }
}
