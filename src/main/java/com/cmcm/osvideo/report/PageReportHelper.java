package com.cmcm.osvideo.report;

import android.os.Bundle;

import com.cmcm.osvideo.userlog.UserBehaviorLogger;
import com.cmcm.osvideo.utilities.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports a page coming into view (videogb_page_show) and, when it goes, how long it stayed
 * (videogb_page_dwell, whole seconds) with any extra params. Events are batched. Subclasses name
 * the page.
 */
public abstract class PageReportHelper {
    /**
     * When the page was last shown, in ms. It is kept after onHide, because callers read it once
     * the hide has been reported (VideoListFragment).
     */
    private long startTime = 0;

    protected abstract String getSource();

    protected abstract String getScenario();

    protected abstract String getLogTag();

    public void onShow() {
        startTime = System.currentTimeMillis();
        Logger.log(getLogTag(), "page show");
        UserBehaviorLogger.onClick(false, "videogb_page_show", "scenario", getScenario(), "source", getSource());
    }

    public void onHide(Bundle params) {
        long dwell = (System.currentTimeMillis() - startTime) / 1000L;
        Logger.log(getLogTag(), "page hide, dwell " + dwell);
        List<String> args = new ArrayList<String>();
        args.add("scenario");
        args.add(getScenario());
        args.add("source");
        args.add(getSource());
        args.add("dwell");
        args.add(String.valueOf(dwell));
        if (params != null) {
            for (String key : params.keySet()) {
                args.add(key);
                args.add(String.valueOf(params.get(key)));
            }
        }
        UserBehaviorLogger.onClick(false, "videogb_page_dwell", args.toArray(new String[args.size()]));
    }

    public long getStartTime() {
        return startTime;
    }
}
