/*
 * Runs the charging alarm end to end under Robolectric. It covers plug-in and unplug through
 * power(...), the check that BootReceiver repeats, the BatteryService checks that open
 * BlowAlarmActivity at the top threshold, and the Home toggle and notifications that arm or disarm
 * the alarm. Each test starts with thresholds of 5 and 98. Within one test the service controller
 * survives across check() calls, so the service keeps its state between checks. The default time
 * zone that hour() changes is restored afterwards.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Receivers.BootReceiver;
import com.telnotia.batterystatus.Service.BatteryService;
import com.telnotia.batterystatus.Utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ChargingAlarmTest extends AppTestBase {
    /**
     * Captured when the test object is built, before any hour() call, because hour() replaces the
     * JVM-wide default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Built once per test and then reused, so repeated checks reach one created service the way
     * repeated start commands would.
     */
    private ServiceController<BatteryService> service;

    @Before
    public void plugged() {
        // 98 is the level the full alarm aims at, as the Play Alarm on 98 % titles below show.
        db.putString("set_percentage_min", "5");
        db.putString("set_percentage_max", "98");
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The check BootReceiver starts; the service keeps running between checks. */
    private void check() {
        if (service == null) {
            service = Robolectric.buildService(BatteryService.class).create();
        }
        service.withIntent(new Intent(app, BatteryService.class).putExtra(BatteryService.BATTERY_UPDATE, true))
                .startCommand(0, 1);
        runTasks();
    }

    /** Makes the local hour of day the given one. */
    private static void hour(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Offsets the default zone by the whole hours between the UTC hour and the wanted one,
        // kept in -12..11 because Java's % can go negative. With UTC hour 3 and wanted hour 22,
        // (19 % 24 + 36) % 24 - 12 = -5, and 3 - 5 wraps to 22. With UTC 20 and wanted 12, (-8 +
        // 36) % 24 - 12 = -8, and 20 - 8 = 12.
        TimeZone.setDefault(new SimpleTimeZone((((hour - utc) % 24 + 36) % 24 - 12) * 3600000, "test"));
    }

    @Test
    public void plugInArmsFromAutostartSchedulesTheCheckAndPostsTheAlarmNotification() {
        db.putBoolean("Is_autostart_charging_alarm", true);
        battery(50, true);
        power(true);
        assertTrue(db.getBoolean("Is_battery_charge", false));
        assertTrue(db.getBoolean("IsAlarm", false));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(BootReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The alarm is set 2000 ms ahead and the clock is read a moment later, so the lead is just
        // under 2 s; the lower bound leaves slack.
        long ahead = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(ahead > 1000 && ahead <= 2000);
        Intent home = nextStarted();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals("Play Alarm on 98 %", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
    }

    @Test
    public void plugInAfterHomeClosedReopensItAndOffersStartWhichArmsIt() {
        battery(50, true);
        launch(Home.class, new Intent(app, Home.class)).pause().stop().destroy();
        power(true);
        // Without the autostart flag, plug-in leaves the alarm off. Instead it posts the question
        // notification and starts Home with the open_suggession extra.
        assertFalse(db.getBoolean("IsAlarm", false));
        assertEquals("You want to start?", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
        assertTrue(nextStarted().getBooleanExtra("open_suggession", false));
        Notification.Action start = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constant.ALERT_DIALOG_NOTIFI).actions[0];
        assertEquals("Start", start.title.toString());
        // Launching Home with the Start action's saved intent is what arms the alarm and swaps the
        // notification title.
        launch(Home.class, shadowOf(start.actionIntent).getSavedIntent());
        assertTrue(db.getBoolean("IsAlarm", false));
        assertEquals("Play Alarm on 98 %", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
    }

    @Test
    public void bootReceiverStartsTheCheckAndRepeatsItOnlyWhileCharging() {
        db.putBoolean("Is_battery_charge", true);
        new BootReceiver().onReceive(app, new Intent(app, BootReceiver.class));
        assertTrue(shadowOf(app).getNextStartedService().hasExtra(BatteryService.BATTERY_UPDATE));
        assertEquals(1, alarms().getScheduledAlarms().size());
        // getNextScheduledAlarm removes the alarm, unlike peek, so the second half sees an empty
        // queue unless a new alarm is set.
        alarms().getNextScheduledAlarm();

        db.putBoolean("Is_battery_charge", false);
        new BootReceiver().onReceive(app, new Intent(app, BootReceiver.class));
        assertTrue(shadowOf(app).getNextStartedService().hasExtra(BatteryService.BATTERY_UPDATE));
        // With the charging flag cleared, the check still starts but no follow-up alarm is set.
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void fullBatteryRingsOncePerAlarmAndAgainAfterItWasStopped() {
        db.putBoolean("IsAlarm", true);
        db.putBoolean("vibrate_mode", true);
        battery(97, true);
        check();
        // At 97, one below the 98 threshold, the check starts nothing.
        assertNull(nextStarted());

        battery(98, true);
        check();
        ActivityController<BlowAlarmActivity> screen = launchStarted(BlowAlarmActivity.class);
        assertEquals("YOUR BATTERY IS FULL", text(screen.get().getWindow().getDecorView(), R.id.tv_title));
        assertEquals("Battery Full..", notificationTitle(Constant.BATTERY_FULL_NOTIFI));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Vibration is already on at this point, but the ring starts only once two seconds of main
        // looper time have passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.get().mPlayer.isPlaying());
        check();
        // While the alarm screen is up, a further check at 98 starts nothing, so the alarm rings
        // once per arming.
        assertNull(nextStarted());

        screen.get().findViewById(R.id.tv_stop).performClick();
        assertFalse(screen.get().mPlayer.isPlaying());
        assertTrue(screen.get().isFinishing());
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
        screen.pause().stop().destroy();
        // After Stop has finished the screen and the screen is destroyed, the next check at 98
        // opens the alarm again.
        check();
        assertEquals(BlowAlarmActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unplayableCustomRingFallsBackToTheBundledOne() throws Exception {
        db.putString("audio_path_high", "/gone/full_battery_ring");
        db.putInt("alarm_volume", 5);
        // The saved ring's data source is made to throw IOException, so the playback asserted
        // below can only come from the bundled ring.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse("/gone/full_battery_ring")),
                new IOException("no such file"));
        BlowAlarmActivity screen = launch(BlowAlarmActivity.class, new Intent(app, BlowAlarmActivity.class)).get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.mPlayer.isPlaying());
    }

    @Test
    public void alarmScreenClosedWithoutStopGoesQuiet() {
        ActivityController<BlowAlarmActivity> screen = launch(BlowAlarmActivity.class, new Intent(app, BlowAlarmActivity.class));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MediaPlayer player = screen.get().mPlayer;
        assertTrue(player.isPlaying());
        screen.pause().stop().destroy();
        // Clearing the recorded vibration first means the zero total counts only what happens
        // after the screen is destroyed; the END state shows the player was released.
        ShadowVibrator.reset();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void nightModeRingsOnlyInTheNightHoursOfEachCheck() {
        db.putBoolean("IsAlarm", true);
        db.putBoolean("night_mode", true);
        battery(99, true);
        hour(12);
        // The service is created at noon and then checked at 22 and at 12, which shows the night
        // window is judged at each check rather than at creation.
        service = Robolectric.buildService(BatteryService.class).create();
        hour(22);
        check();
        assertEquals(BlowAlarmActivity.class.getName(), nextStarted().getComponent().getClassName());
        hour(12);
        check();
        assertNull(nextStarted());
    }

    @Test
    public void levelRisesGiveTheTimePerLevelThatHomeShows() {
        battery(50, true);
        power(true);
        check();
        // Moving the start time back three minutes counts as three minutes spent at 50 %, so the
        // rise to 51 gives 3 minutes per level. Home then shows 49 levels left to 100 at 3 minutes
        // each, 147 min, as 2 hr 27 min.
        db.putLong("starttime", db.getLong("starttime") - 3 * 60000);
        battery(51, true);
        check();
        assertEquals(3, db.getLong("Average_per_level_Time"));
        Home home = launch(Home.class, new Intent(app, Home.class)).get();
        assertEquals("2 hr 27 min Left ", text(home.getWindow().getDecorView(), R.id.tv_remaning_time));
    }

    @Test
    public void homeToggleSwitchesTheAlarmOnlyWhilePluggedIn() {
        battery(50, false);
        Home home = launch(Home.class, new Intent(app, Home.class)).get();
        home.findViewById(R.id.iv_toggle_alarm).performClick();
        idle();
        // While unplugged, the toggle only shows the snackbar and leaves the alarm off.
        assertEquals("you have to plug your phone to activate full charging alarm", snackbar(home.getWindow().getDecorView()));
        assertFalse(db.getBoolean("IsAlarm", false));

        battery(50, true);
        home.findViewById(R.id.iv_toggle_alarm).performClick();
        assertTrue(db.getBoolean("IsAlarm", false));
        assertEquals("Play Alarm on 98 %", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
        home.findViewById(R.id.iv_toggle_alarm).performClick();
        assertFalse(db.getBoolean("IsAlarm", false));
        assertEquals("You want to start?", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
    }

    @Test
    public void unplugDisarmsCancelsTheCheckAndClosesTheAlarmScreen() {
        db.putBoolean("Is_autostart_charging_alarm", true);
        battery(99, true);
        power(true);
        // Discards the Home start from plug-in, so the next started activity is the alarm screen
        // that the check opens.
        nextStarted();
        check();
        ActivityController<BlowAlarmActivity> screen = launchStarted(BlowAlarmActivity.class);
        battery(99, false);
        power(false);
        assertFalse(db.getBoolean("IsAlarm", false));
        assertNull(alarms().peekNextScheduledAlarm());
        assertNull(notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
        assertNull(notificationTitle(Constant.BATTERY_FULL_NOTIFI));
        assertTrue(screen.get().isFinishing());
    }
}
