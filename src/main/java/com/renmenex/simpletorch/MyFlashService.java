/*
 * Runs the torch as a started service that toggles on each start command. The on path sets the
 * shared Isflashon state, turns the torch on through CameraManager from API 23 or the legacy
 * Camera otherwise, updates the widget and MainActivity button, posts a notification (foreground
 * from API 26) and holds a partial wake lock. The off path reverses this and stops the service.
 * mcontext must be set before startnotif or stopnotif run, since both build the notification
 * manager from it.
 */
package com.renmenex.simpletorch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class MyFlashService extends Service {
    public static final String PACKAGE_NAME = "com.renmenex.simpletorch";
    NotificationManagerCompat notificationManager;
    NotificationCompat.Builder builder;
    /**
     * Id for the notification posted and cancelled below API 26; from API 26 the notification is
     * the foreground one with id 1, which goes away with stopForeground or when the service stops.
     */
    private int NOTIFICATION_ID = 191919;
    /**
     * Passed to the widget helpers, which build their own layout instead.
     */
    final RemoteViews mybtnviews = new RemoteViews(PACKAGE_NAME, R.layout.flashlight_widget_provider);
    Context mcontext;
    PowerManager PM;
    PowerManager.WakeLock WL;
    String CHANNEL_ID = "SimpleTorch_01", CHANNEL_NAME = "SimpleTorch Channel", CHANNEL_DESC = "SimpleTorch_desc";
    /**
     * Used only below API 23: opened in startcam, kept while the torch is on, released and cleared
     * in stopcam.
     */
    private static Camera camera = null;
    private static Camera.Parameters param = null;

    /**
     * Isalive is the toggle: true after an "on" command. Isflashon is the state shown on buttons
     * and is reset if the torch fails to start. Both are static, so they outlive a service
     * instance but not the process.
     */
    public static boolean Isalive = false, Isflashon = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent enregistré par le widget :
        try {
            // Set on every call, before startnotif or stopnotif can read it.
            mcontext = this;
            if (!Isalive) {
                Isalive = true;
                // If startcam fails, Isalive stays true and the wake lock is still taken, so the
                // next start command runs the off branch and releases things through stopSelf and
                // onDestroy.
                startcam();
                // allumer un wakelock pour forcer le smartphone à demeurer en fonctionnement (même sous quand l'écran est éteint)
                PM = (PowerManager) getSystemService(Context.POWER_SERVICE);
                WL = PM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:myWakelocktag");
                WL.acquire();
            } else {
                Isalive = false;
                // The service may not be in the foreground here, after a failed start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startnotif();
                }
                stopcam();
                stopSelf();
            }
        } catch (Exception es) {
            Utils.PrintDebug("onStartCommand service : ", es.getMessage());
            es.printStackTrace();
        }
        // Not sticky, so a killed service is not recreated to run this toggle again by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            if (camera != null) {
                stopcam();
            }
            // If this instance never ran the on branch, WL is null and the resulting exception is
            // caught and logged here.
            WL.release();
        } catch (Exception ex) {
            Utils.PrintDebug("onDestroy service : ", ex.getMessage());
            ex.printStackTrace();
        }
        super.onDestroy();

    }

    /**
     * The button state is updated first; a camera failure below sets Isflashon and the button back
     * to off.
     */
    public void startcam() {
        try {

            Isflashon = true;
            if (MainActivity.btnSwitch != null) {
                MainActivity.toggleButtonImage(Isflashon);
            }
        } catch (Exception e) {
            Utils.PrintDebug("startcam1 service : ", e.getMessage());
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String cameraId;

                // Uses the first listed camera; an empty list throws here and is handled below
                // like a busy camera.
                cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
            } else {
                camera = Camera.open();
                param = camera.getParameters();
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(param);
                // On this path the torch stays lit only while the preview runs.
                camera.startPreview();
            }
            // The widget shows the on image only after the torch call succeeded.
            FlashlightWidgetProvider.widgetchangetoon(this, mybtnviews);
            // demarrer la notification
            startnotif();

        } catch (Exception ex) {
            Isflashon = false;
            if (MainActivity.btnSwitch != null) {
                MainActivity.toggleButtonImage(Isflashon);
            }
            // A start from startForegroundService must still call startForeground on API 26+.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startnotif();
                // Removes the notification just posted, so it does not linger after the failure.
                stopForeground(true);
            }
            Toast.makeText(this, getString(R.string.camera_busy), Toast.LENGTH_SHORT).show();
            Utils.PrintDebug("startcam2 service : ", ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void stopcam() {
        try {
            Isflashon = false;
            if (MainActivity.btnSwitch != null) {
                MainActivity.toggleButtonImage(Isflashon);
            }
        } catch (Exception e) {
            Utils.PrintDebug("stopcam1 service : ", e.getMessage());
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                String cameraId;

                cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false);
            } else {
                // If the start had failed, camera is null here; the exception goes to the catch,
                // which stops the service.
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            FlashlightWidgetProvider.widgetchangetooff(this, mybtnviews);
            stopnotif();
        } catch (Exception ex) {
            Utils.PrintDebug("stopcam2 service : ", ex.getMessage());
            ex.printStackTrace();
            stopSelf();

        }
    }

    public void startnotif() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT lets repeated calls reuse one pending intent, replacing its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        this.builder = new NotificationCompat.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.flash_on))
                .setPriority(NotificationCompat.PRIORITY_HIGH).setContentIntent(pendingIntent);

        notificationManager = NotificationManagerCompat.from(mcontext);

        // CHANNEL
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Created on every call; re-creating an existing channel id does not change its
            // importance or sound settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("no sound");
            channel.setSound(null, null);
            channel.enableLights(false);
            channel.setLightColor(Color.BLUE);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // Reposting with the same id updates the notification without a fresh sound or vibration.
        builder.setOnlyAlertOnce(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, builder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

    }

    public void stopnotif() {
        notificationManager = NotificationManagerCompat.from(mcontext);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
