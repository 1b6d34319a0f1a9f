/*
 * A dialog with close, rate and complain buttons, each of which dismisses it. Rate builds the
 * store details URL from this app's package name and opens it in the store app only if some
 * activity resolves it. Complain opens FeedBackActivity and then plays the slide-in transition.
 */
package com.cmcm.osvideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;

public final class RateUsDialog extends Dialog implements View.OnClickListener  {
    /**
     * Kept so the click handler can build and start intents.
     */
    private Context context;

    public RateUsDialog(Context context) {
        super(context, R.style.CustomDialogStyle);

        this.context = context;
        setContentView(R.layout.rate_us_dialog);

        findViewById(R.id.close_dialog).setOnClickListener(this);
        findViewById(R.id.rate_us_button).setOnClickListener(this);
        findViewById(R.id.complain_button).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_dialog:
                dismiss();
                break;
            case R.id.rate_us_button:
                String destId = context.getPackageName();
                String marketUrl = "https://play.google.com/store/apps/details?id=" + destId;
                if (context != null && marketUrl != null) {
                    Uri uri = Uri.parse(marketUrl);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Limits the intent to the store app; the resolveActivity check below skips
                    // the launch when nothing can handle it.
                    marketIntent.setPackage("com.android.vending");
                    // Needed because the context that starts the activity may not be an Activity.
                    marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ResolveInfo info = context.getPackageManager().resolveActivity(marketIntent, 0);
                    if (info != null) {
                        context.startActivity(marketIntent);
                    }
                }

                dismiss();
                break;
            case R.id.complain_button:
                Intent intent = new Intent(context, FeedBackActivity.class);
                context.startActivity(intent);

                // The context must be a BaseActivity, or this cast throws.
                BaseActivity activity = (BaseActivity)context;
                activity.enterSlideAnimation();

                dismiss();
                break;
            default:
                break;
        }
    }
}
