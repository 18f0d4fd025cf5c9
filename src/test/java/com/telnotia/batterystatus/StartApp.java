/*
 * Sends a sticky battery broadcast at 57 % while charging, then resolves the launcher activity
 * through the package manager, builds it with Robolectric, drains the main looper and prints the
 * level ring and four labels. It asserts nothing, so it passes unless a step throws. The activity
 * class is looked up by the name in the launcher intent, so it is whatever the manifest marks as
 * the launcher.
 */
package com.telnotia.batterystatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the host's part (a phone's battery state, as a sticky ACTION_BATTERY_CHANGED),
 * launches the app from its launcher intent and prints what the main screen shows. Not a test:
 * run it with `mvn -q test -Dtest=StartApp` (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Sent before the activity exists. A receiver the screen registers gets this sticky state
        // at once. Unlike AppTestBase.battery(), no technology extra is set.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and the
        // next statement would then throw.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs work the screen posted during setup(), so the printed labels reflect it.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen:      " + home.getClass().getSimpleName());
        System.out.println("Level:       " + ((ArcProgress) home.findViewById(R.id.arc_progress)).getProgress() + " %");
        System.out.println("Temperature: " + text(home, R.id.tv_temperatur));
        System.out.println("Voltage:     " + text(home, R.id.tv_voltage));
        System.out.println("Health:      " + text(home, R.id.tv_helth));
        System.out.println("Remaining:   " + text(home, R.id.tv_remaning_time));
    }

    /**
     * Each id must exist in the launched screen's layout and, apart from the ring, be a TextView,
     * or the lookup or the cast throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
