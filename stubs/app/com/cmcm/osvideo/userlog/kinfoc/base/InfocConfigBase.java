package com.cmcm.osvideo.userlog.kinfoc.base;

import android.app.Application;

import java.io.File;
import java.io.InputStream;

/**
 * Stand-in for the analytics SDK's configuration slot (outside code): the settings and device
 * facts the SDK reads from the app, which installs its implementation with setInstance.
 */
public abstract class InfocConfigBase {
    private static volatile InfocConfigBase instance;

    public static void setInstance(InfocConfigBase config) {
        instance = config;
    }

    public static InfocConfigBase getInstance() {
        return instance;
    }

    public abstract Application getApplication();

    public abstract boolean hasSslException();

    public abstract void setSslException(boolean hasError);

    public abstract long getLastBatchReportTime();

    public abstract void setLastBatchReportTime(long t);

    public abstract File getCacheDir();

    public abstract String readString(File file);

    public abstract String readString(InputStream stream);

    public abstract boolean checkEnvironment(boolean write);

    public abstract String getLibName();

    public abstract String getLibPath();

    public abstract String getLibVersion();

    public abstract boolean isAllowedReportInfo();

    public abstract void savePersistData(String item, String data);

    public abstract String getPersistData(String item);

    public abstract long getReportTime(String item);

    public abstract void setReportTime(String item, long data);

    public abstract boolean isCrashSoReported();

    public abstract void setCrashSoReported(boolean reported);

    public abstract double getRandom();

    public abstract String getRegion();

    public abstract int randomInt(int fps);

    public abstract int randomInt(int min, int max);

    public abstract boolean isRooted();

    public abstract String getLanguage();

    public abstract int randomInt();

    public abstract double getScreenInches();

    public abstract int getDisplayWidth();

    public abstract int getDisplayHeight();

    public abstract String getCpuCores();

    public abstract String getTotalMemory();

    public abstract int getDensityDpi();

    public abstract int getReportInterval();
}
