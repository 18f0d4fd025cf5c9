/*
 * Shows a full-screen alarm whose title comes from the launching intent, then repeatedly plays a
 * sound, vibrates and shakes an icon until the user taps stop or the screen is destroyed. onCreate
 * binds the views and calls StartAlarm, which picks the sound (a stored path, else the bundled
 * ring_one), sets its volume from the stored "alarm_volume" and schedules a self-reposting
 * runnable on a Handler. Both ways of stopping remove that runnable before touching the player;
 * FinishBlowAlarmActivty also returns to Home with the task cleared.
 */
package com.telnotia.batterystatus.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telnotia.batterystatus.R;
import com.telnotia.batterystatus.Utils.TinyDB;

public class BlowAlarmActivity extends Activity implements MediaPlayer.OnPreparedListener {

    MediaPlayer mPlayer;
    Uri url;
    TextView tv_title,tv_message;
    LinearLayout rl_main;
    ImageView iv_alm;
    TextView tv_stop;
    TinyDB db;
    /**
     * Set to the most recently created alarm screen; cleared when that screen is destroyed.
     */
    public static BlowAlarmActivity instance;
    Runnable my_runnable;
    private Vibrator vib;

    private AdView mAdView;
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blow_alarm);
        instance=this;
        db=new TinyDB(this);
        rl_main=(LinearLayout) findViewById(R.id.rl_main);
        tv_stop=(TextView) findViewById(R.id.tv_stop);
        tv_title=(TextView) findViewById(R.id.tv_title);
        iv_alm=(ImageView) findViewById(R.id.iv_alm);
        tv_message=(TextView) findViewById(R.id.tv_message);

       String title= getIntent().getStringExtra("title");
        getIntent().getIntExtra("battery",0);


        tv_title.setText(title);
        StartAlarm();
    }
    /**
     * Must run after onCreate has set the views and db, since it reads the store and sets text and
     * click handlers on those views.
     */
    public void StartAlarm()
    {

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
                mAdView.setVisibility(View.GONE);

            }
        });

        rl_main.setBackgroundResource(R.drawable.gradiant_blue);
        tv_message.setText("unplugged to stop alarm..");
        try{
            // An empty stored path means no custom sound was chosen, so the bundled ring_one is
            // used; a failure while parsing or creating also falls back to it.
            if (!db.getString("audio_path_high").contentEquals("")){
                mPlayer = MediaPlayer.create(BlowAlarmActivity.this,
                        Uri.parse(db.getString("audio_path_high")));
            }
            else{
                mPlayer = MediaPlayer.create(BlowAlarmActivity.this, R.raw.ring_one);
            }
        }
        catch (Exception e){
            mPlayer = MediaPlayer.create(BlowAlarmActivity.this, R.raw.ring_one);
        }
        // create returns null instead of throwing when the stored sound can't be played.
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(BlowAlarmActivity.this, R.raw.ring_one);
        }

        // Maps the stored level v through 1 - ln(11 - v)/ln(11): v = 0 gives 0, v = 5 gives about
        // 0.25 and v = 10 gives full volume 1.
        final int maxVolume = 11;
        float log1 = (float) (Math.log(maxVolume - db.getInt("alarm_volume")) /
                Math.log(maxVolume));
        // A stored -1 leaves the player at its default volume.
        if (db.getInt("alarm_volume")!=-1){
            try {
                mPlayer.setVolume(1 - log1, 1 - log1);
            } catch (Exception e) {
                Log.e("", e.toString() + "");

                // Falls back to a fixed level when setting the computed volume throws.
                mPlayer.setVolume(0.5227783F, 0.5227783F);
            }
        }

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream to its maximum with no volume UI (flags 0), so the player's own
        // 0 to 1 level sets how loud the alarm is within that stream.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);

        handler = new Handler();
        // Each tick shakes the icon, restarts the sound only once it has finished, vibrates for
        // 500 ms and reposts itself one second later, so it keeps running until its callbacks are
        // removed.
        my_runnable = new Runnable() {
            @Override
            public void run() {
                iv_alm.startAnimation(AnimationUtils.loadAnimation(BlowAlarmActivity.this, R.anim.shake));
                if (!mPlayer.isPlaying()){
                    mPlayer.start();
                }
                vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vib.vibrate(500);
                handler.postDelayed(this,1000);
            }
        };
        // The first tick comes two seconds after the alarm starts.
        handler.postDelayed(my_runnable,2000);
        tv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinishBlowAlarmActivty();
            }
        });

    }
    @Override
    public void onBackPressed() {
        // Back is ignored while the alarm is ringing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points at this screen, so destroying an
        // older alarm screen doesn't drop a newer one.
        if (instance == this) instance = null;
        // However the screen ends, the alarm stops ringing and vibrating with it.
        handler.removeCallbacks(my_runnable);
        mPlayer.release();
    }

    /**
     * Removes the repeating ticks before stopping the player, so no tick can restart the sound;
     * the flags open Home in a fresh task with the "AlertStop" extra, replacing this screen's
     * task.
     */
    public void FinishBlowAlarmActivty()
    {
        handler.removeCallbacks(my_runnable);
        mPlayer.stop();
                    startActivity(new Intent(BlowAlarmActivity.this, Home.class).putExtra("AlertStop", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Same volume curve and -1 rule as in StartAlarm().
        final int maxVolume = 11;
        float log1 = (float) (Math.log(maxVolume - db.getInt("alarm_volume")) /
                Math.log(maxVolume));
        if (db.getInt("alarm_volume")!=-1){
            mPlayer.setVolume(1 - log1, 1 - log1);
        }

    }
}
