/*
 * Shows the device battery's technology, health, temperature and voltage, refreshed from the
 * system's battery-changed broadcast, with an ad banner that hides when the stored "isBuy" flag is
 * set or the ad fails to load. onCreate binds the views and the TinyDB store before it registers
 * the receiver, because onReceive writes into those views and reads the temperature unit from the
 * store. The receiver stays registered from onCreate until onDestroy, so the screen updates each
 * time the battery state changes while the activity exists.
 */
package com.telnotia.batterystatus.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.TinyDB;

import java.text.DecimalFormat;

public class BatteryInfo extends Activity {
    ImageView iv_back;
    LinearLayout ll_btr_info;
    private AdView mAdView;
    LinearLayout ll_techno;
    TextView tv_brt_technlogy,tv_brt_health,tv_brt_temperature,tv_brt_voltage;

    TinyDB db;
    /**
     * Handles each battery-changed broadcast; each section updates its own view on its own, so a
     * missing technology string hides only the technology row and still lets health, temperature
     * and voltage update.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                ll_techno.setVisibility(View.VISIBLE);
                // A null technology makes contentEquals throw, and the catch below turns that into
                // hiding the whole technology row; an empty string instead shows "Unknown".
                String technology = intent.getExtras().getString("technology");

                if (technology.contentEquals("")){
                    tv_brt_technlogy.setText("Unknown");
                } else {
                    tv_brt_technlogy.setText( technology);
                }
            } catch (Exception e) {
                ll_techno.setVisibility(View.GONE);
            }
            // The default 0 matches no BATTERY_HEALTH_* code, so the previous text stays.
            int helth = intent.getIntExtra("health", 0);

            if (helth == BatteryManager.BATTERY_HEALTH_COLD){
                tv_brt_health.setText("Cold");

            }
            if (helth == BatteryManager.BATTERY_HEALTH_DEAD){
                tv_brt_health.setText("Dead");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_GOOD){
                tv_brt_health.setText("Good");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVERHEAT){
                tv_brt_health.setText("Over Heat");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
                tv_brt_health.setText("Over Voltage");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNKNOWN){
                tv_brt_health.setText("Unknown");
            }
            if (helth == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
                tv_brt_health.setText("Unspecified failure");
            }

            // The extra is in tenths of a degree Celsius, so 315 becomes 31.5.
            float BatteryTemp = ((float) intent.getIntExtra(
                    BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;

            // An unset unit (empty string) or "c" shows Celsius and "f" shows Fahrenheit; any
            // other stored value leaves the previous temperature text as it was.
            if (db.getString("temperature_unit").contentEquals("") || db.getString("temperature_unit").contentEquals("c")  ){
                try{
                    // Rounds to one decimal by formatting and then parsing back, e.g. 31.5 stays
                    // 31.5 °C; if the formatted text can't be parsed, the catch retries with a
                    // whole-number pattern.
                    tv_brt_temperature.setText(Double.parseDouble(new DecimalFormat("##.#").format(BatteryTemp)) + " \u00B0C");
                }catch (Exception e){
                    tv_brt_temperature.setText(Double.parseDouble(new DecimalFormat("##").format(BatteryTemp)) + " \u00B0C");
                }
            }

            else  if (db.getString("temperature_unit").contentEquals("f") ){
                try{
                    // For 31.5 °C, c2f gives 9*31.5/5+32 = 88.7, shown with the ℉ sign.
                    tv_brt_temperature.setText(Double.parseDouble(new DecimalFormat("##.#").format(c2f(BatteryTemp)))+"  \u2109"  );
                }catch (Exception e){
                    tv_brt_temperature.setText(Double.parseDouble(new DecimalFormat("##").format(c2f(BatteryTemp)))+"  \u2109"  );
                }
            }
            // The extra is in millivolts: 4123 becomes 4.123, which the "#.#" pattern rounds to
            // 4.1, shown as "4.1 Volt".
            int volageValue = intent.getIntExtra("voltage", 0);
            float fullVoltage = (float) (volageValue * 0.001);
            try {
                DecimalFormat decimalformat = new DecimalFormat("#.#");
                Double decimalVoltage = Double.valueOf(decimalformat
                        .format(fullVoltage));
                tv_brt_voltage.setText("" + decimalVoltage
                        + " Volt");
            } catch (Exception e1) {
                // If the rounded text can't be parsed back, the unrounded volt value is shown
                // instead.
                tv_brt_voltage.setText("" + (volageValue * 0.001)
                        + " Volt");
            }
        }
    };
    /**
     * Converts Celsius to Fahrenheit: 0 gives 32 and 100 gives 212.
     */
    private double c2f(double c) {
        return 9 * c / 5 + 32;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);
        db=new TinyDB(this);
        ll_btr_info=(LinearLayout) findViewById(R.id.ll_btr_info);
        ll_techno=(LinearLayout) findViewById(R.id.ll_techno);
        tv_brt_technlogy=(TextView) findViewById(R.id.tv_brt_technlogy);
        tv_brt_health=(TextView) findViewById(R.id.tv_brt_health);
        tv_brt_temperature=(TextView) findViewById(R.id.tv_brt_temperature);
        tv_brt_voltage=(TextView) findViewById(R.id.tv_brt_voltage);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // When the stored purchase flag is true the loaded banner stays hidden; otherwise
                // it is shown.
                if (db.getBoolean("isBuy",false))
                {
                    mAdView.setVisibility(View.GONE);
                }
                else
                {
                    mAdView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode);
                // A failed ad leaves no empty banner space in the layout.
                mAdView.setVisibility(View.GONE);

            }
        });
        Constant.LightFonts(this, ll_btr_info);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state at once
        // and fills the views without waiting for a change.
        try{
            registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver doesn't outlive the activity.
        unregisterReceiver(batteryInfoReceiver);
    }
}
