// Stand-in for Google Mobile Ads (not served in a version with these calls; ad services are not
// rebuilt). Only the members this app calls.
package com.google.android.gms.ads;

/** An ad request. There is no ad network here, so a test device changes nothing. */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
