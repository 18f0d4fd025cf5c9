// Stand-in for Google Mobile Ads (not served in a version with these calls; ad services are not
// rebuilt). Only the members this app calls.
package com.google.android.gms.ads;

/** Callbacks of an ad load; each does nothing unless overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
