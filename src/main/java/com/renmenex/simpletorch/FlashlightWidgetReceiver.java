package com.renmenex.simpletorch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Handles widget taps. Each broadcast starts MyFlashService once, which flips the torch state.
 */
public class FlashlightWidgetReceiver extends BroadcastReceiver {
    public static final String PACKAGE_NAME = "com.renmenex.simpletorch";

    @Override
    public void onReceive(Context context, Intent intent) {
        //for handling click events
        RemoteViews views = new RemoteViews(PACKAGE_NAME, R.layout.flashlight_widget_provider);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
               // From API 26, the service must call startForeground soon after this. startnotif
               // does that on each start.
               context.startForegroundService(new Intent(context, MyFlashService.class));
            } else {
                context.startService(new Intent(context, MyFlashService.class));
            }
        } catch (Exception ses) {
            ses.printStackTrace();
        }
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName widgetComponent = new ComponentName(context, FlashlightWidgetProvider.class);
        // Pushes the layout with its click intent to every widget. The service sets the on/off
        // icon itself.
        views.setOnClickPendingIntent(FlashlightWidgetProvider.BTN_WIDGET_ID, PendingIntent.getBroadcast(context, 0,
                new Intent(context, FlashlightWidgetReceiver.class).setAction("COM_FLASHLIGHT"), 0));
        widgetManager.updateAppWidget(widgetComponent, views);
    }
}
