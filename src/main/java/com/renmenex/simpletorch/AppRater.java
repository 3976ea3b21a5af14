/*
 * Decides when to show a rating prompt and shows it. app_launched counts launches and records the
 * first-launch time in the "apprater" preferences, then calls showRateDialog once both thresholds
 * are met or when forced. The dialog's buttons later write to the same editor: rating or declining
 * sets "dontshowagain", while remind-later restarts the count and the clock. app_launched commits
 * its own edits right after showing the dialog, since showing it does not block.
 */
package com.renmenex.simpletorch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

public class AppRater {
    /**
     * Minimum age in days of the first recorded launch before a prompt; 3 days is 259,200,000 ms
     * in the check below.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;

    /**
     * The prompt needs at least this many counted launches; the count is incremented before the
     * check, so the seventh call is the first that can qualify.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext, boolean force, String mymarket) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);

        // A forced call ignores the opt-out flag and still counts as a launch.
        if (prefs.getBoolean("dontshowagain", false) && !force) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        long launch_count = prefs.getLong("launch_count", 0L) + 1L;
        editor.putLong("launch_count", launch_count);

        // Zero means no first launch is recorded yet, so this call stamps the current time.
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0L);
        if (date_firstLaunch == 0L) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        if (force) {
            showRateDialog(mContext, editor, mymarket);
        } else if ((launch_count >= LAUNCHES_UNTIL_PROMPT) && (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60L * 60L * 1000L))) {
            showRateDialog(mContext, editor, mymarket);
        }
        // Commits the count and date even when no dialog appeared; the buttons commit again later
        // with whatever they add.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final String mymarket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.rate_title) + " " + Utils.APP_TITLE);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setMessage(mContext.getString(R.string.rate_text1) + " " + Utils.APP_TITLE + mContext.getString(R.string.rate_text2));
        builder.setPositiveButton(mContext.getString(R.string.rate_title) + " " + Utils.APP_TITLE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                String storeurl = "https://play.google.com/store/apps/details?id=";
                String marketurl = "market://details?id=";
                // Each market value picks an app-scheme URL and a web fallback; any other value
                // keeps the defaults set above.
                if (mymarket.equals("amazon")) {
                    marketurl = "amznnotavailable://apps/android?p=";
                    storeurl = "http://www.amazon.com/gp/mas/dl/android?p=";
                } else if (mymarket.equals("samsung")) {
                    marketurl = "samsungapps://ProductDetail/";
                    storeurl = "http://apps.samsung.com/appquery/appDetail.as?appId=";
                }
                try {
                    // For "amazon" the web URL goes straight to a chooser; other markets try their
                    // app scheme first, and if starting it throws (for instance when no app
                    // handles the scheme) the catch opens the web URL instead.
                    if (mymarket.equals("amazon")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeurl + Utils.APP_NAME));
                        mContext.startActivity(Intent.createChooser(intent, "Choose browser"));
                        dialog.cancel();
                    } else {
                        Intent market_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketurl + Utils.APP_NAME));
                        mContext.startActivity(market_intent);
                        dialog.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Intent exintent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeurl + Utils.APP_NAME));
                    mContext.startActivity(exintent);
                    dialog.cancel();
                }
            }
        });
        builder.setNeutralButton(mContext.getString(R.string.reminde_me_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Remind-later restarts both thresholds: seven more launches and three more days
                // counted from now.
                editor.putLong("launch_count", 0L);
                long date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
                editor.putBoolean("dontshowagain", false);
                editor.commit();
                dialog.cancel();

            }
        });
        builder.setNegativeButton(mContext.getString(R.string.no_thanks), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.cancel();

            }
        });
        builder.show();
    }
}
