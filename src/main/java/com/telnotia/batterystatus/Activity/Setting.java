/*
 * Settings screen for the battery app: onCreate reads each stored preference through TinyDB into
 * the switches, seek bars and spinner, then attaches listeners that write every later change back
 * under the same string keys. Choosing a full-battery ringtone runs through CheckPermission,
 * onRequestPermissionsResult, ChooseRingDialog, the system audio picker and finally
 * onActivityResult, which copies the picked file into a fixed folder and stores its path. Removing
 * ads runs through the IabHelper built in onResume, the purchase flow started from tv_remove_ad,
 * and mPurchaseFinishedListener, which sets "isBuy". That flag hides the banner and stops the
 * interstitial from showing.
 */
package com.telnotia.batterystatus.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.ExternalStorageFilePath;
import com.telnotia.batterystatus.Utils.TinyDB;
import com.telnotia.batterystatus.utilBill.IabHelper;
import com.telnotia.batterystatus.utilBill.IabResult;
import com.telnotia.batterystatus.utilBill.Purchase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Setting extends Activity {
    ImageView iv_back, iv_option_menu;
    LinearLayout ll_btr_setting, ll_autoset_theft_;
    SwitchCompat switch_night, switch_vib, switch_start_automat, switch_autostart_charging_alarm,
            switch_autostart_theft_alarm;
    /**
     * Its text is parsed with Integer.parseInt and stored as "alarm_volume", so it must only ever
     * hold a whole number.
     */
    public static TextView tv_d_vol;
    SeekBar seekBar_vol, seekBar_min, seekBar_max;
    TextView tv_low_b_ring, tv_full_b_ring, tv_song_name, tv_remove_ad, tv_perc_min, tv_perc_max;
    RelativeLayout rl_full_b_ring;
    /**
     * Preview of the default ring, created in onCreate and played when the default choice is
     * tapped; released in onDestroy, so it must not be used after that.
     */
    MediaPlayer my_player;
    TinyDB db;
    /**
     * Request code for the audio picker. It has to differ from RC_REQUEST and from the permission
     * code 111, because onActivityResult tells the results apart by this value.
     */
    int REQUESRT_CODE=101;
    /**
     * Label that is shown and stored as the ring name whenever no custom ringtone is in use.
     */
    String defualt = "default";
    private AdView mAdView;
    AppCompatSpinner spinner_unit;

    //payment code
    IabHelper mHelper;
    /**
     * Product id for the ad-removal purchase, passed to launchPurchaseFlow and compared with
     * purchase.getSku() when the purchase finishes.
     */
    String SKU = "com.removead.bca";
    /**
     * Request code for the purchase flow; mHelper.handleActivityResult recognises its own result
     * by it.
     */
    int RC_REQUEST = 10001;
    /**
     * Passed to enableDebugLogging, with the log tag "Purchase".
     */
    boolean isDebugPurchase = true;
    /**
     * Handed to the IabHelper constructor in onResume.
     */
    String base64EncodedPublicKey =
            "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Created by FullScreenAdLoad and shown by StartFullScreenAd.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // db is created before anything else because every restore step below reads from it.
        db = new TinyDB(this);
        setContentView(R.layout.activity_setting);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_option_menu = (ImageView) findViewById(R.id.iv_option_menu);
        ll_btr_setting = (LinearLayout) findViewById(R.id.ll_btr_setting);
        ll_autoset_theft_ = (LinearLayout) findViewById(R.id.ll_autoset_theft_);
        switch_night = (SwitchCompat) findViewById(R.id.switch_night);
        switch_vib = (SwitchCompat) findViewById(R.id.switch_vib);
        switch_start_automat = (SwitchCompat) findViewById(R.id.switch_start_automat);
        switch_autostart_charging_alarm = (SwitchCompat) findViewById(R.id.switch_autostart_charging_alarm);
        switch_autostart_theft_alarm = (SwitchCompat) findViewById(R.id.switch_autostart_theft_alarm);
        tv_d_vol = (TextView) findViewById(R.id.tv_d_vol);
        seekBar_vol = (SeekBar) findViewById(R.id.seekBar_vol);
        tv_low_b_ring = (TextView) findViewById(R.id.tv_low_b_ring);
        tv_full_b_ring = (TextView) findViewById(R.id.tv_full_b_ring);
        rl_full_b_ring = (RelativeLayout) findViewById(R.id.rl_full_b_ring);
        tv_song_name = (TextView) findViewById(R.id.tv_song_name);
        tv_remove_ad = (TextView) findViewById(R.id.tv_remove_ad);
        seekBar_min = (SeekBar) findViewById(R.id.seekBar_min);
        seekBar_max = (SeekBar) findViewById(R.id.seekBar_max);
        tv_perc_min = (TextView) findViewById(R.id.tv_perc_min);
        tv_perc_max = (TextView) findViewById(R.id.tv_perc_max);

        spinner_unit = (AppCompatSpinner) findViewById(R.id.spinner_unit);
        // The interstitial starts loading here, so one may already be ready when the
        // charging-alarm switch asks to show it.
        FullScreenAdLoad();

        Constant.LightFonts(Setting.this, ll_btr_setting);
        my_player = MediaPlayer.create(Setting.this, R.raw.ring_one);

        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // A banner that loads is hidden if the ad-removal pack was bought, and a banner that fails
        // is hidden so it leaves no empty space. Because "isBuy" is read on every load, a purchase
        // made during this session takes effect at the next load.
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
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mAdView.setVisibility(View.GONE);
            }
        });

        // An empty stored name counts as no custom ring, so the default label is shown.
        if (db.getString("full_battery_ring_name").contentEquals("")) {
            tv_song_name.setText(defualt);
        } else {
            tv_song_name.setText(db.getString("full_battery_ring_name"));
        }
        // The stored minimum is a numeric string. When it is empty, 5 is used and also saved, so
        // other code reading the key finds a value on first run.
        if (!db.getString("set_percentage_min").contentEquals("")) {
            seekBar_min.setProgress(Integer.parseInt(db.getString("set_percentage_min")));
        } else {
            seekBar_min.setProgress(5);
            db.putString("set_percentage_min", "5");
        }
        // Same as the minimum, with 98 as the first-run value.
        if (!db.getString("set_percentage_max").contentEquals("")) {

            seekBar_max.setProgress(Integer.parseInt(db.getString("set_percentage_max")));
        } else {

            seekBar_max.setProgress(98);
            db.putString("set_percentage_max", "98");
        }

        // All switch states are restored before their listeners are attached further down, so
        // restoring does not write to db or call Home.
        if (db.getBoolean("Is_autostart_charging_alarm", false)) {
            switch_autostart_charging_alarm.setChecked(true);
        } else {
            switch_autostart_charging_alarm.setChecked(false);
        }
        if (db.getBoolean("Is_autostart_theft_alarm", false)) {
            switch_autostart_theft_alarm.setChecked(true);
        } else {
            switch_autostart_theft_alarm.setChecked(false);
        }
        // The theft autostart row appears only after a theft password has been stored.
        if (db.getString("theft_password").contentEquals("")) {
            ll_autoset_theft_.setVisibility(View.GONE);
        } else {
            ll_autoset_theft_.setVisibility(View.VISIBLE);
        }
        tv_perc_min.setText("" + seekBar_min.getProgress());
        tv_perc_max.setText("" + seekBar_max.getProgress());
        // An empty or "c" unit selects item 0 and "f" selects item 1; any other stored value
        // leaves the spinner at its layout default.
        if (db.getString("temperature_unit").contentEquals("") || db.getString("temperature_unit").contentEquals("c")) {
            spinner_unit.setSelection(0);
        } else if (db.getString("temperature_unit").contentEquals("f")) {
            spinner_unit.setSelection(1);
        }
        // The selected position maps back to the stored unit letter: 0 is "c" and 1 is "f".
        spinner_unit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    db.putString("temperature_unit", "c");
                } else if (position == 1) {
                    db.putString("temperature_unit", "f");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The low-battery threshold is capped at 20. Dragging to 35 shows 20, and on release the
        // bar snaps back to 20 and "20" is saved.
        seekBar_min.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last clamped value. It belongs to this listener only and starts at 0.
            int progress_lev = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 20) {
                    progress_lev = 20;

                } else {
                    progress_lev = progress;
                }
                tv_perc_min.setText("" + progress_lev);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_perc_min.setText("" + progress_lev);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the bar is set back to the clamped value, so the visible position
                // matches the saved threshold.
                if (progress_lev > 20) {
                    progress_lev = 20;
                }
                seekBar.setProgress(progress_lev);
                tv_perc_min.setText("" + progress_lev);
                db.putString("set_percentage_min", (String.valueOf(progress_lev)));
            }
        });
        // The full-battery threshold has a floor of 80. Dragging to 60 shows 80, and on release
        // the bar snaps to 80 and "80" is saved.
        seekBar_max.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress_lev = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < 80) {
                    progress_lev = 80;

                } else {
                    progress_lev = progress;
                }
                tv_perc_max.setText("" + progress_lev);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_perc_max.setText("" + progress_lev);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (progress_lev < 80) {
                    progress_lev = 80;
                }
                seekBar.setProgress(progress_lev);
                tv_perc_max.setText("" + progress_lev);
                db.putString("set_percentage_max", (String.valueOf(progress_lev)));
                // When the charging alarm is on, Home is called with 1, the same value the
                // charging-alarm switch passes when enabled. Home.instance has to be set by then.
                if (db.getBoolean("IsAlarm", false)) {
                    Home.instance.Change_FullBatterystart_Notification(1);
                }
            }
        });
        // A stored volume other than -1 replaces the layout's initial text. The text is then
        // written back, so on first run the layout's number becomes the stored volume, and it also
        // sets the bar.
        if (db.getInt("alarm_volume") != -1) {
            tv_d_vol.setText("" + db.getInt("alarm_volume"));
        }
        db.putInt("alarm_volume", Integer.parseInt(tv_d_vol.getText().toString()));
        seekBar_vol.setProgress(Integer.parseInt(tv_d_vol.getText().toString()));
        if (db.getBoolean("night_mode", false)) {
            switch_night.setChecked(true);
        } else {
            switch_night.setChecked(false);
        }
        if (db.getBoolean("vibrate_mode", false)) {
            switch_vib.setChecked(true);
        } else {
            switch_vib.setChecked(false);
        }
        if (db.getBoolean("plug_in_autostart", false)) {
            switch_start_automat.setChecked(true);
        } else {
            switch_start_automat.setChecked(false);
        }
        // A purchase already in progress throws IabAsyncInProgressException, which is only logged,
        // so a second tap does nothing. The result comes back through onActivityResult and then
        // mPurchaseFinishedListener.
        tv_remove_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mHelper.launchPurchaseFlow(Setting.this,
                            SKU, RC_REQUEST,
                            mPurchaseFinishedListener, "mypurchasetoken");

                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        });
        // Reads switch_night.isChecked() instead of the parameter; both hold the new state here.
        switch_night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_night.isChecked()) {
                    db.putBoolean("night_mode", true);
                    Snackbar.make(ll_btr_setting, "night mode is on", Snackbar.LENGTH_LONG).show();
                } else {
                    db.putBoolean("night_mode", false);
                    Snackbar.make(ll_btr_setting, "night mode is off", Snackbar.LENGTH_LONG).show();
                }

            }
        });
        switch_vib.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_vib.isChecked()) {
                    db.putBoolean("vibrate_mode", true);
                    Snackbar.make(ll_btr_setting, "vibrate mode is on", Snackbar.LENGTH_LONG).show();

                } else {
                    db.putBoolean("vibrate_mode", false);
                    Snackbar.make(ll_btr_setting, "vibrate mode is off", Snackbar.LENGTH_LONG).show();

                }
            }
        });

        // Only stores the flag; no message is shown.
        switch_start_automat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (switch_start_automat.isChecked()) {
                    db.putBoolean("plug_in_autostart", true);

                } else {
                    db.putBoolean("plug_in_autostart", false);


                }
            }
        });
        // Writes "IsAlarm" and "Is_autostart_charging_alarm" together, so the two always match
        // after a toggle. It then calls Home with 1 or 0, and enabling also asks for an
        // interstitial.
        switch_autostart_charging_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.putBoolean("IsAlarm", true);
                    db.putBoolean("Is_autostart_charging_alarm", true);
                    Home.instance.Change_FullBatterystart_Notification(1);
                    StartFullScreenAd();


                } else {
                    db.putBoolean("IsAlarm", false);
                    db.putBoolean("Is_autostart_charging_alarm", false);
                    Home.instance.Change_FullBatterystart_Notification(0);
                }
            }
        });

        // Keeps "Is_theft_alarm" and "Is_autostart_theft_alarm" equal on every toggle.
        switch_autostart_theft_alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    db.putBoolean("Is_theft_alarm", true);
                    db.putBoolean("Is_autostart_theft_alarm", true);

                } else {
                    db.putBoolean("Is_theft_alarm", false);
                    db.putBoolean("Is_autostart_theft_alarm", false);

                }

            }
        });
        // The label follows the bar while dragging, and the volume is saved only when the finger
        // is lifted.
        seekBar_vol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int prg_lvl = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prg_lvl = progress;
                tv_d_vol.setText("" + prg_lvl);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tv_d_vol.setText("" + seekBar.getProgress());

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tv_d_vol.setText("" + seekBar.getProgress());
                // Goes through the label text, so the saved value is exactly the number shown.
                db.putInt("alarm_volume", Integer.parseInt(tv_d_vol.getText().toString()));

            }
        });
        tv_low_b_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Tapping the full-battery ring row starts the permission check, which leads to the ring
        // choice dialog.
        rl_full_b_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckPermission();

            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Builds a fresh options popup on each tap, placed at the top right of the window, 30 px
        // in from the side and 100 px down.
        iv_option_menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final PopupWindow popup = new PopupWindow(Setting.this);
                View layout = inflater.inflate(R.layout.popup_option, null);
                popup.setContentView(layout);
                popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Outside-touchable and focusable together let a tap outside or the back key
                // dismiss the popup.
                popup.setOutsideTouchable(true);
                popup.setFocusable(true);
                LinearLayout layout1 = (LinearLayout) layout.findViewById(R.id.ll_main);
                TextView tv_rate_us = (TextView) layout.findViewById(R.id.tv_rate_us);
                TextView tv_share_app = (TextView) layout.findViewById(R.id.tv_share_app);
                TextView tv_tutorial = (TextView) layout.findViewById(R.id.tv_tutorial);
                popup.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 30, 100);
                tv_rate_us.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The store app's market link is tried first; ActivityNotFoundException
                        // switches to the web page. The popup is dismissed either way.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        // NO_HISTORY keeps the store page off this app's back stack; NEW_DOCUMENT
                        // with MULTIPLE_TASK opens it as a separate task.
                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        try {
                            startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            // no Play Store app installed, open the store page in a browser
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                        popup.dismiss();
                    }
                });
                tv_share_app.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Shares a plain-text store link, with the app name as subject, through a
                        // chooser so the user picks the target app.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        popup.dismiss();
                    }
                });
                tv_tutorial.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogAppTutorial();
                        popup.dismiss();
                    }
                });
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                    }
                });
            }
        });
    }

    /**
     * Tutorial dialog with a transparent window background, so the layout's own shape shows. It is
     * not cancelable, so only the OK button closes it.
     */
    private void DialogAppTutorial() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialogview_app_tutorial, null);
        builder.setView(dialogView);
        RelativeLayout ll_tuto = (RelativeLayout) dialogView.findViewById(R.id.ll_tuto);
        TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);
        Constant.LightFonts(this, ll_tuto);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
        dialog.setCancelable(false);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The billing helper sees every result first; if it takes the result, super is skipped. The
     * picker check below runs either way.
     */
    @Override
    protected void onActivityResult(int RequestCode, int ResultCode, Intent data) {
        if (!mHelper.handleActivityResult(RequestCode, ResultCode, data)) {
            super.onActivityResult(RequestCode, ResultCode, data);
        }
        // A null data means the picker was left without a choice, so nothing changes.
        if (RequestCode == REQUESRT_CODE && data != null) {

            // Destination folder under the external storage root. A mkdirs failure is only logged;
            // CopyAudioFile tries to create the folder again.
            File audioStorageDir = new File(Environment.getExternalStorageDirectory(), Constant.BatteryAlarmRingFolder);
            if (!audioStorageDir.exists()) {
                if (!audioStorageDir.mkdirs()) {
                    Log.e("App", "failed to create directory");
                }
            }
            try {
                String selected_path;

                // KitKat and older resolve the path through the MediaStore DATA column; newer
                // versions hand the URI to ExternalStorageFilePath.getPath.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    selected_path = _getRealPathFromURI(this, data.getData());
                } else {
                    selected_path = ExternalStorageFilePath.getPath(this, data.getData());
                }

                File audio = new File(selected_path);
                Log.e("selected rintone ", "file name ::" + audio.getName());
                // The picked file's own name is saved for display, while the copy always gets the
                // fixed name Constant.FullBatetryRing. A new pick therefore overwrites the
                // previous custom ring.
                db.putString("full_battery_ring_name", audio.getName());
                CopyAudioFile(selected_path, audioStorageDir.getAbsolutePath());
                // The stored path points at the copy in the app folder, not at the user's original
                // file.
                db.putString("audio_path_high", audioStorageDir.getAbsolutePath() + "/" + Constant.FullBatetryRing);
                tv_song_name.setText(db.getString("full_battery_ring_name"));

                Snackbar.make(ll_btr_setting,
                        "custom ringtone selected",
                        Snackbar.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in resolving the path or copying ends here, and the content URI
                // string is stored as the path instead of a copied file.
                db.putString("audio_path_high", data.getData().toString());
            }
        }
    }


    /**
     * Streams the input file into output/Constant.FullBatetryRing, creating the folder first if
     * needed. Errors are logged and rethrown, so onActivityResult's catch falls back to the URI.
     */
    private void CopyAudioFile(String input, String output) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            File dir = new File(output);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            in = new FileInputStream(input);
            out = new FileOutputStream(output + "/" + Constant.FullBatetryRing);
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of file, and only the bytes actually read are written. A
            // 2500-byte file goes out as 1024, 1024 and 452 bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;

            // write the output file (You have now copied the file)
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
            throw fnfe1;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            throw e;
        } finally {
            // Closes what a failed copy left open.
            if (in != null) in.close();
            if (out != null) out.close();
        }

    }

    /**
     * Without read-storage permission, a request goes out with code 111 and the dialog opens from
     * onRequestPermissionsResult. Otherwise the dialog opens right away.
     */
    private void CheckPermission() {
        if (ActivityCompat.checkSelfPermission(Setting.this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // permission is not granted, ask for it
            ActivityCompat.requestPermissions(
                    Setting.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    111);
        } else {
            //you can go ahead to use setting ringtone
            ChooseRingDialog();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 111:
                // An empty grantResults array, as when the request is interrupted, is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //you can go ahead to use SEtting ringtone dialog
                    ChooseRingDialog();

                } else {
                    Snackbar.make(ll_btr_setting, "Read external storage permission denied", Snackbar.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Ring choice dialog that can only be closed by one of its three buttons.
     */
    private void ChooseRingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialogview_choose_ring, null);
        builder.setView(dialogView);
        TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tv_default = (TextView) dialogView.findViewById(R.id.tv_default);
        TextView tv_storage = (TextView) dialogView.findViewById(R.id.tv_storage);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.show();
        dialog.setCancelable(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The default choice clears the custom path, plays the preview and resets the
                // stored name to the default label.
                db.putString("audio_path_high", "");
                my_player.start();
                Snackbar.make(ll_btr_setting, "default ringtone selected", Snackbar.LENGTH_LONG).show();
                db.putString("full_battery_ring_name", defualt);
                tv_song_name.setText(db.getString("full_battery_ring_name"));
                dialog.dismiss();
            }
        });
        tv_storage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any audio item can be picked; the result arrives in onActivityResult under
                // REQUESRT_CODE.
                Intent intent_upload = new Intent();
                intent_upload.setType("audio/*");
                intent_upload.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent_upload, REQUESRT_CODE);
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the preview player created in onCreate.
        my_player.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new helper is built on every resume and set up asynchronously; the setup outcome is
        // only logged. The click handler and onActivityResult use whichever helper was built last.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(isDebugPurchase, "Purchase");
        mHelper.startSetup(new IabHelper
                .OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult
                                                   result) {
                if (!result.isSuccess()) {
                    // There was a problem
                    Log.d("Purchase",
                            "In-app Billing setup failed: " +
                                    result);
                } else {
                    // Hooray, IAB is fully set up
                    Log.d("Purchase",
                            "In-app Billing is set up OK");
                }
            }
        });

    }

    /**
     * On failure, only the exact already-owned message marks the pack as bought; every other
     * failure returns without a change. On success, a matching SKU sets "isBuy", which hides the
     * banner on its next load and keeps StartFullScreenAd from showing.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper
            .OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result,
                                          Purchase purchase) {
            if (result.isFailure()) {
                if (result.getMessage().contentEquals("Unable to buy item (response: 7:Item Already Owned)")) {

                    db.putBoolean("isBuy", true);
                    Snackbar.make(ll_btr_setting, "Already purchased.", Snackbar.LENGTH_LONG).show();
                }
                return;
            } else if (purchase.getSku().equals(SKU)) {
                db.putBoolean("isBuy", true);
                Snackbar.make(ll_btr_setting, "success to buy ad remove pack.", Snackbar.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Reads the DATA column of the first row for the URI. A null cursor or an empty result throws,
     * which onActivityResult turns into the URI fallback.
     */
    private String _getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            // The cursor is closed after both a normal return and a thrown exception.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the interstitial with the unit id from resources; after each close it loads the next
     * one, so a fresh ad is on the way.
     */
    private void FullScreenAdLoad() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.fullScreenAd_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // load the next ad once this one is closed
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Builds a request with a test device entry and starts loading into mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Posts StartFullScreenAd 100 ms later on a Handler tied to the calling thread's looper.
     */
    private void retryFullScreenAd() {
        // retry showing the interstitial shortly
        Handler handler = new Handler();
        Runnable my_runnable = new Runnable() {
            public void run() {
                StartFullScreenAd();

            }
        };
        handler.postDelayed(my_runnable, 100);
    }

    /**
     * A loaded ad is shown only if the pack was not bought. An ad that is not loaded yet is
     * retried through retryFullScreenAd, so the pair keeps checking every 100 ms until the ad
     * reports it has loaded.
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
}
