/*
 * Checks that BatteryInfo shows the values set by battery(...), updates them on a later sticky
 * battery broadcast, follows a switch to Fahrenheit, and closes from its back button.
 */
package com.telnotia.batterystatus.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.telnotia.batterystatus.AppTestBase;
import com.telnotia.batterystatus.R;

import org.junit.Test;

public class BatteryInfoTest extends AppTestBase {

    @Test
    public void detailsShowTheBatteryStateAndKeepTheHealthOfAnUnknownCode() {
        battery(57, true);
        BatteryInfo info = launch(BatteryInfo.class, new Intent(app, BatteryInfo.class)).get();
        View screen = info.getWindow().getDecorView();
        assertEquals("Li-ion", text(screen, R.id.tv_brt_technlogy));
        assertEquals("Good", text(screen, R.id.tv_brt_health));
        assertEquals("31.2 °C", text(screen, R.id.tv_brt_temperature));
        assertEquals("4.1 Volt", text(screen, R.id.tv_brt_voltage));

        db.putString("temperature_unit", "f");
        // The broadcast carries an empty technology, health code 9 and 312 tenths of a degree. The
        // temperature becomes 31.2 × 9/5 + 32 = 88.16, shown as 88.2, while code 9 leaves Good on
        // screen.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TECHNOLOGY, "")
                .putExtra(BatteryManager.EXTRA_HEALTH, 9).putExtra(BatteryManager.EXTRA_TEMPERATURE, 312));
        // Idling the main looper lets the activity handle the broadcast before the asserts run.
        idle();
        assertEquals("Unknown", text(screen, R.id.tv_brt_technlogy));
        assertEquals("Good", text(screen, R.id.tv_brt_health));
        assertEquals("88.2  \u2109", text(screen, R.id.tv_brt_temperature));

        info.findViewById(R.id.iv_back).performClick();
        assertTrue(info.isFinishing());
    }
}
