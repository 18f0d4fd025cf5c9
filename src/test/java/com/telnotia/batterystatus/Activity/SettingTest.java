/*
 * Drives the Setting screen under Robolectric and checks what each control stores in the shared
 * TinyDB store and what the screen shows or starts in response: text, snackbars, notifications,
 * dialogs and intents. Every test starts from the same @Before state. A sticky battery broadcast
 * at 50 % while charging is sent, Home is launched, and then Setting is launched on top of it.
 * Seek bars are driven through their registered listener in start, progress, stop order. Tests
 * that write to the store and then relaunch Setting check what a fresh screen shows.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

public class SettingTest extends AppTestBase {
    /**
     * Reassigned when a test relaunches the screen, so later lookups through shown() and
     * findViewById go to the newest instance.
     */
    private Setting setting;

    @Before
    public void openFromHome() {
        // The sticky broadcast goes out before either launch, and Android hands sticky broadcasts
        // to receivers as soon as they register, so both screens can see this battery state from
        // the start.
        battery(50, true);
        launch(Home.class, new Intent(app, Home.class));
        // launch() calls setup() and then drains the main looper, so get() returns a created,
        // started and resumed activity.
        setting = launch(Setting.class, new Intent(app, Setting.class)).get();
    }

    /**
     * Searches the whole decor view rather than the content view. The view with this id must be a
     * TextView or the cast in text() throws.
     */
    private String shown(int id) {
        return text(setting.getWindow().getDecorView(), id);
    }

    /** A drag of the seek bar to progress, ending with the finger lifted. */
    private void drag(int id, int progress) {
        SeekBar bar = setting.findViewById(id);
        // The shadow returns the listener the screen registered, and calling it directly
        // reproduces the touch callbacks of a real drag.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, progress, stop matches the order of a real drag, so logic tied to either touch
        // callback sees the sequence a user would produce.
        listener.onStartTrackingTouch(bar);
        // setProgress() also reports onProgressChanged to the same listener, with fromUser false.
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void showsStoredValuesAndStoresEachControl() {
        // On a fresh store the screen shows a minimum of 5, a maximum of 98, a volume of 10 and
        // the ring named default, and the theft autostart row stays hidden while no theft password
        // is stored.
        assertEquals("5", shown(R.id.tv_perc_min));
        assertEquals("98", shown(R.id.tv_perc_max));
        assertEquals("10", shown(R.id.tv_d_vol));
        assertEquals("default", shown(R.id.tv_song_name));
        assertEquals(View.GONE, setting.findViewById(R.id.ll_autoset_theft_).getVisibility());

        // Dragging the volume bar to 4 stores the int 4. The same value is read back after the
        // relaunch further down.
        drag(R.id.seekBar_vol, 4);
        assertEquals(4, db.getInt("alarm_volume"));
        setting.findViewById(R.id.switch_night).performClick();
        // Drains the main looper so the snackbar for night mode exists before its text is read.
        idle();
        assertTrue(db.getBoolean("night_mode", false));
        assertEquals("night mode is on", snackbar(setting.getWindow().getDecorView()));
        setting.findViewById(R.id.switch_vib).performClick();
        assertTrue(db.getBoolean("vibrate_mode", false));
        setting.findViewById(R.id.switch_start_automat).performClick();
        assertTrue(db.getBoolean("plug_in_autostart", false));
        // Turning on charging autostart is expected to set IsAlarm too and post the alert
        // notification titled with the stored maximum, 98 here.
        setting.findViewById(R.id.switch_autostart_charging_alarm).performClick();
        assertTrue(db.getBoolean("Is_autostart_charging_alarm", false) && db.getBoolean("IsAlarm", false));
        assertEquals("Play Alarm on 98 %", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
        setting.findViewById(R.id.switch_autostart_theft_alarm).performClick();
        assertTrue(db.getBoolean("Is_autostart_theft_alarm", false) && db.getBoolean("Is_theft_alarm", false));
        ((AppCompatSpinner) setting.findViewById(R.id.spinner_unit)).setSelection(1);
        idle();
        assertEquals("f", db.getString("temperature_unit"));

        // Storing a theft password and relaunching makes the theft autostart row visible. The
        // volume label now reads the 4 from the drag above, not the default 10.
        db.putString("theft_password", "1234");
        setting = launch(Setting.class, new Intent(app, Setting.class)).get();
        assertEquals(View.VISIBLE, setting.findViewById(R.id.ll_autoset_theft_).getVisibility());
        assertEquals("4", shown(R.id.tv_d_vol));
    }

    @Test
    public void thresholdsAreClampedAndMaxUpdatesTheAlarmNotification() {
        // IsAlarm is set first, so the change to the maximum below is expected to rewrite the
        // alert notification's title.
        db.putBoolean("IsAlarm", true);
        // The test expects clamping. A drag to 50 on the minimum bar is stored and shown as 20,
        // and a drag to 50 on the maximum bar is stored as 80.
        drag(R.id.seekBar_min, 50);
        assertEquals("20", db.getString("set_percentage_min"));
        assertEquals("20", shown(R.id.tv_perc_min));
        drag(R.id.seekBar_max, 50);
        assertEquals("80", db.getString("set_percentage_max"));
        assertEquals("Play Alarm on 80 %", notificationTitle(Constant.ALERT_DIALOG_NOTIFI));
    }

    @Test
    public void chosenRingIsCopiedAndPlayedAndDefaultRestoresTheBundledOne() throws Exception {
        // With the read permission already granted, the ring row opens the choice dialog.
        // refusedStoragePermissionIsReported covers the case without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        setting.findViewById(R.id.rl_full_b_ring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_storage).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // A real temporary file with four known bytes is returned as a file Uri, so the copy can
        // be compared byte for byte.
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3, 4});
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // Drains the main looper. The checks after it expect the copy written and the snackbar
        // shown by then.
        idle();

        // The copy goes to the fixed name full_battery_ring under BatteryAlarmRing on external
        // storage, and its absolute path is what audio_path_high must hold.
        File copy = new File(Environment.getExternalStorageDirectory(), "BatteryAlarmRing/full_battery_ring");
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), db.getString("audio_path_high"));
        assertEquals(song.getName(), shown(R.id.tv_song_name));
        assertEquals("custom ringtone selected", snackbar(setting.getWindow().getDecorView()));
        // Launching the alarm screen shows that the stored path reaches playback: the player's
        // source is the copy's path parsed as a Uri.
        BlowAlarmActivity alarm = launch(BlowAlarmActivity.class, new Intent(app, BlowAlarmActivity.class)).get();
        assertEquals(Uri.parse(copy.getAbsolutePath()), shadowOf(alarm.mPlayer).getSourceUri());

        // Choosing default must clear audio_path_high to an empty string, restore the default
        // label and leave my_player playing.
        setting.findViewById(R.id.rl_full_b_ring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_default).performClick();
        assertEquals("", db.getString("audio_path_high"));
        assertEquals("default", shown(R.id.tv_song_name));
        assertTrue(setting.my_player.isPlaying());
    }

    @Test
    public void ringThatCannotBeCopiedIsNotReportedAsSelected() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        setting.findViewById(R.id.rl_full_b_ring).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_storage).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        // A file Uri under a path that does not exist makes the copy fail.
        Uri missing = Uri.fromFile(new File("/gone/song.mp3"));
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
        idle();
        File copy = new File(Environment.getExternalStorageDirectory(), "BatteryAlarmRing/full_battery_ring");
        // The stored path must not point at the copy, and no snackbar view may exist at all, so
        // nothing reports a selection.
        assertNotEquals(copy.getAbsolutePath(), db.getString("audio_path_high"));
        assertNull(setting.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text));
    }

    @Test
    public void refusedStoragePermissionIsReported() {
        // Without the read permission, tapping the ring row requests it with request code 111.
        setting.findViewById(R.id.rl_full_b_ring).performClick();
        assertEquals(111, shadowOf(setting).getLastRequestedPermission().requestCode);
        // The test delivers a denial for code 111 itself, as the system would after the user
        // refuses.
        setting.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Read external storage permission denied", snackbar(setting.getWindow().getDecorView()));
    }

    @Test
    public void removeAdsStaysUnpaidAndMenuRatesInTheBrowserWithoutAStore() {
        // Tapping remove ads must leave isBuy false and the banner visible.
        setting.findViewById(R.id.tv_remove_ad).performClick();
        assertFalse(db.getBoolean("isBuy", false));
        assertEquals(View.VISIBLE, setting.findViewById(R.id.adView).getVisibility());

        // A browser activity handling http VIEW intents is registered. checkActivities(true) makes
        // startActivity throw for any intent no activity resolves, so the rate link must be
        // openable by this browser alone.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);
        setting.findViewById(R.id.iv_option_menu).performClick();
        // The option menu is a PopupWindow. Rate us is expected to start a VIEW of the http store
        // page and dismiss the menu.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_rate_us).performClick();
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.telnotia.batterystatus"),
                shadowOf(setting).getNextStartedActivity().getData());
        assertFalse(menu.isShowing());

        // The menu is opened again because the first tap closed it. The tutorial entry must show a
        // dialog that contains an OK view.
        setting.findViewById(R.id.iv_option_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tutorial).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing() && tutorial.findViewById(R.id.tv_ok) != null);
    }
}
