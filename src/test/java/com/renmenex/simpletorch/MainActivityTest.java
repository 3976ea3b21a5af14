/*
 * Robolectric tests of the torch button, MyFlashService and opening from the widget. setUp clears
 * the service's static flags so torch state cannot carry over between tests. The static helpers
 * add a camera, read its torch, run a queued service start and check a drawable, and WidgetTest
 * reuses them. Because Robolectric only queues service starts, each tap is followed by
 * runStartedService to execute it.
 */
package com.renmenex.simpletorch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void setUp() {
        MyFlashService.Isalive = false;
        MyFlashService.Isflashon = false;
        app = RuntimeEnvironment.getApplication();
    }

    static void addCamera(Context context) {
        // Camera "0" reports a flash unit; without it the torch cannot light, as withoutAFlash...
        // relies on.
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(cc).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", cc);
    }

    static boolean torchOn(Context context) {
        // Reads camera "0", the id addCamera registers.
        return shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getTorchMode("0");
    }

    /** Runs the service start that the last tap or broadcast asked for, as Android would. */
    static ServiceController<MyFlashService> runStartedService() {
        // Takes the next queued start intent, checks it targets MyFlashService, then builds a
        // fresh instance and runs onCreate and onStartCommand (flags 0, startId 1). Each call
        // makes a new instance, so state shared between taps must live in statics.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyFlashService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MyFlashService.class, started).create().startCommand(0, 1);
    }

    static boolean shows(ImageButton button, int drawable) {
        // Compares the resource id the button's drawable was inflated from.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == drawable;
    }

    @Test
    public void launchShowsTheTorchStateAndCountsTheLaunch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shows(MainActivity.btnSwitch, R.drawable.widget_btn_off));
        // The launch_count of 1 comes from AppRater.app_launched in onCreate.
        assertEquals(1L, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0L));
    }

    @Test
    public void tapsTurnTheTorchOnThenOff() {
        addCamera(app);
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.btnSwitch.performClick();
        // The click starts the bounce before the service runs.
        assertTrue(MainActivity.btnSwitch.getAnimation().getInterpolator() instanceof MyBounceInterpolator);
        MyFlashService service = runStartedService().get();
        assertTrue(torchOn(app));
        assertTrue(shows(MainActivity.btnSwitch, R.drawable.widget_btn_on));
        // While lit, the foreground notification reads flash_on, its tap opens MainActivity, and a
        // wake lock is held.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.flash_on), shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The second tap builds a new service instance that turns the torch off, resets the icon
        // and stops itself.
        MainActivity.btnSwitch.performClick();
        MyFlashService second = runStartedService().get();
        assertFalse(torchOn(app));
        assertTrue(shows(MainActivity.btnSwitch, R.drawable.widget_btn_off));
        assertTrue(shadowOf(second).isStoppedBySelf());
    }

    @Test
    public void withoutAFlashTheToastShowsAndTheButtonStaysOff() {
        // No camera is added, so the service reports camera_busy in a toast and leaves the flag
        // and icon off.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.btnSwitch.performClick();
        MyFlashService service = runStartedService().get();
        assertEquals(app.getString(R.string.camera_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(MyFlashService.Isflashon);
        assertTrue(shows(MainActivity.btnSwitch, R.drawable.widget_btn_off));
        // Started with startForegroundService, so each start calls startForeground.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // After the failure the foreground state is dropped, yet a second tap still posts a
        // foreground notification.
        assertTrue(shadowOf(service).isForegroundStopped());
        MainActivity.btnSwitch.performClick();
        assertNotNull(shadowOf(runStartedService().get()).getLastForegroundNotification());
    }

    @Test
    public void openedFromTheWidgetStoresTheDateAndTheWidgetThenOpensNothing() {
        // Only the presence of "FromWidget" matters to MainActivity; the value is not read there.
        Intent fromWidget = new Intent(app, MainActivity.class).putExtra("FromWidget", "FirsttimeRun");
        // Destroying the activity proves onDestroy nulls btnSwitch.
        Robolectric.buildActivity(MainActivity.class, fromWidget).setup().destroy();
        assertNull(MainActivity.btnSwitch);
        assertEquals(Utils.getTODAYdate(), Utils.getPrefs_long(app, Utils.PREFS_APP_TAG, Utils.PREFS_LASTDAY_WIDGET_USED_TAG, 0L));

        addCamera(app);
        // Package-restricted broadcast; idling delivers it, and the receiver should queue a
        // service start and open no activity while the stored window lasts.
        app.sendBroadcast(new Intent("COM_FLASHLIGHT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertTrue(torchOn(app));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
