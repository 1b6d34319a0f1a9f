/*
 * Shows either the license or the privacy page in a WebView. launch encodes the choice as the
 * intent action, and onCreate reads that action back to choose both the title and the page. Link
 * taps inside the page stay in the WebView only for https URLs.
 */
package com.cmcm.osvideo.setting;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.view.BaseActivity;

public class ShowLicenseActivity extends BaseActivity {
    /**
     * Used as intent actions; only the license string is checked, so any other action shows the
     * privacy page.
     */
    private static String licenseAction = "license";
    private static String privacyAction = "privacy";

    static void launch(boolean license, Activity activity) {
        Intent intent = new Intent(activity, ShowLicenseActivity.class);
        String action = licenseAction;
        if (!license) {
            action = privacyAction;
        }
        intent.setAction(action);
        activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_license);
        String action = getIntent().getAction();
        findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                ShowLicenseActivity.this.finish();
                ShowLicenseActivity.this.exitSlideAnimation();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(licenseAction.equals(action) ? R.string.agreement : R.string.privacy);
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(licenseAction.equals(action) ? "https://www.vendor.example/protocol/app/eula.html" : "https://www.vendor.example/protocol/app/privacy.html");
        webView.setWebViewClient(new WebViewClient() {
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An https link is loaded in this same WebView. Any other URL, such as mailto or
                // http, is handed to an external app through ACTION_VIEW.
                if (url != null && url.startsWith("https://")) {
                    view.loadUrl(url);
                    return true;
                }
                try {
                    ShowLicenseActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                }
                // Returning true in both paths means the WebView never loads a non-https URL
                // itself.
                return true;
            }
        });
    }
}
