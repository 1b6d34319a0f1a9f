package com.cmcm.osvideo.userlog.impl;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.utilities.RegionUtil;

import java.io.File;

/**
 * Where the analytics SDK finds a native library that ships inside this app, and its version,
 * which is the app's own.
 */
public final class NativeLibInfo {
    private final String name;

    public NativeLibInfo(String name) {
        this.name = name;
    }

    /**
     * Null when the library is not installed with the app.
     */
    public String getPath() {
        File lib = new File(OApplication.getInstance().getApplicationInfo().nativeLibraryDir, "lib" + name + ".so");
        return lib.exists() ? lib.getPath() : null;
    }

    public String getVersion() {
        return RegionUtil.getVersionName();
    }
}
