/*
 * Shared base for activities. It logs creation, plays a slide-out transition on back, answers most
 * system-service lookups from the application context, and passes the activity to a release helper
 * once it is destroyed.
 */
package com.cmcm.osvideo.view;

import android.content.Context;
import android.os.Bundle;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.utilities.CommonUtils;
import com.cmcm.osvideo.utilities.Logger;

/**
 * Base of every activity: slide transitions, app-context system services and cleanup on destroy.
 */
public class BaseActivity extends android.support.v7.app.AppCompatActivity {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super, so this transition replaces the default one for the activity that
        // back navigation just finished.
        this.exitSlideAnimation();
    }

    protected final void enterSlideAnimation() {
        this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public final void exitSlideAnimation() {
        this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public Object getSystemService(String name) {
        // Only the layout inflater and window services come from the activity itself, because
        // those depend on its theme and window. Every other name is looked up on the application
        // context, so the returned service is bound to that context and not to this activity.
        return !Context.LAYOUT_INFLATER_SERVICE.equals(name) && !Context.WINDOW_SERVICE.equals(name)? this.getApplicationContext().getSystemService(name):super.getSystemService(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.releaseActivity(this);
    }
}
