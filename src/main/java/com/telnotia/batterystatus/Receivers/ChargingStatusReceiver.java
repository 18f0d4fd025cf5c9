/*
 * Reacts to power connect and disconnect broadcasts by resetting the stored charge-tracking values
 * in TinyDB and switching the app's alarms on or off. On connect it arms the theft and
 * full-battery alarms according to their auto-start settings and schedules a BootReceiver
 * broadcast two seconds later. It also closes any open theft or blow alarm screen through their
 * static instances, brings up Home and posts a persistent notification. On disconnect it cancels
 * that broadcast and closes the blow alarm. It opens the theft alarm if that is armed and the
 * battery is below the stored full percentage, and removes both notifications.
 */
package com.telnotia.batterystatus.Receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import com.telnotia.batterystatus.Activity.BlowAlarmActivity;
import com.telnotia.batterystatus.Activity.Home;
import com.telnotia.batterystatus.Activity.TheftActivity;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.TinyDB;

public class ChargingStatusReceiver extends BroadcastReceiver {


    PendingIntent pi;
    AlarmManager am;

    TinyDB db;

    public ChargingStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        db = new TinyDB(context);

        // Read the current battery state
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns its last
        // broadcast at once without listening, giving the battery state at this moment.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Calculate the current battery level
        int currentLevel = -1;
        // Converts the raw level to a percentage: level 90 on scale 200 gives 45. If either extra
        // is missing, the value stays -1.
        if (level >= 0 && scale > 0) {
            currentLevel = (level * 100) / scale;
        }

        if (intent.getAction().equals("android.intent.action.ACTION_POWER_CONNECTED")) {
            db.putBoolean("Is_battery_charge", true);
            // Next reading is the first one of this charge
            db.putBoolean("isFirst_charge", true);
            // Reset
            db.putInt("lastLevel", 0);
            db.putLong("starttime", 0);
            db.putLong("change_time", 0);
            db.putLong("get_time", 0);


            // The theft alarm is armed afresh on every connect, from the auto-start setting; the
            // disconnect branch reads this flag to decide whether to open the alarm.
            if (db.getBoolean("Is_autostart_theft_alarm", false)) {
                db.putBoolean("Is_theft_alarm", true);
            } else {
                db.putBoolean("Is_theft_alarm", false);
            }

            // Only switches IsAlarm on: with auto-start off it keeps its stored value, which
            // disconnect resets to false.
            if (db.getBoolean("Is_autostart_charging_alarm", false)) {
                db.putBoolean("IsAlarm", true);
            }

            am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent inn = new Intent(context, BootReceiver.class);
            // The BootReceiver intent with request code 0 is matched again by the disconnect
            // branch to cancel it; FLAG_UPDATE_CURRENT reuses an existing PendingIntent.
            pi = PendingIntent.getBroadcast(context, 0, inn, PendingIntent.FLAG_UPDATE_CURRENT);


            // From KitKat a single exact alarm fires 2 s from now. Older versions repeat every 2 s
            // starting now until disconnect cancels them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                am.setExact(AlarmManager.RTC, System.currentTimeMillis() + 2000,
                        pi);

            } else {
                am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                        2000, pi);
            }
            // With no theft screen open, instance is null and the call throws. The exception is
            // caught and logged so the rest of the connect handling still runs.
            try {
                TheftActivity.instance.FinishTheftActivty();
            } catch (Exception e) {
                Log.e("theft activity excep.. ", "ignor::" + e.toString());
            }
            try {
                BlowAlarmActivity.instance.FinishBlowAlarmActivty();
            } catch (Exception e) {
                Log.e("Blow activity excep.. ", "ignor::" + e.toString());
            }


            if (db.getBoolean("plug_in_autostart", false)) {
                if (Home.instance == null) {
                    context.startActivity(new Intent(context, Home.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            Log.e("service_background::", "Alarm Start");

            // A null Home.instance means no Home screen exists, so one is opened with
            // open_suggession. Otherwise the live one shows an ad and, while the full-battery
            // alarm is off, the suggestion dialog.
            if (Home.instance == null) {
                context.startActivity(new Intent(context, Home.class).putExtra("open_suggession", true).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                Home.instance.only_image_StartFullScreenAd();
                if (!db.getBoolean("IsAlarm", false)) {
                    try {
                        Home.instance.DialogSuggestion();
                    } catch (Exception e) {
                        Log.e("DialogSuggestion Excep", "" + e.toString());
                    }
                }
            }

            //start notification
            if (db.getBoolean("IsAlarm", false)) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


                Notification notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(context)
                            .setContentText("full battery alarm  ON")
                            .setContentTitle("Play Alarm on " + db.getString("set_percentage_max") + " %")
                            .setSmallIcon(R.drawable.ic_battery_app_notif)
                            .setAutoCancel(true).build();
                }

                // FLAG_NO_CLEAR keeps the notification through clear-all. Both branches use
                // ALERT_DIALOG_NOTIFI, so a later post replaces the earlier one, and disconnect
                // cancels it.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(Constant.ALERT_DIALOG_NOTIFI, notification);


            } else {
                //optional notification


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // Tapping Start opens Home with FullB_alarm=true; CLEAR_TOP reuses a Home already
                // in the task.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, Home.class)
                        .putExtra("FullB_alarm", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK), 0);

                Notification notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(context)
                            .setContentText("full battery alarm is off")
                            .setContentTitle("You want to start?")
                            .setSmallIcon(R.drawable.ic_battery_app_notif)
                            .addAction(R.drawable.ic_alarm_noti, "Start", pendingIntent)
                            .setAutoCancel(true)
                            .build();
                }


                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(Constant.ALERT_DIALOG_NOTIFI, notification);


            }


        } else if (intent.getAction().equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {

            // Unplugging turns the full-battery alarm off and resets the same charge-tracking
            // values as connect.
            db.putBoolean("Is_battery_charge", false);
            db.putBoolean("IsAlarm", false);
            // Next reading is the first one of a new charge
            db.putBoolean("isFirst_charge", true);
            // Reset
            db.putInt("lastLevel", 0);
            db.putLong("starttime", 0);
            db.putLong("change_time", 0);
            db.putLong("get_time", 0);


            Intent inn_cn = new Intent(context, BootReceiver.class);
            // This PendingIntent equals the one scheduled on connect, with the same target and
            // request code 0, so cancel removes it; flags take no part in that match.
            pi = PendingIntent.getBroadcast(context, 0, inn_cn, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);


            Log.e("service_background::", "Alarm Stop");


            try {
                BlowAlarmActivity.instance.FinishBlowAlarmActivty();
            } catch (Exception e) {
                Log.e("Blow activity excep.. ", "ignor::" + e.toString());
            }


            // With set_percentage_max "90", unplugging at 45 % opens the theft alarm while
            // unplugging at 95 % does not; a level of -1 always counts as below.
            if (db.getBoolean("Is_theft_alarm", false)) {
                if (currentLevel < Integer.parseInt(db.getString("set_percentage_max"))) {
                    context.startActivity(new Intent(context, TheftActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            //cancel notification
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Removes the alarm notification posted on connect and the battery-full notification.
            notificationManager.cancel(Constant.ALERT_DIALOG_NOTIFI);
            notificationManager.cancel(Constant.BATTERY_FULL_NOTIFI);

        }


    }
}
