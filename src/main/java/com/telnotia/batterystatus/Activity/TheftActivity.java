/*
 * Runs a full-screen theft alarm that is opened when the charger is unplugged while the alarm is
 * armed. It plays an alarm sound at a stored volume, forces the music stream to maximum, shakes an
 * icon and vibrates once a second until the stored password is typed. A Handler-posted runnable
 * drives the repeating alarm, and removing it is the shared step of the password watcher,
 * FinishTheftActivty and onDestroy. The static instance lets the charging receiver end the alarm
 * from outside when power is reconnected. Both unlock paths return to Home with AlertStop set and
 * clear the stored Is_theft_alarm flag.
 */
package com.telnotia.batterystatus.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.Constant;
import com.telnotia.batterystatus.Utils.TinyDB;

public class TheftActivity extends Activity {

    TinyDB db;
    MediaPlayer mPlayer;
    LinearLayout ll_dlg_theft;
    EditText et_pass;
    ImageView iv_theft;
    Handler handler;
    Runnable my_runnable;

    /**
     * Points to the live screen so other components can call FinishTheftActivty; onDestroy clears
     * it only if it still refers to this object, so a newer screen's reference survives.
     */
    public static TheftActivity instance;

    private Vibrator vib;


    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theft);


        instance = this;


        db = new TinyDB(this);

        ll_dlg_theft = (LinearLayout) findViewById(R.id.ll_dlg_theft);
        et_pass = (EditText) findViewById(R.id.et_pass);

        iv_theft=(ImageView) findViewById(R.id.iv_theft);



        mAdView = (AdView) findViewById(R.id.adView);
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
                // A stored isBuy of true hides the ad even after a successful load; a failed load
                // always hides it.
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
        Constant.LightFonts(getApplicationContext(), ll_dlg_theft);

        mPlayer = MediaPlayer.create(this, R.raw.theft_alarm);
        int maxVolume = 11;
        // Maps a stored level v below 11 to a logarithmic gain of 1 - ln(11 - v)/ln(11): v = 5
        // gives 1 - ln6/ln11 ≈ 1 - 0.747 = 0.253, v = 10 gives 1 and v = 0 gives 0.
        float log1 = (float) (Math.log(maxVolume - db.getInt("alarm_volume")) / Math.log(maxVolume));
        // A stored -1 leaves the player at its default gain, so the computed log1 is not applied
        // in that case.
        if (db.getInt("alarm_volume") != -1) {
            mPlayer.setVolume(1 - log1, 1 - log1);
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the device music stream to its maximum with flags 0, so no volume panel or sound
        // accompanies the change.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        handler = new Handler();
        // Shakes the icon, keeps the alarm sound playing and vibrates once a second
        my_runnable = new Runnable() {
            public void run() {

                iv_theft.startAnimation(AnimationUtils.loadAnimation(TheftActivity.this,
                        R.anim.shake));

                // Once the sound has finished, a later tick starts it again, so the alarm repeats
                // without the player looping.
                if (!mPlayer.isPlaying()) {
                    mPlayer.start();
                }
                vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(500);
                // Reposts itself every second until an unlock path or onDestroy removes it. The first
                // tick runs 100 ms after creation.
                handler.postDelayed(this, 1000);
            }
        };
        handler.postDelayed(my_runnable, 100);


        et_pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {


                // The password is compared only once at least 4 characters are entered. Clearing a
                // wrong entry fires this watcher again with length 0, which falls below the check
                // and does nothing.
                if (s.length() >= 4) {
                    if (et_pass.getText().toString().contentEquals(db.getString("theft_password"))) {

                        // Removing the runnable before stop() keeps a pending tick from starting
                        // the sound again.
                        handler.removeCallbacks(my_runnable);

                        mPlayer.stop();
                        // NEW_TASK with CLEAR_TASK makes Home the root of a fresh task and drops
                        // this screen from the back stack, passing AlertStop=true to Home.
                        startActivity(new Intent(TheftActivity.this, Home.class).putExtra("AlertStop", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                        db.putBoolean("Is_theft_alarm", false);
                    } else {
                        et_pass.setText("");
                        Snackbar.make(iv_theft, "Password incorrect!!", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });

    }


    /**
     * Runs the same shutdown as the correct-password path, for callers outside this screen that
     * reach it through instance, such as the charging receiver.
     */
    public void FinishTheftActivty() {
        handler.removeCallbacks(my_runnable);
        mPlayer.stop();
        startActivity(new Intent(TheftActivity.this, Home.class).putExtra("AlertStop", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
        db.putBoolean("Is_theft_alarm", false);

    }


    // Back is disabled while the theft alarm is running
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
        // However the screen ends, the alarm stops ringing and vibrating with it.
        handler.removeCallbacks(my_runnable);
        // After release the player must not be touched, which is why the runnable that calls it is
        // removed just above.
        mPlayer.release();
    }


}
