/*
 * Gathers device, build and SIM or carrier facts as strings, and checks a country code or SIM
 * country against fixed lists. Telephony values come from the system TelephonyManager through the
 * running OApplication and are looked up afresh on each call. The MCC and MNC getters all split
 * the operator string through part. The region checks use exact, case-sensitive string equality.
 */
package com.cmcm.osvideo.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmcm.osvideo.OApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Device, carrier and locale facts sent with every API request. The content comes in two lists:
 * the primary (English) one and the secondary (Portuguese, Brazil) one.
 */
public final class RegionUtil {

    /**
     * The distribution channel of this build.
     */
    static final String CHANNEL = "0";

    /**
     * Matched whole by isEnglishRegion, so callers must pass the three-character string that
     * getMcc returns.
     */
    private static final List<String> ENGLISH_MCC = Arrays.asList(
            "310", "311", "312", "313", "314", "315", "316", "234", "235", "302", "505", "530",
            "272", "404", "405", "515", "655");
    private static final List<String> PORTUGUESE_MCC = Arrays.asList("724", "268");
    /**
     * Upper-case codes, the same form that getRegion returns.
     */
    private static final List<String> PRIMARY_REGIONS = Arrays.asList(
            "US", "GB", "CA", "AU", "NZ", "IE", "IN", "PH", "ZA");
    private static final List<String> SECONDARY_REGIONS = Arrays.asList("BR", "PT");

    public static String getAid() {
        // Read from Settings.Secure on each call, not cached.
        return Settings.Secure.getString(OApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion() {
        try {
            OApplication app = OApplication.getInstance();
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version instead of an exception.
            return "";
        }
    }

    public static String getVersionName() {
        return getAppVersion();
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getChannel() {
        return CHANNEL;
    }

    /**
     * The number of processors available to the VM at the time of the call, as a decimal string.
     */
    public static String getCpuCores() {
        return String.valueOf(Runtime.getRuntime().availableProcessors());
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static TelephonyManager getTelephony() {
        return (TelephonyManager) OApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Splits an operator string such as "310260" into MCC "310" (its first three characters) and
     * MNC "260" (the rest). Null, or fewer than four characters, yields "" for either part.
     */
    private static String part(String operator, boolean mcc) {
        if (operator == null || operator.length() < 4) {
            return "";
        }
        return mcc ? operator.substring(0, 3) : operator.substring(3);
    }

    public static String getMcc() {
        return part(getTelephony().getSimOperator(), true);
    }

    public static String getMnc() {
        return part(getTelephony().getSimOperator(), false);
    }

    /**
     * Uses the network the device is registered on, which can differ from the SIM's carrier when
     * roaming.
     */
    public static String getNetworkMcc() {
        return part(getTelephony().getNetworkOperator(), true);
    }

    public static String getNetworkMnc() {
        return part(getTelephony().getNetworkOperator(), false);
    }

    /**
     * The SIM's country, upper case, or "" when there is no SIM.
     */
    public static String getRegion() {
        return getRegion(OApplication.getInstance());
    }

    public static String getRegion(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getSimCountryIso();
        // An empty or absent ISO code gives "". Otherwise "br" becomes "BR", upper-cased under
        // Locale.US so that locale-specific casing rules cannot change the letters.
        return TextUtils.isEmpty(iso) ? "" : iso.toUpperCase(Locale.US);
    }

    public static boolean isEnglishRegion(String mcc) {
        return ENGLISH_MCC.contains(mcc);
    }

    public static boolean isPortugueseRegion(String mcc) {
        return PORTUGUESE_MCC.contains(mcc);
    }

    public static boolean isPrimaryRegion(String region) {
        return PRIMARY_REGIONS.contains(region);
    }

    public static boolean isSecondaryRegion(String region) {
        return SECONDARY_REGIONS.contains(region);
    }
}
