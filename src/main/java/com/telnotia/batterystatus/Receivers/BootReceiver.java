package com.telnotia.batterystatus.Receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.telnotia.batterystatus.Service.BatteryService;
import com.telnotia.batterystatus.Utils.TinyDB;

/**
 * Fired by the alarm that ChargingStatusReceiver sets on plug-in: starts the charging check in
 * BatteryService and, while the phone is charging, sets itself again 2 s later (setExact fires
 * once), so the check repeats until unplug cancels it.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, BatteryService.class).putExtra(BatteryService.BATTERY_UPDATE, true));

        if (new TinyDB(context).getBoolean("Is_battery_charge", false)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The same component and request code 0 as ChargingStatusReceiver, so unplug cancels it.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(context, BootReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 2000, pi);
        }
    }
}
