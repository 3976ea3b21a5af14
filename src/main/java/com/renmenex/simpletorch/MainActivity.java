/*
 * Shows a single image button that mirrors the torch state, kept in a static field so
 * MyFlashService can repaint it while a screen exists. A tap plays a short bounce and sends a
 * start to MyFlashService. Opening from the widget records a date in preferences. Every onCreate
 * also reports a launch to AppRater.
 */
package com.renmenex.simpletorch;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The start screen. Its one button toggles MyFlashService, which calls back toggleButtonImage.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Null while no screen is shown; MyFlashService checks it before updating the button.
     */
    public static ImageButton btnSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnSwitch = findViewById(R.id.btnSwitch);
        // Paints the button from the service's current flag before any tap, so a torch that is
        // already lit opens showing the on image.
        toggleButtonImage(MyFlashService.Isflashon);
        // Opened by the widget: the widget then toggles the torch alone for
        // PREFS_MAXWIDGET_COUNT_INT days.
        if (getIntent().hasExtra("FromWidget")) {
            // Stores Utils.getTODAYdate(), which UtilsTest pins to the next local midnight rather
            // than the current time.
            Utils.setPrefs_Long(this, Utils.PREFS_APP_TAG, Utils.PREFS_LASTDAY_WIDGET_USED_TAG, Utils.getTODAYdate());
        }
        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows the button from 80% to full size around its own centre (pivots 0.5, 0.5
                // relative to itself), over 500 ms with the bounce interpolator.
                Animation bounce = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                bounce.setDuration(500);
                bounce.setInterpolator(new MyBounceInterpolator(0.2, 20));
                v.startAnimation(bounce);
                Intent intent = new Intent(MainActivity.this, MyFlashService.class);
                // From Android 8 (O) a service started this way must promote itself with
                // startForeground; MainActivityTest expects a foreground notification on every
                // start, even when the torch fails.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        });
        // Not forced, Google store: AppRaterTest shows this call counts the launch and prompts
        // only after seven launches and three days.
        AppRater.app_launched(this, false, "google");
    }

    /**
     * Static so the service can call it; it dereferences btnSwitch, so callers must check it for
     * null first.
     */
    public static void toggleButtonImage(boolean on) {
        btnSwitch.setImageResource(on ? R.drawable.widget_btn_on : R.drawable.widget_btn_off);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the static no longer points at a destroyed view; this null is
        // what the service checks.
        btnSwitch = null;
        super.onDestroy();
    }
}
