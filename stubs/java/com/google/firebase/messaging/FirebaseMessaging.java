// Stand-in for Firebase messaging (a push service, not rebuilt). Only the members this app calls.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

/** Keeps the topics the device is subscribed to; nothing is sent. */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
