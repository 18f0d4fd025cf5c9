/*
 * Runs as a started service: each start command that carries one of three extras launches a
 * background task that reads the current battery intent, turns it into a percentage and broadcasts
 * level and charging state locally. The same task compares the level with thresholds stored in
 * TinyDB, may vibrate, open the alarm activity and post a full-battery notification, and records
 * charge timing values back into TinyDB. The hour captured in onStartCommand gates the alarm in
 * night mode, and db must be created there before the task runs because the task reads it.
 */
package com.telnotia.batterystatus.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;

import com.telnotia.batterystatus.Activity.BlowAlarmActivity;
import com.telnotia.batterystatus.Activity.Home;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.TinyDB;

import java.util.Calendar;

public class BatteryService extends Service {
    private static final String TAG = "YourService";
    int hourOfDay = 0;
    int am_pm;

    public static final String BATTERY_UPDATE = "battery";
    public static final String BATTERY_LOW = "low_battery";
    public static final String BATTERY_FULL = "full_battery";


    /**
     * Action name derived from the class name; LocalBroadcastManager receivers of this action get
     * the percentage under LEVEL_KEY and the charging flag under STATUS_KEY.
     */
    public static final String BATTERY_STATUS_BROADCAST = BatteryService.class.getName() + "BatteryBroadcast";
    public static final String LEVEL_KEY = "level_key";
    public static final String STATUS_KEY = "status_key";

    private Camera mCamera;
    private Camera.Parameters parameters;
    private SurfaceHolder sHolder;

    Calendar now = Calendar.getInstance();
    TinyDB db;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recreated on every start and before any task is launched, because doInBackground reads
        // db.
        db= new TinyDB(this);
        // The hour is read when each check is started, for night mode.
        now = Calendar.getInstance();
        hourOfDay  = now.get(Calendar.HOUR_OF_DAY);
        am_pm = now.get(Calendar.AM_PM);

        // All three extras lead to the same check; an intent with none of them, or a null intent
        // such as the one a sticky restart delivers, starts no check.
        if (intent != null && intent.hasExtra(BATTERY_UPDATE)) {
            new BatteryCheckAsync().execute();
        } else if (intent != null && intent.hasExtra(BATTERY_LOW)) {
            new BatteryCheckAsync().execute();
        } else if (intent != null && intent.hasExtra(BATTERY_FULL)) {
            new BatteryCheckAsync().execute();
        }

        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart passes a null intent to this method.
        return START_STICKY;
    }




    Vibrator vib;
    MediaPlayer mPlayer;

    private class BatteryCheckAsync extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void...arg0){

            // Retrieve the values
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing; the call only returns the current sticky
            // battery-changed intent.
            Intent batteryStatus = BatteryService.this.registerReceiver(null,ifilter);

            // Are we charging / charged ?
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS,-1);
            // Full is treated as charging, so a plugged-in, full battery still meets the
            // full-alarm condition below.
            boolean isCharging  = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            Log.i("BatteryInfo","Battery is charging: " + isCharging);

            // Get the battery charge level
            int currentLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = -1;
            // Example: level 45 on scale 50 gives 45*100/50 = 90. Integer division truncates, and
            // level stays -1 when either extra is missing.
            if (currentLevel >= 0 && scale > 0) {
                level = (currentLevel * 100) / scale;
            }

            Log.i("BatteryInfo", "Battery charge level: " + level + " %");
            Log.i("seekbar", "Low charge level: " + db.getString("set_percentage_min"));
            Log.i("seekbar", "High charge level: " + db.getString("set_percentage_max"));

            // Broadcast these 2 values
            Intent localIntent =new Intent(BATTERY_STATUS_BROADCAST);
            localIntent.putExtra(LEVEL_KEY, level);
            localIntent.putExtra(STATUS_KEY, isCharging);
            LocalBroadcastManager.getInstance(BatteryService.this).sendBroadcast(localIntent);

            // Thresholds are stored as strings and parsed here; only Percent_max takes part in the
            // checks below.
            int Percent_min= Integer.parseInt(db.getString("set_percentage_min"));
            int Percent_max= Integer.parseInt(db.getString("set_percentage_max"));
            // This runs on every check while charging at or above the maximum, so each check
            // repeats the alarm and the notification.
            if (level >=Percent_max && isCharging ){

                // In night mode the alarm only rings from 21:00 to 08:59
                if(db.getBoolean("night_mode",false)){
                    // hourOfDay runs 0 to 23, so hours 21 to 23 and 0 to 8 ring; with night mode
                    // off the alarm may ring at any hour, but every branch still requires IsAlarm.
                    if (hourOfDay>=21){
                        if (db.getBoolean("IsAlarm" , false ))
                            RingMusic("charging is Full");
                    }else if(hourOfDay<=8){
                        if (db.getBoolean("IsAlarm" , false ))
                            RingMusic("charging is Full");
                    }
                }else {
                    if (db.getBoolean("IsAlarm" , false ))
                        RingMusic("charging is Full");
                }


                /// Notification :

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Create pending Intents.
                Intent launchIntent = new Intent(BatteryService.this, Home.class).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent pendingIntent = PendingIntent.getActivity(BatteryService.this, 0, launchIntent, 0);


                Notification.Builder builder = new Notification.Builder(BatteryService.this)
                        .setContentText("Battery Alarm notification..")
                        .setContentTitle("Battery Full..")
                        .setSmallIcon(R.drawable.ic_battery_app_notif)
                        .setContentIntent(pendingIntent)

                        .setAutoCancel(true);
                Notification notification = builder.build();
                // A fixed notification ID makes each new full notification replace the previous
                // one instead of stacking.
                manager.notify(Constant.BATTERY_FULL_NOTIFI, notification);

            }

            if(isCharging){
                // While isFirst_charge is true, the start time and level are reset once and the
                // flag is cleared, so later checks measure from this point.
                if(db.getBoolean("isFirst_charge",false)) {
                    db.putLong("starttime", Calendar.getInstance().getTimeInMillis());
                    db.putInt("lastLevel", level);
                    db.putBoolean("isFirst_charge",false);
                }
                // Only a rise above the stored level records a new change time; equal or lower
                // readings leave the timing untouched.
                if(level>db.getInt("lastLevel")) {
                    db.putInt("lastLevel", level);
                    db.putLong("change_time", Calendar.getInstance().getTimeInMillis());
                }
                // Example: starttime 10:00:00 and a rise at 10:03:00 give get_time 180000 ms and
                // Average_per_level_Time 3 minutes; starttime then moves to the change time, so
                // the next interval is measured from that rise.
                if(db.getLong("change_time")>db.getLong("starttime")){
                    long get_time=db.getLong("change_time")-db.getLong("starttime");
                    db.putLong("get_time", get_time);
                    db.putLong("Average_per_level_Time", get_time  / 60000);
                    db.putLong("starttime", db.getLong("change_time"));
                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid){
            super.onPostExecute(aVoid);

        }

        /**
         * Vibrates for 500 ms when vibrate_mode is set, then starts BlowAlarmActivity only while
         * its static instance is null, so an alarm already showing is not opened again; NEW_TASK
         * is required to start an activity from a service.
         */
        private void RingMusic(String toSpeak) {

            if(db.getBoolean("vibrate_mode",false)) {
                vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                vib.vibrate(500);
            }
            if(toSpeak.contentEquals("charging is Full")) {
                if (BlowAlarmActivity.instance == null) {
                    startActivity(new Intent(getApplicationContext(), BlowAlarmActivity.class)
                            .putExtra("title", "YOUR BATTERY IS FULL")
                            .putExtra("battery", 1)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }
}
