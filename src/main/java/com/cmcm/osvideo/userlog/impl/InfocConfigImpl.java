/*
 * Supplies the infoc library with app settings and device facts by implementing InfocConfigBase.
 * Stored flags and timestamps go to InfocPreferences under fixed keys. Persist data uses the
 * prefix ifcpds_ and per-item report times use the prefix ra_. Device details come from the
 * screen, memory, region and common utility classes, and random values come from RandomUtils.
 * UserBehaviorLogger installs an instance as the shared InfocConfigBase in initInfoc.
 */
package com.cmcm.osvideo.userlog.impl;

import android.app.Application;

import com.cmcm.osvideo.OApplication;
import com.cmcm.osvideo.userlog.kinfoc.base.InfocConfigBase;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.FileCache;
import com.cmcm.osvideo.utilities.MemoryUtils;
import com.cmcm.osvideo.utilities.RegionUtil;
import com.cmcm.osvideo.utilities.ScreenUtils;
import com.cmcm.osvideo.utilities.StreamUtils;

import java.io.File;
import java.io.InputStream;

public final class InfocConfigImpl extends InfocConfigBase {
    /**
     * Directories searched in this order by findBinary.
     */
    private final static String[] binPaths = {"/system/sbin/", "/system/xbin/", "/system/bin/"};

    @Override
    public final Application getApplication() {
        return OApplication.getInstance();
    }

    @Override
    public final boolean hasSslException() {
        // false when the flag has never been stored.
        return InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .getBoolean("cm_infoc_ssl_exception", false);
    }

    @Override
    public final void setSslException(boolean hasError) {
        InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .putBoolean("cm_infoc_ssl_exception", hasError);
    }

    @Override
    public final long getLastBatchReportTime() {
        // 0 means no batch report time has been saved yet.
        return InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .getLong("last_batch_report_time", 0l);
    }

    @Override
    public final void setLastBatchReportTime(long t) {
        InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .putLong("last_batch_report_time", t);
    }

    @Override
    public final File getCacheDir() {
        return FileCache.getCacheDir(OApplication.getInstance().getApplicationContext());
    }

    @Override
    public final String readString(File file) {
        return StreamUtils.readString(file);
    }

    @Override
    public final String readString(InputStream stream) {
        return StreamUtils.readString(stream);
    }

    @Override
    public final boolean checkEnvironment(boolean write) {
        return EnvironmentChecker.check();
    }

    @Override
    public final String getLibName() {
        return "kcmutil";
    }

    @Override
    public final String getLibPath() {
        // A new NativeLibInfo is built on each call for both the path and the version.
        return new NativeLibInfo("kcmutil").getPath();
    }

    @Override
    public final String getLibVersion() {
        return new NativeLibInfo("kcmutil").getVersion();
    }

    @Override
    public final boolean isAllowedReportInfo() {
        // Reporting is allowed when the preference is absent.
        return InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .getBoolean("isAllowedReportInfo", true);
    }

    @Override
    public final void savePersistData(String item, String data) {
        InfocPreferences pref = InfocPreferences
                .getInstance(OApplication.getInstance().getApplicationContext());
        // Nothing is written when item or data is null or empty, so such calls leave any earlier
        // value in place.
        if (item != null && !item.equals("") && data != null && !data.equals("")) {
            pref.putString("ifcpds_" + item, data);
        }
    }

    @Override
    public final String getPersistData(String item) {
        // A null item still builds a key through string concatenation, giving ifcpds_null.
        return InfocPreferences
                .getInstance(OApplication.getInstance().getApplicationContext())
                .getString("ifcpds_" + item, "");
    }

    @Override
    public final long getReportTime(String item) {
        // 0 for items that have no stored report time.
        return InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .getLong("ra_" + item, 0L);
    }

    @Override
    public final void setReportTime(String item, long data) {
        InfocPreferences
                .getInstance(OApplication.getInstance().getApplicationContext())
                .putLong("ra_" + item, data);
    }

    @Override
    public final boolean isCrashSoReported() {
        return InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .getBoolean("crash_so_reported", false);
    }

    @Override
    public final void setCrashSoReported(boolean reported) {
        InfocPreferences.getInstance(OApplication.getInstance().getApplicationContext())
                .putBoolean("crash_so_reported", reported);
    }

    @Override
    public final double getRandom() {
        return RandomUtils.nextDouble();
    }

    @Override
    public final String getRegion() {
        return RegionUtil.getRegion(OApplication.getInstance());
    }

    @Override
    public final int randomInt(int fps) {
        return RandomUtils.nextInt(100);
    }

    @Override
    public final int randomInt(int min, int max) {
        return RandomUtils.nextInt(3 * 3600, 5 * 3600);
    }

    @Override
    public final boolean isRooted() {
        // Rooted here means an su file exists in one of the bin directories; the file is neither
        // run nor checked for permissions.
        String su = findBinary("su");
        return su != null;
    }

    @Override
    public final String getLanguage() {
        return RegionUtil.getLanguage();
    }

    @Override
    public final int randomInt() {
        return RandomUtils.nextInt();
    }

    @Override
    public final double getScreenInches() {
        return ScreenUtils.getScreenDiagonalInches();
    }

    @Override
    public final int getDisplayWidth() {
        return ScreenUtils.getDisplayWidth();
    }

    @Override
    public final int getDisplayHeight() {
        return ScreenUtils.getDisplayHeight();
    }

    @Override
    public final String getCpuCores() {
        return RegionUtil.getCpuCores();
    }

    @Override
    public final String getTotalMemory() {
        // Divides the total from MemoryUtils by 1024 before turning it into text.
        return String.valueOf(MemoryUtils.getTotalMemory() / 1024);
    }

    @Override
    public final int getDensityDpi() {
        return CommonUtils.getDensityDpi(OApplication.getInstance());
    }

    @Override
    public final int getReportInterval() {
        // 0 when no interval has been stored.
        return InfocPreferences.getInstance(
                OApplication.getInstance().getApplicationContext())
                .getInt("report_interval", 0);
    }

    /**
     * A name containing a slash is returned unchanged. A bare name is tried against each bin
     * directory in order; the first existing file wins, and null means none exists. For example,
     * su becomes /system/xbin/su if only that file exists.
     */
    private static String findBinary(String binaryName) {
        if (binaryName.indexOf('/') == -1) {
            for (int i = 0; i < InfocConfigImpl.binPaths.length; i++) {
                // Each directory is tried on its own, so an exception from one path, such as a
                // SecurityException from exists, only skips that directory.
                try {
                    String tmpPath = InfocConfigImpl.binPaths[i] + binaryName;
                    File binary = new File(tmpPath);
                    if (binary.exists()) {
                        binaryName = tmpPath;
                        return binaryName;
                    }
                } catch (Exception e) {
                }
            }

            binaryName = null;
        }

        return binaryName;
    }
}
