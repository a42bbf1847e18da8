// Stand-in for the ad service's listener: there is no ad service here. Only the members that
// MainActivity and TableActivity override are present.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** An ad was loaded. */
    public void a() {
    }

    /** A shown ad was closed. */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
