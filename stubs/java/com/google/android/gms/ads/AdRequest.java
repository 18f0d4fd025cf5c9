// Stand-in for Google Mobile Ads (not served in a version with these calls; ad services are not
// rebuilt). Only the members this app calls.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** An ad request; it keeps the test devices it was built with. */
public class AdRequest {
    final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
