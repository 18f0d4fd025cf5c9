/*
 * Checks the theft alarm across Home's toggle, the password dialog, TheftActivity and power
 * broadcasts, reading results back from the TinyDB store, toasts, snackbars, icons and started
 * intents. @Before stores IsFirstTimeAppOpen and a maximum of 98 before any screen starts. Each
 * test then sets the battery itself, since charging decides whether the toggle opens the dialog at
 * all. Is_theft_alarm is the armed flag the tests follow. theft_password holds the four-digit code
 * both the dialog and the theft screen check, and Is_autostart_theft_alarm decides whether
 * plugging in arms the alarm again.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TheftAlarmTest extends AppTestBase {
    /**
     * Set by launchHome() or from a controller. toggleImage() reads it, so it must be set before
     * that call.
     */
    private Home home;

    @Before
    public void plugged() {
        db.putBoolean("IsFirstTimeAppOpen", true);
        // 98 is also the level at which unplugOpensTheTheftScreenOnlyBelowTheMaxLevel expects no
        // theft screen.
        db.putString("set_percentage_max", "98");
    }

    private Home launchHome() {
        home = launch(Home.class, new Intent(app, Home.class)).get();
        return home;
    }

    private int toggleImage() {
        // Returns the resource id the toggle's drawable was created from, via Robolectric's
        // drawable shadow, so tests can tell the armed icon from the disarmed one.
        return shadowOf(((ImageView) home.findViewById(R.id.iv_toggle_theft)).getDrawable()).getCreatedFromResId();
    }

    /** Types into the password dialog and taps Submit. */
    private void submit(Dialog dialog, String password, String confirmation) {
        ((EditText) dialog.findViewById(R.id.et_pass)).setText(password);
        ((EditText) dialog.findViewById(R.id.et_confirm_pass)).setText(confirmation);
        dialog.findViewById(R.id.tv_submit).performClick();
        // Lets snackbars and toasts posted by Submit appear before a test reads them.
        idle();
    }

    @Test
    public void passwordDialogRefusesBadPasswordsThenSetsAndRemovesProtection() {
        battery(50, true);
        launchHome();
        // Charging at 50 % with no stored password, the toggle opens the dialog in Set Password
        // mode.
        home.findViewById(R.id.iv_toggle_theft).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Set Password", text(dialog.getWindow().getDecorView(), R.id.tv_title_password));
        // An empty password and a five-digit one each give a snackbar, and a mismatch gives a
        // toast. The dialog stays open and nothing is armed until 1234 is typed twice.
        submit(dialog, "", "");
        assertEquals("password empty", snackbar(dialog.getWindow().getDecorView()));
        submit(dialog, "12345", "12345");
        assertEquals("Please enter any 4 digit password", snackbar(dialog.getWindow().getDecorView()));
        submit(dialog, "1234", "4321");
        assertEquals("password mismatch", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(db.getBoolean("Is_theft_alarm", false));
        submit(dialog, "1234", "1234");
        assertFalse(dialog.isShowing());
        assertEquals("1234", db.getString("theft_password"));
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        assertEquals(R.drawable.theft_alarm, toggleImage());

        // With a password stored, the toggle opens Enter Password mode instead, and Cancel leaves
        // the alarm armed.
        home.findViewById(R.id.iv_toggle_theft).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enter Password", text(dialog.getWindow().getDecorView(), R.id.tv_title_password));
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        home.findViewById(R.id.iv_toggle_theft).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // In this mode only the first field is filled. 9999 gives a toast and keeps the alarm
        // armed, while the stored 1234 disarms it and switches the icon.
        submit(dialog, "9999", "");
        assertEquals("password incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        submit(dialog, "1234", "");
        assertFalse(db.getBoolean("Is_theft_alarm", false));
        assertEquals(R.drawable.theft_alarm_disable, toggleImage());
    }

    @Test
    public void storedPasswordArmsAtOnceAndStaysArmedThroughBatteryUpdates() {
        db.putString("theft_password", "1234");
        battery(50, true);
        ActivityController<Home> controller = launch(Home.class, new Intent(app, Home.class));
        home = controller.get();
        // With a password already stored, one tap arms the alarm, as checked straight after the
        // click.
        home.findViewById(R.id.iv_toggle_theft).performClick();
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        // A new battery level and a pause/resume cycle must keep the armed flag and the armed
        // icon.
        battery(51, true);
        controller.pause().resume();
        idle();
        assertTrue(db.getBoolean("Is_theft_alarm", false));
        assertEquals(R.drawable.theft_alarm, toggleImage());
    }

    @Test
    public void toggleRefusedWhileUnplugged() {
        battery(50, false);
        launchHome();
        // Discharging, the tap only shows a snackbar, and no dialog is ever created.
        home.findViewById(R.id.iv_toggle_theft).performClick();
        idle();
        assertEquals("you have to plug your phone to activate theft alarm", snackbar(home.getWindow().getDecorView()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unplugOpensTheTheftScreenOnlyBelowTheMaxLevel() {
        db.putBoolean("Is_theft_alarm", true);
        // At 98, equal to the stored maximum, a disconnect starts nothing. At 60 it starts
        // TheftActivity.
        battery(98, false);
        power(false);
        assertNull(nextStarted());
        // The flag is written again so the second case does not depend on what the first
        // disconnect did to it.
        db.putBoolean("Is_theft_alarm", true);
        battery(60, false);
        power(false);
        assertEquals(TheftActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theftScreenRingsUntilTheStoredPasswordIsTyped() {
        db.putString("theft_password", "1234");
        db.putBoolean("Is_theft_alarm", true);
        db.putInt("alarm_volume", 5);
        battery(60, false);
        ActivityController<TheftActivity> screen = launch(TheftActivity.class, new Intent(app, TheftActivity.class));
        TheftActivity theft = screen.get();
        // Advances fake time by 100 ms so main-thread work scheduled that far ahead has run before
        // the player and vibrator are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(theft.mPlayer.isPlaying());
        // With alarm_volume 5, the player's volume must be above zero and equal on both channels,
        // and the vibrator must be set for 500 ms.
        assertTrue(shadowOf(theft.mPlayer).getRightVolume() > 0);
        assertEquals(shadowOf(theft.mPlayer).getRightVolume(), shadowOf(theft.mPlayer).getLeftVolume(), 0);
        assertEquals(500, shadowOf((Vibrator) theft.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Back must not close the screen while it rings.
        theft.onBackPressed();
        assertFalse(theft.isFinishing());

        EditText password = theft.findViewById(R.id.et_pass);
        // A wrong code clears the field, shows a snackbar and keeps ringing. The stored 1234 then
        // stops the player, finishes the screen, clears the armed flag and starts Home, all
        // without an idle() call.
        password.setText("4321");
        idle();
        assertEquals("", password.getText().toString());
        assertEquals("Password incorrect!!", snackbar(theft.getWindow().getDecorView()));
        assertTrue(theft.mPlayer.isPlaying());

        password.setText("1234");
        assertFalse(theft.mPlayer.isPlaying());
        assertTrue(theft.isFinishing());
        assertFalse(db.getBoolean("Is_theft_alarm", true));
        assertEquals(Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void plugInClosesTheTheftScreenAndLaterPlugInsKeepAutostartProtection() {
        // With autostart on, plugging in while the theft screen is up finishes it and stops its
        // player. The screen is then destroyed so it plays no further part.
        db.putBoolean("Is_autostart_theft_alarm", true);
        battery(60, true);
        ActivityController<TheftActivity> screen = launch(TheftActivity.class, new Intent(app, TheftActivity.class));
        power(true);
        assertTrue(screen.get().isFinishing());
        assertFalse(screen.get().mPlayer.isPlaying());
        screen.pause().stop().destroy();

        // The disconnect starts an activity, which nextStarted() takes off the queue. The next
        // connect arms the alarm again because autostart is on.
        power(false);
        nextStarted();
        power(true);
        assertTrue(db.getBoolean("Is_theft_alarm", false));

        // With autostart off, a connect leaves the alarm disarmed.
        db.putBoolean("Is_autostart_theft_alarm", false);
        power(true);
        assertFalse(db.getBoolean("Is_theft_alarm", true));
    }
}
