/*
 * Builds each secondary activity with Robolectric, taps its views through click, and checks
 * started intents, toasts, dialogs and the stored setting. A mail or store app is made resolvable
 * by registering an activity with a matching intent filter in the shadow package manager. This
 * lets a test first see the case where nothing takes the intent and then the one where something
 * does. getNextStartedActivity removes what it returns, so each check sees only the start caused
 * by the tap just before it.
 */
package com.cmcm.osvideo.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.osvideo.R;
import com.cmcm.osvideo.feedback.activity.FeedBackActivity;
import com.cmcm.osvideo.utilities.ConfigUtils;
import com.cmcm.osvideo.utilities.RegionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * About, the licence pages, settings, rate us and feedback, each opened and tapped as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryScreensTest {

    /**
     * The exact toast shown when nothing takes the mail intent, shared by the About and feedback
     * tests.
     */
    private static final String NO_MAIL = "No mail app found. Set up an email account first.";

    /** Installs an app that takes the given intent filter. */
    private static void installApp(String pkg, IntentFilter filter) {
        // The component is pkg plus ".Main"; addActivityIfNotPresent keeps an existing one, so a
        // second call for the same package only adds another filter.
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    private static void installMailApp() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        // Android resolves implicit activity starts only against filters that have the default
        // category, so without it the mail intent would still find nothing.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        installApp("mail.example", filter);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted on the main looper, such as toasts and started activities,
        // before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutShowsTheVersionAndMailsTheContactAddress() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version row reads "Version " followed by RegionUtil's version name.
        assertEquals("Version " + RegionUtil.getVersionName(), ((TextView) about.findViewById(R.id.version)).getText().toString());

        click(about, R.id.mail_item);
        assertEquals(NO_MAIL, ShadowToast.getTextOfLatestToast());
        // With no mail app, the tap only shows the toast and starts nothing, so the next started
        // activity is null.
        assertNull(shadowOf(about).getNextStartedActivity());

        installMailApp();
        click(about, R.id.mail_item);
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data is a bare mailto: scheme; the recipient goes in EXTRA_EMAIL instead.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@osvideo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void licenceAndPrivacyRowsOpenTheirPages() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // rows[i] holds the title and page address expected for ids[i], in the same order.
        String[][] rows = {
                {"User License Agreement", "https://www.vendor.example/protocol/app/eula.html"},
                {"Privacy Policy", "https://www.vendor.example/protocol/app/privacy.html"}};
        int[] ids = {R.id.user_license_agreement, R.id.privacy_agreement};
        for (int i = 0; i < ids.length; i++) {
            click(about, ids[i]);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(ShowLicenseActivity.class.getName(), page.getComponent().getClassName());
            // Built with the captured intent, so the page shows what About put into it.
            ShowLicenseActivity shown = Robolectric.buildActivity(ShowLicenseActivity.class, page).setup().get();
            assertEquals(rows[i][0], ((TextView) shown.findViewById(R.id.title)).getText().toString());
            // The shadow WebView records the last URL it was asked to load.
            assertEquals(rows[i][1], shadowOf((WebView) shown.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void tenthTapOnThePictureOpensTheDebugList() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Nine taps must not open the dialog; the tenth in the same activity does.
        for (int i = 0; i < 9; i++) {
            click(about, R.id.about_img);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(about, R.id.about_img);
        AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(debug.isShowing());
        // The item at index 1 is the channel line, written as "Channel: " plus RegionUtil's
        // channel.
        assertEquals("Channel: " + RegionUtil.getChannel(), shadowOf(debug).getItems()[1].toString());
    }

    @Test
    public void settingsRowsReachTheirScreensAndTheSwitchIsKept() {
        // Fixes the starting value so the first drawable is known whatever an earlier test stored.
        ConfigUtils.getInstance().setAutoPlay(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView autoPlay = (ImageView) settings.findViewById(R.id.auto_play_img);
        assertEquals(R.drawable.switcher_open, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());

        click(settings, R.id.auto_play_img);
        assertEquals(R.drawable.switcher_close, shadowOf(autoPlay.getDrawable()).getCreatedFromResId());
        assertFalse(ConfigUtils.getInstance().isAutoPlay());
        // A new activity reads the stored value, which shows the switch state was saved, not just
        // drawn.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(R.drawable.switcher_close,
                shadowOf(((ImageView) again.findViewById(R.id.auto_play_img)).getDrawable()).getCreatedFromResId());

        click(settings, R.id.about_tags);
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.feed_back);
        assertEquals(FeedBackActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The toolbar's left icon finishes the settings screen.
        click(settings, R.id.left_icon);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreOrFeedbackOrCloses() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Makes an https VIEW intent resolvable for the store package installed next.
        IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
        store.addDataScheme("https");
        installApp("com.android.vending", store);

        int[] buttons = {R.id.rate_us_button, R.id.complain_button, R.id.close_dialog};
        // Each pass opens a fresh dialog with rate_us, taps one button, and expects the dialog
        // dismissed whatever the button.
        for (int button : buttons) {
            click(settings, R.id.rate_us);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            Intent started = shadowOf(settings).getNextStartedActivity();
            if (button == R.id.rate_us_button) {
                assertEquals("https://play.google.com/store/apps/details?id=com.cmcm.osvideo", started.getDataString());
                // The intent is aimed at the store package, so it resolves to the app installed
                // above.
                assertEquals("com.android.vending", started.getPackage());
            } else if (button == R.id.complain_button) {
                assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
            } else {
                // Closing starts nothing.
                assertNull(started);
            }
        }
    }

    @Test
    public void feedbackHandsTheTextToAMailApp() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("Playback stops on wifi");
        click(feedback, R.id.feedback_send);
        assertEquals(NO_MAIL, ShadowToast.getTextOfLatestToast());
        // Without a mail app the activity stays open, with the typed text still in it.
        assertFalse(feedback.isFinishing());

        installMailApp();
        click(feedback, R.id.feedback_send);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@osvideo.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The typed text travels as EXTRA_TEXT, with the same recipient as the About screen.
        assertEquals("Playback stops on wifi", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Once the text is handed to a mail app, the feedback screen finishes.
        assertTrue(feedback.isFinishing());
    }
}
