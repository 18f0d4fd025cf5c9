/*
 * Home is the main screen of a battery monitor. While it is in the foreground it listens to system
 * battery broadcasts and shows the level, charging state, estimated time to full charge, health,
 * temperature and voltage, and it lets the user toggle a full-charge alarm and a
 * password-protected theft alarm. Flags and settings are kept in TinyDB under string keys. The
 * receiver writes Is_battery_charge, and the toggle handlers read it, so the toggles only change
 * state while the last broadcast reported charging. onResume registers the receiver and checks the
 * phone-state permission, which leads through DeviceDetail and AutoRegis to a background
 * registration POST; onPause unregisters the receiver.
 */
package com.telnotia.batterystatus.Activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.JSON_Parser;
import com.telnotia.batterystatus.Utils.TinyDB;
import com.onesignal.OneSignal;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Home extends AppCompatActivity {

    /**
     * Arc gauge whose progress is the battery percentage and whose finished-stroke color encodes
     * charging state or level band.
     */
    ArcProgress arc_progress;
    /**
     * Key-value store holding every flag and setting this screen reads or writes; it must exist
     * before any handler or the receiver runs.
     */
    TinyDB db;
    TextView tv_temperatur, tv_voltage, tv_helth, tv_remaning_time;
    ImageView iv_on_off, iv_settingg, iv_share_, iv_support_, iv_toggle_alarm, iv_toggle_theft;
    LinearLayout ll_details;
    /**
     * Set in onCreate to the most recently created Home; cleared when that Home is destroyed.
     */
    public static Home instance;

    //AdModBnar
    private AdView mAdView;
    InterstitialAd mInterstitialAd, only_image_mInterstitialAd;

    //AutoRegistration
    String deviceId, App_versionName;
    /**
     * Set when the user denies the phone-state request, so CheckPermiForReg stops asking on later
     * resumes; as an instance field it starts false again whenever the activity is recreated.
     */
    boolean isPermiDenied = false;

    //Alarm
    AlarmManager am;
    /**
     * Declared for alarm scheduling but never assigned or read in this class.
     */
    PendingIntent pi;

    boolean isFirst_charge = true;
    int lastLevel = 0;
    long starttime = 0, change_time = 0, get_time = 0;
    /**
     * Last computed remaining charge time, split into hours and minutes; these fields keep the
     * previous broadcast's values when no per-level average is stored.
     */
    int real_hour = 0, real_minut = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts the push-notification library so that messages arriving while the app is open
        // appear as system notifications, and unsubscribes the device when notifications are
        // disabled.
        super.onCreate(savedInstanceState);
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification).unsubscribeWhenNotificationsAreDisabled(true).init();
        setContentView(R.layout.activity_home);
        db = new TinyDB(this);
        instance = this;
        // Seeds defaults on first run: 5 and 98 percent as the low and high thresholds, and alarm
        // volume 10 when the stored value is -1, which is treated as unset.
        if (db.getString("set_percentage_min").contentEquals("")) {
            db.putString("set_percentage_min", "5");
        }
        if (db.getString("set_percentage_max").contentEquals("")) {
            db.putString("set_percentage_max", "98");
        }
        if (db.getInt("alarm_volume") == -1) {
            db.putInt("alarm_volume", 10);
        }
        arc_progress = (ArcProgress) findViewById(R.id.arc_progress);

        tv_temperatur = (TextView) findViewById(R.id.tv_temperatur);
        tv_voltage = (TextView) findViewById(R.id.tv_voltage);
        tv_helth = (TextView) findViewById(R.id.tv_helth);
        iv_on_off = (ImageView) findViewById(R.id.iv_on_off);
        ll_details = (LinearLayout) findViewById(R.id.ll_details);
        iv_settingg = (ImageView) findViewById(R.id.iv_settingg);
        iv_share_ = (ImageView) findViewById(R.id.iv_share_);
        iv_support_ = (ImageView) findViewById(R.id.iv_support_);
        iv_toggle_alarm = (ImageView) findViewById(R.id.iv_toggle_alarm);
        iv_toggle_theft = (ImageView) findViewById(R.id.iv_toggle_theft);
        tv_remaning_time = (TextView) findViewById(R.id.tv_remaning_time);

        // Full ScreenAD
        FullScreenAdLoad();
        only_image_FullScreenAdLoad();
        boolean fromALert = getIntent().getBooleanExtra("AlertStop", false);
        if (fromALert) {
            StartFullScreenAd();
        }
        // FullB_alarm arrives from the Start action of the alarm-off notification; it turns the
        // alarm on, swaps that notification for the ON version (only if charging is stored) and
        // refreshes the toggle icons.
        boolean FullB_alarm = getIntent().getBooleanExtra("FullB_alarm", false);
        if (FullB_alarm) {
            db.putBoolean("IsAlarm", true);
            Change_FullBatterystart_Notification(1);
            SetToggles();
        }
        // The suggestion dialog is opened from an intent extra only while the charging alarm is
        // off, so the user sees the alarm states before enabling one.
        boolean open_suggession = getIntent().getBooleanExtra("open_suggession", false);
        if (open_suggession&&!db.getBoolean("IsAlarm",false)) {
            DialogSuggestion();
        }

        //AppTutorial Dialog
        if(!db.getBoolean("IsFirstTimeAppOpen",false)){
            DialogAppTutorial();
            db.putBoolean("IsFirstTimeAppOpen",true);
        }


        //AdModBanner
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is shown only after it loads and only when isBuy is not set; a failed load
        // hides it so no empty space remains.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (db.getBoolean("isBuy", false)) {
                    mAdView.setVisibility(View.GONE);
                } else {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                mAdView.setVisibility(View.GONE);
            }
        });

        ll_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, BatteryInfo.class));
            }
        });
        iv_settingg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Setting.class));
            }
        });
        // Shares a text link built from this app's package name, with the app name as subject,
        // through the system chooser.
        iv_share_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });
        iv_support_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Home.this, Supports.class));
            }
        });
        // The alarm flag can only flip while the receiver last stored a charging state; each flip
        // also replaces the status notification with the matching ON or off version. An
        // interstitial attempt follows every tap, whether or not the flag changed.
        iv_toggle_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.getBoolean("Is_battery_charge", false)) {
                    if (db.getBoolean("IsAlarm", false)) {
                        db.putBoolean("IsAlarm", false);
                        iv_toggle_alarm.setImageResource(R.drawable.alarm_clock_disable);
                        Change_FullBatterystart_Notification(0);
                    } else {
                        db.putBoolean("IsAlarm", true);
                        iv_toggle_alarm.setImageResource(R.drawable.alarm_clock);
                        Change_FullBatterystart_Notification(1);
                    }
                } else {
                    if (db.getBoolean("IsAlarm", false)) {
                        Snackbar.make(iv_toggle_alarm, "you have to plug your phone to deactivate full charging alarm", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(iv_toggle_alarm, "you have to plug your phone to activate full charging alarm", Snackbar.LENGTH_LONG).show();
                    }
                }
                StartFullScreenAd();
            }
        });
        // While charging, an armed alarm needs the stored password to disarm; arming needs a
        // password to be set first, and once one exists arming happens with no prompt. Unplugged
        // taps only explain why nothing changed.
        iv_toggle_theft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (db.getBoolean("Is_battery_charge", false)) {
                    if (db.getBoolean("Is_theft_alarm", false)) {
                        dialogPassword("remove");
                    } else {
                        if (db.getString("theft_password").contentEquals("")) {
                            dialogPassword("set");
                        } else {
                            iv_toggle_theft.setImageResource(R.drawable.theft_alarm);
                            db.putBoolean("Is_theft_alarm", true);
                        }
                    }
                } else {
                    if (db.getBoolean("Is_theft_alarm", false)) {
                        Snackbar.make(iv_toggle_theft, "you have to plug your phone to deactivate theft alarm", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(iv_toggle_theft, "you have to plug your phone to activate theft alarm", Snackbar.LENGTH_LONG).show();
                    }
                }
                StartFullScreenAd();
            }
        });
    }


    /**
     * Package-private static copy of the last level the receiver read; it is 0 until the first
     * broadcast arrives.
     */
    static int batrylevel;
    /**
     * Receives ACTION_BATTERY_CHANGED while registered between onResume and onPause, updates every
     * battery view from the intent extras, and stores Is_battery_charge for the toggle handlers.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isCharging = false;
            // The raw EXTRA_LEVEL value is used directly as a percentage for the gauge and for the
            // remaining-time math; a missing extra reads as 0.
            batrylevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery still counts as charging, so a phone left plugged in at 100 percent
            // keeps the charging state and its alarms.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                isCharging = true;
            }

            arc_progress.setProgress(batrylevel);
            if (isCharging == true) {
                db.putBoolean("Is_battery_charge", true);
                //charging logo change
                iv_on_off.setImageResource(R.drawable.ic_battery_on);
                arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.battery_charge_in));

                // Autostart only arms theft protection here; it never disarms it, so protection
                // armed with the toggle survives later battery updates.
                if (db.getBoolean("Is_autostart_theft_alarm", false)) {
                    db.putBoolean("Is_theft_alarm", true);
                }
                // Autostart of the charging alarm re-arms it on every charging broadcast, so an
                // alarm turned off with the toggle is switched back on by the next update.
                if (db.getBoolean("Is_autostart_charging_alarm", false)) {
                    db.putBoolean("IsAlarm", true);
                    SetToggles();
                }
                // Remaning time
                if (db.getLong("Average_per_level_Time") != 0) {
                    int rema_per_charg = 100 - batrylevel;
                    long remaining_time = db.getLong("Average_per_level_Time") * rema_per_charg;
                    real_hour = (int) remaining_time / 60;
                    real_minut = (int) remaining_time % 60;
                }
                // At 100 percent the estimate is cleared, so the label becomes empty instead of
                // showing a leftover time.
                if (batrylevel == 100) {
                    real_hour = 0;
                    real_minut = 0;
                }
                // Each case picks the shortest wording: zero total shows nothing, a zero hour
                // shows minutes only, and a zero minute shows the hour with "00 min".
                if (real_hour == 0 && real_minut == 0) {
                    tv_remaning_time.setText("");
                } else if (real_hour == 0) {
                    tv_remaning_time.setText(real_minut + " min Left ");
                } else if (real_minut == 0) {
                    tv_remaning_time.setText(real_hour + " hr 00 min Left ");
                } else if (real_hour != 0 && real_minut != 0) {
                    tv_remaning_time.setText(real_hour + " hr " + real_minut + " min Left ");
                }
                Log.e("Per Level Timeing", ":" + get_time / 60000 + " min");
                Log.e("Remaning Time", ":" + real_hour + "Hr  " + real_minut + "Min  ");

            } else {
                db.putBoolean("Is_battery_charge", false);
                //free logo change
                iv_on_off.setImageResource(R.drawable.ic_battery_off);

                // Unplugged, the arc color follows four level bands: 1–14, 15–39, 40–79 and
                // 80–100. A level of 0 matches no band, so the previous color stays.
                if (batrylevel > 0 && batrylevel <= 14) {
                    arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.battery_charge_0_14));
                } else if (batrylevel >= 15 && batrylevel <= 39) {
                    arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.battery_charge_15_39));
                } else if (batrylevel >= 40 && batrylevel <= 79) {
                    arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.battery_charge_40_79));
                } else if (batrylevel >= 80 && batrylevel <= 100) {
                    arc_progress.setFinishedStrokeColor(getResources().getColor(R.color.battery_charge_80_100));
                }

                // Unplugging always turns the full-charge alarm off and refreshes the icons; the
                // theft flag is left untouched.
                db.putBoolean("IsAlarm", false);
                SetToggles();
                isFirst_charge = true;
                tv_remaning_time.setText("");
            }
            //Helth chaeck
            int helth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

            if (helth == BatteryManager.BATTERY_HEALTH_COLD) {
                tv_helth.setText("Cold");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_DEAD) {
                tv_helth.setText("Dead");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_GOOD) {
                tv_helth.setText("Good");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                tv_helth.setText("Over Heat");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                tv_helth.setText("Over Voltage");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                tv_helth.setText("Unknown");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                tv_helth.setText("Unspecified failure");
            }
            //Temperatur
            float BatteryTemp = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;
            // An empty unit setting counts as Celsius; any unit other than "", "c" or "f" leaves
            // the temperature label unchanged.
            if (db.getString("temperature_unit").contentEquals("") || db.getString("temperature_unit").contentEquals("c")) {
                try {
                    tv_temperatur.setText(Double.parseDouble(new DecimalFormat("##.#").format(BatteryTemp)) + " °C");
                } catch (Exception e) {
                    tv_temperatur.setText(Double.parseDouble(new DecimalFormat("##").format(BatteryTemp)) + " °C");
                }
            } else if (db.getString("temperature_unit").contentEquals("f")) {
                try {
                    tv_temperatur.setText(Double.parseDouble(new DecimalFormat("##.#").format(c2f(BatteryTemp))) + "  ℉");
                } catch (Exception e) {
                    tv_temperatur.setText(Double.parseDouble(new DecimalFormat("##").format(c2f(BatteryTemp))) + "  ℉");
                }
            }
            // EXTRA_VOLTAGE is in millivolts. Example: 4123 × 0.001 gives 4.123, formatted with
            // "#.#" to 4.1; on a parse failure the unrounded product is shown instead.
            int volageValue = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float fullVoltage = (float) (volageValue * 0.001);
            try {
                DecimalFormat decimalformat = new DecimalFormat("#.#");
                Double decimalVoltage = Double.parseDouble(decimalformat.format(fullVoltage));
                tv_voltage.setText(decimalVoltage + "");
            } catch (Exception e) {
                tv_voltage.setText((volageValue * 0.001) + "");
            }

        }
    };

    /**
     * Posts the full-charge alarm status notification, but only while the stored state says
     * charging. Type 1 shows the ON message with the configured upper percentage; type 0 shows an
     * off message with a Start action. Any other type does nothing.
     */
    public void Change_FullBatterystart_Notification(int type) {
        if (db.getBoolean("Is_battery_charge", false)) {
            if (type == 1) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(this)
                            .setContentText("full battery alarm  ON")
                            .setContentTitle("Play Alarm on " + db.getString("set_percentage_max") + " %")
                            .setSmallIcon(R.drawable.ic_battery_app_notif)
                            .setAutoCancel(true)
                            .build();
                }
                // FLAG_NO_CLEAR keeps the notification from being removed by a clear-all. Both
                // types use the same id, so each post replaces the other.
                notification.flags |= Notification.FLAG_NO_CLEAR;
                notificationManager.notify(Constant.ALERT_DIALOG_NOTIFI, notification);
            } else if (type == 0) {
                NotificationManager notificationManager = (NotificationManager)
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // The Start action reopens Home with FullB_alarm set, clearing activities above
                // it, which makes onCreate turn the alarm on.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        new Intent(this, Home.class).putExtra("FullB_alarm",true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), 0);
                Notification notification = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    notification = new Notification.Builder(this)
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
        }
    }

    /**
     * Shows the non-cancelable first-run tutorial with a transparent window and the dialog
     * animation; its OK button dismisses it and, on the device brands checked, chains to the
     * background-restriction dialog.
     */
    private void DialogAppTutorial() {
        AlertDialog.Builder ab = new AlertDialog.Builder(Home.this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialogview_app_tutorial, null);
        ab.setView(dialogView);
        final RelativeLayout ll_tuto = (RelativeLayout) dialogView.findViewById(R.id.ll_tuto);
        final TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);


        Constant.LightFonts(this, ll_tuto);

        final AlertDialog a = ab.create();
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        a.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        a.show();
        a.setCancelable(false);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
                // The follow-up autostart dialog is shown only for the brands that
                // ForBackGroundServiceKillerDevice handles, compared case-insensitively.
                if (Build.BRAND.equalsIgnoreCase("xiaomi")|| Build.BRAND.equalsIgnoreCase("Letv")|| Build.BRAND.equalsIgnoreCase("Honor")
                        || Build.BRAND.equalsIgnoreCase("oppo")|| Build.BRAND.equalsIgnoreCase("vivo")){
                    ForBackGroundServiceKillerDevice();
                }
            }
        });
    }

    /**
     * Explains background limits for the same brands checked in DialogAppTutorial. Its OK button
     * dismisses the dialog and opens that brand's autostart or protected-apps settings screen
     * through an explicit component name.
     */
    private void ForBackGroundServiceKillerDevice() {
        AlertDialog.Builder ab = new AlertDialog.Builder(Home.this);

        View dialogView = getLayoutInflater().inflate(R.layout.dialogview_for_background_service_killer, null);
        ab.setView(dialogView);
        final RelativeLayout ll_tuto = (RelativeLayout) dialogView.findViewById(R.id.ll_tuto);
        final TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);


        Constant.LightFonts(this, ll_tuto);

        final AlertDialog a = ab.create();
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        a.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        a.show();
        a.setCancelable(false);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
                if (Build.BRAND.equalsIgnoreCase("xiaomi")){
                    //settings for xiami
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                    startActivity(intent);
                }else if (Build.BRAND.equalsIgnoreCase("Letv")){
                    //settings for letv
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
                    startActivity(intent);
                }
                else if (Build.BRAND.equalsIgnoreCase("Honor")){
                    //settings for Honor
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
                    startActivity(intent);
                }
                else if (Build.BRAND.equalsIgnoreCase("oppo")){
                    //settings for oppo
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
                    startActivity(intent);
                }
                else if (Build.BRAND.equalsIgnoreCase("vivo")){
                    //settings for vivo
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 102 is the request code used in CheckPermiForReg. After a denial this screen does not
            // ask again.
            case 102:
                // An empty result array, which occurs when the request is interrupted, counts as a
                // denial here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Permi granted
                    DeviceDetail();
                } else {
                    isPermiDenied = true;
                }
                break;

        }
    }

    /**
     * Reads the device id for registration. If the lookup throws, a fixed identifier string is
     * used so that AutoRegis still receives a non-empty id.
     */
    private void DeviceDetail() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            deviceId = "ThisIsForDEviceNotGetDEviceId";
            Log.e("", "" + e.toString());
        }
        // The version sent to the server is a fixed string here, not read from the package info.
        App_versionName = "2.7";
        AutoRegis();
    }

    /**
     * Reports true only when an active network exists and is connected; with no active network the
     * result is false.
     */
    protected boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Registration starts only when online, with a non-empty id and version, with a stored
     * device_token, and while IsUserRegister is false. Once the server confirms, later resumes
     * skip it.
     */
    public void AutoRegis() {
        if (isOnline()) {
            if (deviceId != null && !deviceId.contentEquals("") && !App_versionName.contentEquals("") && !db.getString("device_token").contentEquals("") && db.getBoolean("IsUserRegister", false) == false) {
                new AsyAutoRegister(deviceId, db.getString("device_token"), App_versionName).execute();
            }
        }
    }

    /**
     * Shows the current ON/OFF state of both alarms in a non-cancelable dialog closed by its
     * single button.
     */
    public void DialogSuggestion() {
        final AlertDialog.Builder ab = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialogview_suggetion, null);
        ab.setView(dialogView);
        final LinearLayout ll_sugg = (LinearLayout) dialogView.findViewById(R.id.ll_sugg);
        final TextView tv_lets_go = (TextView) dialogView.findViewById(R.id.tv_lets_go);
        final TextView tv_c_alarm = (TextView) dialogView.findViewById(R.id.tv_c_alarm);
        final TextView tv_th_alarm = (TextView) dialogView.findViewById(R.id.tv_th_alarm);

        Constant.LightFonts(this, ll_sugg);
        if (db.getBoolean("Is_theft_alarm", false)) {
            tv_th_alarm.setText("ON");
        } else {
            tv_th_alarm.setText("OFF");
        }
        if (db.getBoolean("IsAlarm", false)) {
            tv_c_alarm.setText("ON");
        } else {
            tv_c_alarm.setText("OFF");
        }
        // Cancelable is set on the builder before create(), so the created dialog ignores back
        // presses and outside taps.
        ab.setCancelable(false);
        final AlertDialog a = ab.create();
        a.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        a.show();
        tv_lets_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
            }
        });
    }

    /**
     * Shared password dialog: "set" shows the confirm field and stores a new password, and
     * "remove" checks the stored one. Both arm or disarm the theft alarm and update its icon on
     * success.
     */
    private void dialogPassword(final String type) {
        AlertDialog.Builder ab = new AlertDialog.Builder(Home.this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialogview_password, null);
        ab.setView(dialogView);
        final LinearLayout ll_main = (LinearLayout) dialogView.findViewById(R.id.ll_main);
        final EditText et_pass = (EditText) dialogView.findViewById(R.id.et_pass);
        final EditText et_confirm_pass = (EditText) dialogView.findViewById(R.id.et_confirm_pass);
        final TextView tv_submit = (TextView) dialogView.findViewById(R.id.tv_submit);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tv_title_password = (TextView) dialogView.findViewById(R.id.tv_title_password);

        Constant.LightFonts(this, ll_main);
        if (type.contentEquals("set")) {
            tv_title_password.setText("Set Password");
            et_confirm_pass.setVisibility(View.VISIBLE);
        } else if (type.contentEquals("remove")) {
            tv_title_password.setText("Enter Password");
            et_confirm_pass.setVisibility(View.GONE);
        }

        final AlertDialog a = ab.create();
        a.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        a.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        a.show();
        a.setCancelable(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.dismiss();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input, then a length other than exactly four
                // characters, then the type-specific match. A failed check keeps the dialog open.
                if (et_pass.getText().toString().contentEquals("")) {
                    Snackbar.make(tv_title_password, "password empty", Snackbar.LENGTH_LONG).show();
                } else if (et_pass.getText().toString().length() != 4) {
                    Snackbar.make(tv_title_password, "Please enter any 4 digit password", Snackbar.LENGTH_LONG).show();
                } else if (type.contentEquals("set")) {
                    if (et_pass.getText().toString().contentEquals(et_confirm_pass.getText().toString())) {
                        db.putString("theft_password", et_pass.getText().toString());
                        iv_toggle_theft.setImageResource(R.drawable.theft_alarm);
                        db.putBoolean("Is_theft_alarm", true);
                        a.dismiss();
                    } else {
                        Toast.makeText(Home.this, "password mismatch", Toast.LENGTH_SHORT).show();
                    }
                } else if (type.contentEquals("remove")) {
                    if (et_pass.getText().toString().contentEquals(db.getString("theft_password"))) {
                        iv_toggle_theft.setImageResource(R.drawable.theft_alarm_disable);
                        db.putBoolean("Is_theft_alarm", false);
                        a.dismiss();
                    } else {
                        Toast.makeText(Home.this, "password incorrect", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        SetToggles();
        try {
            registerReceiver(batteryInfoReceiver, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {

        }
        CheckPermiForReg();
    }

    /**
     * Asks for the phone-state permission under request code 102 unless it was denied earlier in
     * this activity instance; if it is already granted, registration proceeds at once.
     */
    private void CheckPermiForReg() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (!isPermiDenied) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 102);
            }
        }else {
            //permi granted
            DeviceDetail();
        }
    }

    /**
     * Syncs both toggle icons with the stored IsAlarm and Is_theft_alarm flags. Callers invoke it
     * after any code path that changes these flags outside a toggle tap.
     */
    private void SetToggles() {
        if (db.getBoolean("IsAlarm", false)) {
            iv_toggle_alarm.setImageResource(R.drawable.alarm_clock);
        } else {
            iv_toggle_alarm.setImageResource(R.drawable.alarm_clock_disable);
        }
        if (db.getBoolean("Is_theft_alarm", false)) {
            iv_toggle_theft.setImageResource(R.drawable.theft_alarm);
        } else {
            iv_toggle_theft.setImageResource(R.drawable.theft_alarm_disable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(batteryInfoReceiver);
    }

    /**
     * Celsius to Fahrenheit: for example, 30 gives 9 × 30 / 5 + 32 = 86.
     */
    private double c2f(double c) {
        return (9 * c / 5) + 32;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older Home, destroyed after a newer one was created, from
        // clearing the newer instance.
        if (instance == this) instance = null;
    }

    ///////////////////FULL AD////////////////
    private void FullScreenAdLoad() {
        // Creates the main interstitial and starts its first load; after each close the listener
        // loads a fresh ad so the next call has one ready.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullScreenAd_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Re-runs StartFullScreenAd after 100 ms on the calling thread's looper.
     */
    private void retryFullScreenAd() {
        android.os.Handler handler = new android.os.Handler();
        Runnable my_runnable = new Runnable() {
            public void run() {
                StartFullScreenAd();
            }
        };
        handler.postDelayed(my_runnable, 100);
    }

    /**
     * Shows the main interstitial when it is loaded and the user has not bought ad removal. If it
     * is not yet loaded, it reschedules itself every 100 ms until the ad reports loaded.
     */
    public void StartFullScreenAd() {
        if (mInterstitialAd.isLoaded()) {
            if (!db.getBoolean("isBuy", false)) {
                mInterstitialAd.show();
            }

        } else {
            retryFullScreenAd();
        }
    }

    private void only_image_FullScreenAdLoad() {
        // Same load-and-reload cycle as FullScreenAdLoad, for the second interstitial with its own
        // ad unit id.
        only_image_mInterstitialAd = new InterstitialAd(this);
        only_image_mInterstitialAd.setAdUnitId(getResources().getString(R.string.only_image_fullScreenAd_id));
        only_image_mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                only_image_requestNewInterstitial();
            }
        });
        only_image_requestNewInterstitial();
    }

    private void only_image_requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        only_image_mInterstitialAd.loadAd(adRequest);
    }

    private void only_image_retryFullScreenAd() {
        android.os.Handler handler = new android.os.Handler();
        Runnable my_runnable = new Runnable() {
            public void run() {
                only_image_StartFullScreenAd();
            }
        };
        handler.postDelayed(my_runnable, 100);
    }

    /**
     * Same show-or-retry logic as StartFullScreenAd, applied to the second interstitial.
     */
    public void only_image_StartFullScreenAd() {
        if (only_image_mInterstitialAd.isLoaded()) {
            if (!db.getBoolean("isBuy", false)) {
                only_image_mInterstitialAd.show();
            }

        } else {
            only_image_retryFullScreenAd();
        }
    }

    /**
     * Background registration task: it posts the device id, push token and version, and on the UI
     * thread it records success in IsUserRegister.
     */
    class AsyAutoRegister extends AsyncTask<String, String, String> {
        JSONObject job;
        String udid, tokn, vers;
        JSON_Parser jsonparser = new JSON_Parser();

        public AsyAutoRegister(String udid, String tokn, String vers) {
            this.udid = udid;
            this.tokn = tokn;
            this.vers = vers;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // The request body is built by string concatenation, with name, email and mobile sent
            // as empty strings.
            String data = "{"
                    + "\"name\":" + "\"" + "" + "\"" + ","
                    + "\"email\":" + "\"" + "" + "\"" + ","
                    + "\"mobile\":" + "\"" + "" + "\"" + ","
                    + "\"udid\":" + "\"" + udid + "\"" + ","
                    + "\"token\":" + "\"" + tokn + "\"" + ","
                    + "\"version\":" + "\"" + vers + "\""
                    + "}";
            Log.e("AutoRegister..", ":Request::" + data);
            // The HTTP call runs on the background thread and leaves its result in job for
            // onPostExecute to read.
            job = jsonparser.makeHTTPPOST(Constant.AutoRegister, "POST", data);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("AutoRegister", ":response::" + job.toString());
            try {
                // A status of "1" marks the user registered, which stops AutoRegis from sending
                // again; any other status shows the server's Message. A missing key only logs the
                // JSONException.
                if (job.getString("status").contentEquals("1")) {
                    Toast.makeText(Home.this, "You are Registered now", Toast.LENGTH_SHORT).show();
                    db.putBoolean("IsUserRegister", true);
                } else {
                    Toast.makeText(Home.this, "" + job.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                Log.e("", "" + e1.toString());
            }

        }

    }
}
