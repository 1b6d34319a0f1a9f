/*
 * Shows the about screen with the version, the contact address and links to the license and
 * privacy pages. Tapping the logo ten times opens a list dialog whose entries flip static debug
 * flags in other classes. Tapping the mail row opens an email app addressed to the contact
 * address, or shows a hint when no app can handle it.
 */
package com.cmcm.osvideo.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.pages.HomeFragment;
import com.cmcm.osvideo.report.V3Report;
import com.cmcm.osvideo.userlog.kinfoc.InfocConfig;
import com.cmcm.osvideo.utilities.Logger;
import com.cmcm.osvideo.utilities.RegionUtil;
import com.cmcm.osvideo.view.BaseActivity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts logo taps toward the debug dialog; it is reset to 0 each time the dialog opens.
     */
    private int debugTapCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.about_img).setOnClickListener(this);
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version) + " " + RegionUtil.getVersionName());
        ((TextView) findViewById(R.id.mail)).setText(getString(R.string.email) + ": ");
        TextView mailDetail = (TextView) findViewById(R.id.mail_address);
        // Underlined so that the address reads as a tappable link; the tap itself is handled on
        // the mail_item row.
        SpannableString spannable = new SpannableString(getResources().getString(R.string.contact_email_address));
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        mailDetail.setText(spannable);
        findViewById(R.id.mail_item).setOnClickListener(this);
        findViewById(R.id.user_license_agreement).setOnClickListener(this);
        findViewById(R.id.privacy_agreement).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                exitSlideAnimation();
                return;
            case R.id.about_img:
                // Taps one to nine only raise the count to 9; the tenth tap finds 9 here, resets
                // the count and opens the dialog.
                if (this.debugTapCount < 9) {
                    this.debugTapCount++;
                    return;
                }
                this.debugTapCount = 0;
                // Read once when the dialog is built, so entry 5's label and the value it writes
                // both come from this snapshot, not from the live setting.
                final boolean infocDebugEnabled = InfocConfig.getInstance().isDebug();
                AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Aha, a debug console ^_^").setIcon(R.drawable.ic_launcher).setItems(new String[]{"Revision: 3004", "Channel: " + RegionUtil.getChannel(), "FATAL CRASH", "Enable Log", "Debug V3 Report", infocDebugEnabled ? "Infoc Debug On" : "Infoc Debug Off", "Debug Recommend"}, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is the index into the items array above. Entries 0 to 2 only
                        // display information and do nothing when tapped. Entry 3 sets the log
                        // level. Entries 4 to 6 toggle flags.
                        if (which == 3) {
                            Logger.setLogLevel(1);
                        } else if (which == 4) {
                            V3Report.debug = !V3Report.debug;
                            Toast.makeText(AboutActivity.this.getApplicationContext(), "V3Report debug:" + V3Report.debug, Toast.LENGTH_SHORT).show();
                        } else if (which == 5) {
                            InfocConfig.getInstance().setDebug(!infocDebugEnabled);
                        } else if (which == 6) {
                            // Flips a static flag on HomeFragment, so the change holds for the
                            // whole process and is not saved.
                            HomeFragment.dataLoaded = !HomeFragment.dataLoaded;
                            Toast.makeText(AboutActivity.this.getApplicationContext(), "Recommend debug:" + HomeFragment.dataLoaded, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create();
                // Touches outside the dialog do not dismiss it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return;
            case R.id.mail_item:
                String contactTitle = getResources().getString(R.string.about_send_email_default_title);
                String[] emailAddress = new String[]{getResources().getString(R.string.contact_email_address)};
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("message/rfc822");
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, contactTitle);
                // resolveActivity returns null when no installed app handles the intent; checking
                // first avoids an ActivityNotFoundException from startActivity.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                    return;
                } else {
                    Toast.makeText(this, R.string.about_hint_configure_email_account, Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.user_license_agreement:
                // true opens the license page and false the privacy page.
                ShowLicenseActivity.launch(true, this);
                enterSlideAnimation();
                return;
            case R.id.privacy_agreement:
                ShowLicenseActivity.launch(false, this);
                enterSlideAnimation();
                return;
            default:
                return;
        }
    }
}
