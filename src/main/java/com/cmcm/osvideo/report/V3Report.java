package com.cmcm.osvideo.report;

import android.util.Log;

import com.cmcm.osvideo.userlog.UserBehaviorLogger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content actions for the recommendation side: each call becomes one batched analytics event
 * videogb_v3 whose "action" names the method (click, play, exit, dislike, dwell, impression), with
 * the page's scenario, its upack and the item's report fields.
 */
public final class V3Report {
    /**
     * Set from the About screen's debug list: each report is also written to the log.
     */
    public static boolean debug = false;

    public static void reportClick(String scenario, String uPack, ReportItem item) {
        report("click", scenario, uPack, item);
    }

    public static void reportVideoPlay(String scenario, String uPack, ReportItem item) {
        report("play", scenario, uPack, item);
    }

    public static void reportVideoExit(String scenario, String uPack, ReportItem item) {
        report("exit", scenario, uPack, item);
    }

    public static void reportVideoDislike(String scenario, String uPack, ReportItem item, JSONObject reason) {
        report("dislike", scenario, uPack, item, "reason", String.valueOf(reason));
    }

    /**
     * A list page's stay: seconds on the page and the percent of its items seen.
     */
    public static void reportDwellAndCompleteness(String uPack, ReportItem item, int dwellSeconds, int completeness, String scenario) {
        report("dwell", scenario, uPack, item, "dwell", String.valueOf(dwellSeconds), "completeness", String.valueOf(completeness));
    }

    /**
     * A video's watch: seconds watched, and how far it got as a percent of its duration.
     */
    public static void reportDwellAndCompleteness(String uPack, ReportItem item, int dwellSeconds, int position, int duration) {
        int completeness = duration > 0 ? position * 100 / duration : 0;
        report("dwell", null, uPack, item, "dwell", String.valueOf(dwellSeconds), "completeness", String.valueOf(completeness));
    }

    /**
     * The items a list showed, as one event with their ids in order. With resetWatched the items
     * are marked unseen again, so the next report of the list names only what is seen after it.
     */
    public static void reportListImpression(String scenario, String uPack, List<ReportItem> items, long serverTime, String referId, boolean resetWatched) {
        StringBuilder ids = new StringBuilder();
        for (ReportItem item : items) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(item.getReportId());
            if (resetWatched) {
                item.setWatched(false);
            }
        }
        send("impression", scenario, uPack, "contentids", ids.toString(), "stime", String.valueOf(serverTime), "referid", referId);
    }

    private static void report(String action, String scenario, String uPack, ReportItem item, String... extra) {
        List<String> args = new ArrayList<String>(Arrays.asList(
                "contentid", item.getReportId(),
                "ctype", item.getReportCType(),
                "display", item.getReportDisplay(),
                "cpack", item.getReportCPack(),
                "referid", item.getReferId()));
        args.addAll(Arrays.asList(extra));
        send(action, scenario, uPack, args.toArray(new String[args.size()]));
    }

    private static void send(String action, String scenario, String uPack, String... fields) {
        List<String> args = new ArrayList<String>(Arrays.asList("action", action, "scenario", scenario, "upack", uPack));
        args.addAll(Arrays.asList(fields));
        if (debug) {
            Log.d("V3Report", args.toString());
        }
        UserBehaviorLogger.onClick(false, "videogb_v3", args.toArray(new String[args.size()]));
    }
}
