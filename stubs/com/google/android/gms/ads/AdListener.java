// Stand-in for the ad service's listener: there is no ad service here. Only the members that
// MainActivity and TableActivity override are present.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** A shown ad was closed. */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
