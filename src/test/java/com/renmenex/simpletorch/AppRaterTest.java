/*
 * Robolectric tests of the rating prompt that call AppRater.app_launched directly and inspect the
 * "apprater" preferences and the latest dialog. The activity built in setUp already counts launch
 * 1, so further calls add to that count. Tests back-date "date_firstlaunch" to fake elapsed days.
 * The negative, neutral and positive dialog buttons map to no thanks, remind me later and rate.
 */
package com.renmenex.simpletorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    /**
     * Milliseconds per day: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get(); // launch 1
        // Mode 0 is MODE_PRIVATE; this is the preference file the rater reads and writes.
        prefs = activity.getSharedPreferences("apprater", 0);
    }

    /**
     * Null when no dialog has appeared since the last ShadowDialog.reset(); the cast expects the
     * appcompat AlertDialog.
     */
    private AlertDialog shown() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(int button) {
        shown().getButton(button).performClick();
        // Runs work posted by the click, such as activity starts and preference writes, before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePromptWaitsForSevenLaunchesAndThreeDays() {
        // Three days old with launches 2 to 6 gives six launches and no prompt; the seventh call
        // shows it.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3 * DAY).commit();
        for (int launch = 2; launch <= 6; launch++) {
            AppRater.app_launched(activity, false, "google");
        }
        assertNull(shown());
        AppRater.app_launched(activity, false, "google");
        assertTrue(shown().isShowing());
        ShadowDialog.reset();

        // Moving the first launch to one day ago blocks the prompt on launch 8, yet the count
        // still rises to 8.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - DAY).commit();
        AppRater.app_launched(activity, false, "google");
        assertNull(shown());
        assertEquals(8L, prefs.getLong("launch_count", 0L));
    }

    @Test
    public void noThanksStopsThePromptUnlessForced() {
        AppRater.app_launched(activity, true, "google");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("dontshowagain", false));
        ShadowDialog.reset();

        // With "dontshowagain" set, 50 launches and a first launch near the epoch, an unforced
        // call neither prompts nor counts, leaving 50; only the forced call reopens the dialog.
        prefs.edit().putLong("launch_count", 50L).putLong("date_firstlaunch", 1L).commit();
        AppRater.app_launched(activity, false, "google");
        assertNull(shown());
        assertEquals(50L, prefs.getLong("launch_count", 0L));
        AppRater.app_launched(activity, true, "google");
        assertNotNull(shown());
    }

    @Test
    public void remindMeLaterRestartsBothCounts() {
        // A first-launch time near the epoch proves the neutral button rewrites it to roughly now,
        // within the last day.
        prefs.edit().putLong("date_firstlaunch", 1L).commit();
        AppRater.app_launched(activity, true, "google");
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0L, prefs.getLong("launch_count", -1L));
        assertTrue(prefs.getLong("date_firstlaunch", 0L) > System.currentTimeMillis() - DAY);
        assertFalse(prefs.getBoolean("dontshowagain", true));
    }

    @Test
    public void rateOpensTheStoresMarketUriAndStopsThePrompt() {
        // Each store name paired with the URI prefix expected in front of Utils.APP_NAME.
        String[][] stores = {
                {"google", "market://details?id="},
                {"amazon", "http://www.amazon.com/gp/mas/dl/android?p="},
                {"samsung", "samsungapps://ProductDetail/"}};
        for (String[] store : stores) {
            AppRater.app_launched(activity, true, store[0]);
            press(DialogInterface.BUTTON_POSITIVE);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // The Amazon link arrives wrapped in a chooser, so the inner intent carries the URI.
            if (Intent.ACTION_CHOOSER.equals(opened.getAction())) {
                opened = opened.getParcelableExtra(Intent.EXTRA_INTENT); // Amazon's page, in a browser
            }
            assertEquals(Uri.parse(store[1] + Utils.APP_NAME), opened.getData());
        }
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }

    @Test
    public void rateFallsBackToTheStoresWebPageWithoutAMarketApp() {
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + Utils.APP_NAME);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        AppRater.app_launched(activity, true, "google");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
