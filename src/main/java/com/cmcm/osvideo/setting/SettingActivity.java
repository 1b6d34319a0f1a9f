/*
 * Offers the settings screen. Its rows lead to rate-us, feedback and about, and a switch image
 * toggles autoplay. The autoplay flag is loaded from ConfigUtils in onCreate, and each tap flips
 * it, redraws the switch and writes the new value back at once, so the screen and the stored
 * setting stay in step.
 */
package com.cmcm.osvideo.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.view.BaseActivity;
import com.cmcm.osvideo.view.RateUsDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The stored setting, read in onCreate, so the first tap stores its opposite.
     */
    private boolean autoPlayEnabled = false;
    private ImageView autoPlayImage;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.rate_us).setOnClickListener(this);
        findViewById(R.id.feed_back).setOnClickListener(this);
        findViewById(R.id.about_tags).setOnClickListener(this);
        // Loaded before the switch image is drawn, so the first render matches the stored value.
        this.autoPlayEnabled = ConfigUtils.getInstance().isAutoPlay();
        this.autoPlayImage = (ImageView) findViewById(R.id.auto_play_img);
        this.autoPlayImage.setImageResource(this.autoPlayEnabled ? R.drawable.switcher_open : R.drawable.switcher_close);
        this.autoPlayImage.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                exitSlideAnimation();
                return;
            case R.id.rate_us:
                new RateUsDialog(this).show();
                return;
            case R.id.feed_back:
                startActivity(new Intent(this, FeedBackActivity.class));
                enterSlideAnimation();
                return;
            case R.id.about_tags:
                startActivity(new Intent(this, AboutActivity.class));
                enterSlideAnimation();
                return;
            case R.id.auto_play_img:
                // Flipping the local copy, redrawing and then persisting keeps the field, the icon
                // and ConfigUtils equal after every tap.
                this.autoPlayEnabled = !this.autoPlayEnabled;
                this.autoPlayImage.setImageResource(this.autoPlayEnabled ? R.drawable.switcher_open : R.drawable.switcher_close);
                ConfigUtils.getInstance().setAutoPlay(this.autoPlayEnabled);
                return;
            default:
                return;
        }
    }
}
