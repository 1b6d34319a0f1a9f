/*
 * Collects feedback text in an EditText and passes it to a mail app through a mailto ACTION_SENDTO
 * intent; the back icon closes the screen with the slide-out animation.
 */
package com.cmcm.osvideo.feedback.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.BaseActivity;

/**
 * Feedback screen: the text written here goes to a mail app, addressed to the contact address as
 * on the About screen. Without a mail app a toast says so and the text stays.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        content = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.left_icon).setOnClickListener(this);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_icon:
                finish();
                exitSlideAnimation();
                return;
            case R.id.feedback_send:
                // A bare mailto: URI with ACTION_SENDTO limits the handlers to mail apps, while
                // the recipient, subject and body travel as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.contact_email_address)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.about_send_email_default_title));
                emailIntent.putExtra(Intent.EXTRA_TEXT, content.getText().toString());
                // resolveActivity returns null when no installed app handles the intent; without
                // this check startActivity would throw ActivityNotFoundException.
                if (emailIntent.resolveActivity(getPackageManager()) == null) {
                    Toast.makeText(this, R.string.about_hint_configure_email_account, Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(emailIntent);
                // The screen closes only after the mail app has been started, so a failed send
                // leaves the typed text in place.
                finish();
                return;
            default:
                return;
        }
    }
}
