/*
 * Tests the flashlight widget. A custom shadow passes provider-wide updates on to each widget id,
 * so the view Robolectric holds shows what the provider last sent. The first test drives click,
 * broadcast, service start, torch and icon in a loop twice; the second calls widgetchangetoon
 * directly to check when it opens MainActivity, based on the stored widget date.
 */
package com.renmenex.simpletorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ShadowWidgetManager.class)
public class WidgetTest {
    /** Robolectric leaves updateAppWidget(ComponentName, RemoteViews) empty: hand it to the ids. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up the ids bound to the provider and reuses the per-id overload, so the widget
            // view actually changes.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Context app;

    @Before
    public void setUp() {
        // Also nulls btnSwitch so the service does not repaint a button left by another test
        // class.
        MyFlashService.Isalive = false;
        MyFlashService.Isflashon = false;
        MainActivity.btnSwitch = null;
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theWidgetButtonTogglesTheTorchAndItsIcon() {
        MainActivityTest.addCamera(app);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a launcher that rebuilds the widget
        int id = widgets.createWidget(FlashlightWidgetProvider.class, R.layout.flashlight_widget_provider);
        ImageButton button = (ImageButton) widgets.getViewFor(id);

        // The click fires the widget's broadcast; idling delivers it so the receiver can queue the
        // service start.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(widgets.getViewFor(id).hasOnClickListeners());
        MainActivityTest.runStartedService();
        assertTrue(MainActivityTest.torchOn(app));
        assertTrue(MainActivityTest.shows((ImageButton) widgets.getViewFor(id), R.drawable.widget_btn_on));

        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivityTest.runStartedService();
        assertFalse(MainActivityTest.torchOn(app));
        assertTrue(MainActivityTest.shows((ImageButton) widgets.getViewFor(id), R.drawable.widget_btn_off));
    }

    @Test
    public void theWidgetUseWindowDecidesWhetherMainActivityOpens() {
        // Plain RemoteViews are enough; with no stored date the provider opens MainActivity with
        // "FirsttimeRun".
        RemoteViews views = new RemoteViews(app.getPackageName(), R.layout.flashlight_widget_provider);
        FlashlightWidgetProvider.widgetchangetoon(app, views);
        assertEquals("FirsttimeRun", openedFromWidget());

        // A stored date ten days before getTODAYdate opens nothing; eleven days opens MainActivity
        // with "HAS_MAX", so the cut lies between these.
        long day = 24 * 60 * 60 * 1000L;
        Utils.setPrefs_Long(app, Utils.PREFS_APP_TAG, Utils.PREFS_LASTDAY_WIDGET_USED_TAG, Utils.getTODAYdate() - 10 * day);
        FlashlightWidgetProvider.widgetchangetoon(app, views);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Utils.setPrefs_Long(app, Utils.PREFS_APP_TAG, Utils.PREFS_LASTDAY_WIDGET_USED_TAG, Utils.getTODAYdate() - 11 * day);
        FlashlightWidgetProvider.widgetchangetoon(app, views);
        assertEquals("HAS_MAX", openedFromWidget());
    }

    private String openedFromWidget() {
        // Fails with an exception if no activity was started, before the class check runs.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return opened.getStringExtra("FromWidget");
    }
}
