/*
 * Lets the user report a video by picking one of three reasons. The rows act as radio buttons: one
 * is marked checked and the previous one is unmarked. Send does nothing until a reason is chosen.
 * It then puts the chosen label under "other" in a JSON report, sends it with
 * V3Report.reportVideoDislike, logs the click and dismisses the dialog.
 */
package com.cmcm.osvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.loader.bean.OVideo;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.UserBehaviorLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportDialog extends Dialog implements View.OnClickListener {
    /**
     * These four arrays run in parallel, so the same index picks a row, its radio image, its text
     * and its reason label.
     */
    private int[] layoutIds = {R.id.item1_layout, R.id.item2_layout, R.id.item3_layout};
    private int[] imageIds = {R.id.item1_img, R.id.item2_img, R.id.item3_img};
    private int[] contentIds = {R.id.item1_content, R.id.item2_content, R.id.item3_content};
    private String[] categories = {"Nudity", "Violence", "Spam"};

    private OVideo video;
    private String sourceKey, location;
    /**
     * -1 means no reason chosen yet.
     */
    private int selectedIndex = -1;

    public ReportDialog(Context context, String location, OVideo video, String sourceKey) {
        super(context, R.style.SmartDialogStyle);

        this.sourceKey = sourceKey;
        this.location = location;
        this.video = video;

        setContentView(R.layout.report_illegal_dialog);

        bindItemViews();
    }

    private void bindItemViews() {
        for (int id : layoutIds) {
            findViewById(id).setOnClickListener(this);
        }

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            dismiss();
        } else if (v.getId() == R.id.send && selectedIndex >= 0) {
            // Send waits until a reason is chosen.
            JSONObject report = new JSONObject();
            try {
                // If put throws, the exception is logged and the report is still sent with
                // whatever fields were added.
                report.put("source", "");
                report.put("categories", new JSONArray());
                report.put("keywords", new JSONArray());
                report.put("other", categories[selectedIndex]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            V3Report.reportVideoDislike(sourceKey, location, video, report);
            UserBehaviorLogger.onClick(false, "videogb_click_report", "cmsid", video.getContentId(), "videoid", video.getVideoId());
            dismiss();
        }

        // Every click reaches this call, but cancel and send ids match no row, so selectItem
        // returns at once.
        selectItem(v.getId());
    }

    private void selectItem(int id) {
        int position = -1;
        for (int i = 0; i < layoutIds.length; i++) {
            if (id == layoutIds[i]) {
                position = i;
                break;
            }
        }

        // Clicks outside the rows, and a second tap on the checked row, change nothing.
        if (position < 0 || position == selectedIndex) {
            return;
        }

        // Unchecks the previous row before checking the new one.
        if (selectedIndex >= 0) {
            ((ImageView) findViewById(imageIds[selectedIndex])).setImageResource(R.drawable.radio_normal);
            ((TextView) findViewById(contentIds[selectedIndex])).setTextColor(0xFF858585);
        }

        selectedIndex = position;

        ((ImageView) findViewById(imageIds[position])).setImageResource(R.drawable.radio_checked);
        ((TextView) findViewById(contentIds[position])).setTextColor(0xFFFE2951);
    }
}
