package com.telnotia.batterystatus.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Constant {

    /**
     * The app's web server. The system property batterystatus.server points it elsewhere; by
     * default it is the server stand-in (stubs/server) on this machine.
     */
    public static String BASE_URL = System.getProperty("batterystatus.server", "http://127.0.0.1:8085/");
    public static String SendMail = BASE_URL + "SendMail";
    public static String AutoRegister = BASE_URL + "AutoRegister";

    public static final int BATTERY_FULL_NOTIFI = 1;
    public static final int ALERT_DIALOG_NOTIFI = 2;

    // A chosen ring is copied to BatteryAlarmRingFolder/FullBatetryRing under external storage.
    public static final String BatteryAlarmRingFolder = "BatteryAlarmRing";
    public static final String FullBatetryRing = "full_battery_ring";

    /**
     * Gives every TextView inside the group, at any depth, the light typeface.
     */
    public static void LightFonts(Context context, ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                LightFonts(context, (ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
        }
    }
}
