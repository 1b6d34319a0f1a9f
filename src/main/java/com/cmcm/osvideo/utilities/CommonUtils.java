/*
 * Static helpers that read display metrics, the status bar size and the current process name, and
 * that format relative times, durations and counts for the UI. They also split titles into two
 * lines, find a view's on-screen Y, map scenario codes to analytics locations and hide the soft
 * keyboard for an activity. No method keeps state between calls. The methods that take a Context
 * read its resources and system services directly.
 */
package com.cmcm.osvideo.utilities;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.cmcm.osvideo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {

    /**
     * Returns the screen density in dpi. Falls back to DisplayMetrics.DENSITY_HIGH when the
     * context is null or the resource lookup throws.
     */
    public static int getDensityDpi(final Context context) {
        int dpi = DisplayMetrics.DENSITY_HIGH;
        if (context != null) {
            try {
                dpi = context.getResources().getDisplayMetrics().densityDpi;
            } catch (final Exception e) {
            }
        }
        return dpi;
    }

    /**
     * Reads one chunk of at most 256 bytes from /proc/self/cmdline, whose arguments are
     * NUL-terminated, so a longer name comes back cut short. Returns an empty string when the file
     * is missing, unreadable or empty.
     */
    public static String getProcessName() {
        final File file = new File("/proc/self/cmdline");
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            final byte[] buff = new byte[256];
            final int cnt = in.read(buff);
            if (cnt > 0) {
                // trim() drops every leading and trailing char at or below U+0020, the NUL
                // terminator included, so a process started with a single argument yields just its
                // name.
                final String name = new String(buff, 0, cnt).trim();
                return name;
            }
        } catch (final FileNotFoundException e) {
            Logger.warning("CommonUtils", "proc/self/cmdline not found");
        } catch (final IOException e) {
            Logger.warning("CommonUtils", "read cmdline error");
        } finally {
            // The stream is closed on every path, including the early return inside the try.
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                }
            }
        }
        return "";
    }

    /**
     * Returns the text after the colon only when splitting gives exactly two parts: "app:worker"
     * gives "worker", while "app", "a:b:c" and "app:" give "" because split drops trailing empty
     * strings. The input must not be null.
     */
    public static String getSuffixAfterColon(final String origin){
        String suffix = "";
        String split[] = origin.split(":");
        if (split.length == 2){
            suffix = split[1];
        }
        return suffix;
    }

    /**
     * Reads the platform's status_bar_height dimension. When that identifier is absent it
     * estimates 25 dp rounded up, for example 75 px at density 3.0.
     */
    public static int getStatusBarHeight(final Context context) {
        int statusBarHeight = 0;
        final int resourceId = context.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            // 根据资源ID获取响应的尺寸值
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            statusBarHeight = (int) Math.ceil(25 * metrics.density);
        }
        return statusBarHeight;
    }

    /**
     * Describes how long ago a past timestamp is by comparing calendar fields from year down to
     * minute, not elapsed time: the first field that differs decides the unit, and its difference
     * decides the count. So 10:59 seen at 11:01 on the same day reads as one hour, and the 31st of
     * a month seen on the 1st of the next reads as one month. Future times are printed as an
     * absolute date instead.
     */
    public static String formatRelativeTime(final Context context, final long time) {
        final long curr = System.currentTimeMillis();
        if (time > curr) {
            // SimpleDateFormat(String) uses the default locale and time zone; the same pattern is
            // used for the fallback at the end.
            final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return formatter.format(new Date(time));
        }
        final Calendar currCal = Calendar.getInstance();
        currCal.setTimeInMillis(curr);
        final Calendar timeCal = Calendar.getInstance();
        timeCal.setTimeInMillis(time);

        final int yearCurr = currCal.get(Calendar.YEAR);
        final int yearTime = timeCal.get(Calendar.YEAR);
        if (yearCurr == yearTime) {
            final int monthCurr = currCal.get(Calendar.MONTH);
            final int monthTime = timeCal.get(Calendar.MONTH);
            if (monthCurr == monthTime) {
                // WEEK_OF_MONTH depends on the first day of the week for the default locale, so a
                // two-day gap that crosses a week boundary reads as one week.
                final int weekCurr = currCal.get(Calendar.WEEK_OF_MONTH);
                final int weekTime = timeCal.get(Calendar.WEEK_OF_MONTH);
                if (weekCurr == weekTime) {
                    final int dayCurr = currCal.get(Calendar.DAY_OF_MONTH);
                    final int dayTime = timeCal.get(Calendar.DAY_OF_MONTH);
                    if (dayCurr == dayTime) {
                        final int hourCurr = currCal.get(Calendar.HOUR_OF_DAY);
                        final int hourTime = timeCal.get(Calendar.HOUR_OF_DAY);
                        if (hourCurr == hourTime) {
                            final int minuteCurr = currCal.get(Calendar.MINUTE);
                            final int minuteTime = timeCal.get(Calendar.MINUTE);
                            // Every field equal down to the minute means the same clock minute,
                            // which reads as just now.
                            if (minuteCurr == minuteTime) {
                                return context.getResources()
                                        .getString(R.string.video_time_justnow);
                            } else if (minuteCurr > minuteTime) {
                                // Singular and plural strings are separate resources, and each
                                // plural form takes the difference as a string argument.
                                if (minuteCurr - minuteTime == 1) {
                                    return context.getResources().getString(
                                            R.string.video_time_min);
                                } else {
                                    return context.getResources().getString(
                                            R.string.video_time_mins,
                                            String.valueOf(minuteCurr - minuteTime));
                                }
                            }
                        } else if (hourCurr > hourTime) {
                            if (hourCurr - hourTime == 1) {
                                return context.getResources().getString(
                                        R.string.video_time_hour);
                            } else {
                                return context.getResources().getString(
                                        R.string.video_time_hours,
                                        String.valueOf(hourCurr - hourTime));
                            }
                        }
                    } else if (dayCurr > dayTime) {
                        if (dayCurr - dayTime == 1) {
                            return context.getResources()
                                    .getString(R.string.video_time_day);
                        } else {
                            return context.getResources().getString(
                                    R.string.video_time_days,
                                    String.valueOf(dayCurr - dayTime));
                        }
                    }
                } else if (weekCurr > weekTime) {
                    if (weekCurr - weekTime == 1) {
                        return context.getResources().getString(
                                R.string.video_time_week);
                    } else {
                        return context.getResources().getString(
                                R.string.video_time_weeks,
                                String.valueOf(weekCurr - weekTime));
                    }
                }
            } else if (monthCurr > monthTime) {
                if (monthCurr - monthTime == 1) {
                    return context.getResources().getString(
                            R.string.video_time_month);
                } else {
                    return context.getResources().getString(
                            R.string.video_time_months,
                            String.valueOf(monthCurr - monthTime));
                }
            }
        } else if (yearCurr > yearTime) {
            if (yearCurr - yearTime == 1) {
                return context.getResources().getString(R.string.video_time_year);
            } else {
                return context.getResources().getString(
                        R.string.video_time_years, String.valueOf(yearCurr - yearTime));
            }
        }
        // Fallback used when none of the field comparisons above returned a string.
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(new Date(time));
    }

    /**
     * Abbreviates counts above 1000 to thousands with one decimal, truncated rather than rounded:
     * 1234 gives "1.2k" and 1999 gives "1.9k". A count of exactly 1000 or less prints as a plain
     * number, and anything over 999999 is capped at "999k+".
     */
    public static String formatCount(int count) {
        if(count > 999999) {
            return "999k+";
        } else if(count > 1000) {
            float cnt = count/1000f;
            String res = String.valueOf(cnt);
            int idx = res.indexOf(".");
            if(!res.contains(".")) {
                res += ".0";
            } else {
                // Keeps the one digit after the point. Float's string form of a value between 1
                // and 1000 is plain decimal with a point, so idx is found.
                res = res.substring(0, idx + 2);
            }
            res += "k";
            return res;
        }
        return String.valueOf(count);
    }

    /**
     * Returns the view's top edge in screen coordinates, or 0 for a null view.
     */
    public static int getViewScreenY(View view) {
        if (view == null) {
            return 0;
        }
        int[] dstLocation = new int[2];
        view.getLocationOnScreen(dstLocation);
        return dstLocation[1];
    }

    /**
     * Splits a title at the space nearest its middle, dropping that space. Empty input gives two
     * nulls. Text of up to 10 chars, or text where the chosen side has no space, stays on the
     * first line with null as the second.
     */
    public static String[] splitTextIntoTwoLines(String text) {
        if (TextUtils.isEmpty(text)) {
            return new String[]{null, null};
        }

        int length = text.length();
        if (length <= 10) {
            return new String[]{text, null};
        }

        // A space exactly at the middle index is used at once.
        if (text.charAt(length / 2) == ' ') {
            return new String[]{text.substring(0, length / 2), text.substring(length / 2 + 1, text.length())};
        }

        // Looks right of the middle for the first space; the string's end stands in as the
        // position when none is found.
        int searchForwardIndex = -1;
        for (int i = length / 2 + 1; i < length; i++) {
            if (text.charAt(i) == ' ') {
                searchForwardIndex = i;
                break;
            }
        }

        if (searchForwardIndex == -1) {
            searchForwardIndex = length;
        }

        int searchBackwardIndex = -1;
        // Looks left from the middle. The loop stops before index 0, so a space at position 0 is
        // never picked and 0 means none was found.
        for (int i = length / 2; i > 0; i--) {
            if (text.charAt(i) == ' ') {
                searchBackwardIndex = i;
                break;
            }
        }
        if (searchBackwardIndex == -1) {
            searchBackwardIndex = 0;
        }

        // Picks the nearer space and prefers the left one on a tie. For "hello world foo" (length
        // 15, middle 7) the left space is at 5 and the right one at 11, distances 2 and 4, so the
        // result is "hello" and "world foo".
        int finalSpaceIndex = length / 2 - searchBackwardIndex > searchForwardIndex - length / 2 ? searchForwardIndex : searchBackwardIndex;

        // 0 and length are the fallback positions, so reaching either means the picked side had no
        // space, and the text is kept whole even if the other side had one.
        if (finalSpaceIndex == 0 || finalSpaceIndex == length) {
            return new String[]{text, null};
        } else {
            return new String[]{text.substring(0, finalSpaceIndex), text.substring(finalSpaceIndex + 1, length)};
        }
    }

    /**
     * A writable folder for the app's files when getFilesDir() can't be had.
     */
    public static String getPath(final Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Removes a listener added through the same view's tree observer; the view must not be null.
     */
    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Formats a duration or position in seconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(int seconds) {
        // Negative input is clamped to 0, giving "0:00".
        if (seconds < 0) {
            seconds = 0;
        }
        final int hours = seconds / 3600;
        final int minutes = seconds % 3600 / 60;
        // Example: 3725 s is 1 h, 2 min and 5 s and prints "1:02:05", while 125 s prints "2:05".
        // Locale.US keeps ASCII digits whatever the device language.
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }

    /**
     * Maps a page's scenario code to the location value of analytics events; the same codes as
     * the player's play sources. Unknown codes give the default.
     */
    public static String getReportLocation(String scenario, String defaultValue) {
        // Matching is exact and case-sensitive; a null scenario matches nothing and yields
        // defaultValue.
        if ("0x001d0101".equals(scenario)) {
            return "1";
        } else if ("0x00141414".equals(scenario)) {
            return "2";
        } else if ("0x00fc0e0e".equals(scenario)) {
            return "3";
        } else if ("0x00ff0301".equals(scenario)) {
            return "4";
        } else if ("DETAIL".equals(scenario)) {
            return "5";
        } else if ("0x00000401".equals(scenario)) {
            return "6";
        } else if ("0x00ff0404".equals(scenario)) {
            return "7";
        }
        return defaultValue;
    }

    /**
     * Called as an activity is destroyed: the input method lets go of the activity's window.
     */
    public static void releaseActivity(Activity activity) {
        // Hides the soft keyboard from the activity's decor window token, and does nothing when
        // the service or the window is missing.
        final InputMethodManager imm = (InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getWindow() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
