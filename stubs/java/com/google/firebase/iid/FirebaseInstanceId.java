// Stand-in for Firebase instance id (a push service, not rebuilt). Only the members this app calls.
package com.google.firebase.iid;

import java.util.UUID;

/** The device's push token: a random id made on the device and kept for the process. */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
