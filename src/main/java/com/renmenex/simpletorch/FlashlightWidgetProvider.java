/*
 * Drives the home-screen torch widget. onUpdate binds the widget button to a "COM_FLASHLIGHT"
 * broadcast for FlashlightWidgetReceiver, which starts the flash service; the service then calls
 * widgetchangetoon or widgetchangetooff to swap the button image and rebind the same broadcast.
 * Turning on also reads the last widget-use day from preferences and may open MainActivity with a
 * "FromWidget" extra that names the case.
 */
package com.renmenex.simpletorch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

public class FlashlightWidgetProvider extends AppWidgetProvider {
    public static final String PACKAGE_NAME = "com.renmenex.simpletorch";
    public static final int BTN_WIDGET_ID = R.id.widgetbtnSwitch;

    /**
     * Has an empty body, so the loop in onUpdate does no per-widget work; all widgets get their
     * layout from the single updateAppWidget call there.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        try {
            for (int widgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, widgetId);
            }
            Intent intent = new Intent(context, FlashlightWidgetReceiver.class);
            intent.setAction("COM_FLASHLIGHT");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            RemoteViews views = new RemoteViews(PACKAGE_NAME, R.layout.flashlight_widget_provider);
            views.setOnClickPendingIntent(BTN_WIDGET_ID, pendingIntent);
            // Updates every id in the array at once with one shared layout.
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void widgetchangetoon(Context context, RemoteViews views) {

        try {
            // The views argument is replaced by a freshly inflated layout, so the caller's
            // instance is not used.
            views = new RemoteViews(PACKAGE_NAME, R.layout.flashlight_widget_provider);
            views.setImageViewResource(BTN_WIDGET_ID, R.drawable.widget_btn_on);
            views.setOnClickPendingIntent(BTN_WIDGET_ID, PendingIntent.getBroadcast(context, 0,
                    new Intent(context, FlashlightWidgetReceiver.class).setAction("COM_FLASHLIGHT"), 0));
            ComponentName widgetComponent = new ComponentName(context, FlashlightWidgetProvider.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            // Addressing the provider component updates every placed widget, not only one id.
            widgetManager.updateAppWidget(widgetComponent, views);
            long lastday = Utils.getPrefs_long(context, Utils.PREFS_APP_TAG, Utils.PREFS_LASTDAY_WIDGET_USED_TAG, 0L);
            if (lastday == 0L) {
                Utils.PrintDebug("Widget : ", "FirsttimeRun");
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("FromWidget", "FirsttimeRun");
                // For API 24 through 27 the new-task flag is left off; on other levels it is
                // added, which Android needs when an activity is started from a context that is
                // not an activity.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

                } else {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ContextCompat.startActivity(context, mIntent, null);
            } else if ((lastday + Utils.PREFS_MAXWIDGET_COUNT_INT * 1440L * 60 * 1000) >= Utils.getTODAYdate()) {
                Utils.PrintDebug("Widget : ", "Dont have max");

            } else {
                Utils.PrintDebug("Widget : ", "Has max");
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("FromWidget", "HAS_MAX");
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

                } else {
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ContextCompat.startActivity(context, mIntent, null);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void widgetchangetooff(Context context, RemoteViews views) {
        try {
            views = new RemoteViews(PACKAGE_NAME, R.layout.flashlight_widget_provider);
            // Mirror of widgetchangetoon for the off image, without the preference check or
            // activity launch.
            views.setImageViewResource(BTN_WIDGET_ID, R.drawable.widget_btn_off);
            views.setOnClickPendingIntent(BTN_WIDGET_ID, PendingIntent.getBroadcast(context, 0,
                    new Intent(context, FlashlightWidgetReceiver.class).setAction("COM_FLASHLIGHT"), 0));
            ComponentName widgetComponent = new ComponentName(context, FlashlightWidgetProvider.class);
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            widgetManager.updateAppWidget(widgetComponent, views);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }
}
