package com.telnotia.batterystatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telnotia.batterystatus.Activity.BlowAlarmActivity;
import com.telnotia.batterystatus.Activity.Home;
import com.telnotia.batterystatus.Activity.TheftActivity;
import com.telnotia.batterystatus.Utils.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part for the tests: the battery state, power broadcasts, the looper and tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected TinyDB db;
    protected PausedExecutorService tasks;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        db = new TinyDB(app);
        // The user has allowed the phone-state request, so Home goes on to register the device.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // A fresh process: no screen of the app is running yet.
        Home.instance = null;
        BlowAlarmActivity.instance = null;
        TheftActivity.instance = null;
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDownHost() {
        tasks.shutdownNow();
    }

    /** The phone's battery state, as the sticky ACTION_BATTERY_CHANGED a phone keeps. */
    protected void battery(int level, boolean charging) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
                        : BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4123)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion"));
        idle();
    }

    /** Plugs the phone in (true) or out (false), as the system tells the manifest's receiver. */
    protected void power(boolean connected) {
        app.sendBroadcast(new Intent(connected ? Intent.ACTION_POWER_CONNECTED : Intent.ACTION_POWER_DISCONNECTED)
                .setPackage(app.getPackageName()));
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the background tasks the app started, then their results on the main thread. */
    protected void runTasks() {
        tasks.runAll();
        idle();
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Launches the activity the app asked for last, as the system would. */
    protected <T extends Activity> ActivityController<T> launchStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return launch(type, intent);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String snackbar(View root) {
        return text(root, android.support.design.R.id.snackbar_text);
    }

    protected String notificationTitle(int id) {
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE);
    }
}
