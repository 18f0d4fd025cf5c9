package com.telnotia.batterystatus.FCM;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.telnotia.batterystatus.Utils.TinyDB;

/**
 * On every token refresh, stores the current FCM token under device_token and subscribes to the
 * engagement topic.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    private static final String FRIENDLY_ENGAGE_TOPIC = "friendly_engage";

    TinyDB Spdb;


    /**
     * Called when the InstanceID token is updated; stores the new token
     * and subscribes to the topic.
     */
    @Override
    public void onTokenRefresh() {

        Spdb = new TinyDB(getApplicationContext());


        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "FCM Token refreshed");
        Spdb.putString("device_token", refreshedToken);

        // Subscribes on each refresh, so the device is subscribed again after its token changes.
        FirebaseMessaging.getInstance().subscribeToTopic(FRIENDLY_ENGAGE_TOPIC);
    }

}
