/*
 * Checks the Home dashboard against battery states set by battery(...). It covers the arc, icons
 * and text values, the settings written on first launch, the colour bands, the tutorial and
 * autostart dialogs, the share and details buttons, the phone-state permission request and the ad
 * banner. Tests keep the activity controller only when they drive the lifecycle.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

    private Home launchHome() {
        return launch(Home.class, new Intent(app, Home.class)).get();
    }

    @Test
    public void dashboardShowsTheBatteryStateInTheChosenUnitWithFirstRunDefaults() {
        battery(57, true);
        db.putLong("Average_per_level_Time", 2);
        ActivityController<Home> controller = launch(Home.class, new Intent(app, Home.class));
        Home home = controller.get();

        // While charging, the arc shows the level as its progress and uses the charging colour
        // instead of a level band.
        assertEquals(57, ((ArcProgress) home.findViewById(R.id.arc_progress)).getProgress());
        assertEquals(app.getColor(R.color.battery_charge_in),
                ((ArcProgress) home.findViewById(R.id.arc_progress)).getFinishedStrokeColor());
        assertEquals(R.drawable.ic_battery_on, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_on_off))
                .getDrawable()).getCreatedFromResId());
        assertEquals("31.2 °C", text(home.getWindow().getDecorView(), R.id.tv_temperatur));
        assertEquals("4.1", text(home.getWindow().getDecorView(), R.id.tv_voltage));
        assertEquals("Good", text(home.getWindow().getDecorView(), R.id.tv_helth));
        // 43 levels left at 2 minutes each
        assertEquals("1 hr 26 min Left ", text(home.getWindow().getDecorView(), R.id.tv_remaning_time));
        // With nothing saved, launching Home writes the default thresholds 5 and 98 and a volume
        // of 10.
        assertEquals("5", db.getString("set_percentage_min"));
        assertEquals("98", db.getString("set_percentage_max"));
        assertEquals(10, db.getInt("alarm_volume"));

        db.putString("temperature_unit", "f");
        // Pausing and resuming makes Home read the unit again; 31.2 °C gives 31.2 × 9/5 + 32 =
        // 88.16, shown as 88.2 ℉.
        controller.pause().resume();
        idle();
        assertEquals("88.2  ℉", text(home.getWindow().getDecorView(), R.id.tv_temperatur));
    }

    @Test
    public void unpluggedArcTakesTheColourOfItsLevelBand() {
        battery(10, false);
        Home home = launchHome();
        ArcProgress arc = home.findViewById(R.id.arc_progress);
        assertEquals(app.getColor(R.color.battery_charge_0_14), arc.getFinishedStrokeColor());
        battery(50, false);
        // While unplugged, the colour follows the level: 10 falls in the 0–14 band and 50 in the
        // 40–79 band. The running screen repaints without a relaunch.
        assertEquals(app.getColor(R.color.battery_charge_40_79), arc.getFinishedStrokeColor());
        assertEquals(R.drawable.ic_battery_off, shadowOf(((android.widget.ImageView) home.findViewById(R.id.iv_on_off))
                .getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tutorialShowsOnFirstStartOnly() {
        battery(50, false);
        launchHome();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial.isShowing());
        tutorial.findViewById(R.id.tv_ok).performClick();
        idle();
        assertFalse(tutorial.isShowing());
        ShadowDialog.reset();
        launchHome();
        // ShadowDialog.reset clears the latest dialog, so null here means the second launch showed
        // no tutorial.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void tutorialOkOffersAutostartSettingsOnEveryHandledBrand() {
        battery(50, false);
        ShadowBuild.setBrand("oppo");
        launchHome();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.tv_ok).performClick();
        idle();
        Dialog autostart = ShadowDialog.getLatestDialog();
        // For this brand, OK on the tutorial opens a second dialog, and that dialog's own OK
        // starts the brand's autostart settings screen.
        assertTrue(autostart != tutorial && autostart.isShowing());
        autostart.findViewById(R.id.tv_ok).performClick();
        assertEquals("com.coloros.safecenter", nextStarted().getComponent().getPackageName());

        db.putBoolean("IsFirstTimeAppOpen", false);
        ShadowBuild.setBrand("samsung");
        launchHome();
        tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.tv_ok).performClick();
        idle();
        // For the second brand no further dialog follows, so the latest dialog stays the one whose
        // OK was clicked.
        assertTrue(ShadowDialog.getLatestDialog() == tutorial);
    }

    @Test
    public void shareSendsTheStoreLinkThroughAChooserAndDetailsOpensBatteryInfo() {
        battery(50, false);
        Home home = launchHome();
        home.findViewById(R.id.iv_share_).performClick();
        // Share wraps an ACTION_SEND in a chooser, with the app name as subject and the store link
        // as text.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Battery Status", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("https://play.google.com/store/apps/details?id=com.telnotia.batterystatus",
                send.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.ll_details).performClick();
        assertEquals(BatteryInfo.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void refusedPhoneStateIsNotAskedForAgain() {
        shadowOf(app).denyPermissions(android.Manifest.permission.READ_PHONE_STATE);
        battery(50, false);
        ActivityController<Home> controller = launch(Home.class, new Intent(app, Home.class));
        Home home = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // 102 is the request code Home uses for the phone-state permission.
        assertEquals(102, request.requestCode);
        home.onRequestPermissionsResult(102, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // assertSame holds only if no new request was recorded, so after one denial, resuming does
        // not ask again.
        assertSame(request, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void bannerShowsUnlessTheAdsAreBought() {
        battery(50, false);
        assertEquals(View.VISIBLE, launchHome().findViewById(R.id.adView).getVisibility());
        db.putBoolean("isBuy", true);
        // A launch after isBuy is set removes the banner from the layout entirely rather than just
        // hiding it.
        assertEquals(View.GONE, launchHome().findViewById(R.id.adView).getVisibility());
    }
}
