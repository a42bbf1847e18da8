// Stand-in for the ad service's full-screen ad: there is no ad service here, so it is never loaded
// and never shown; a load tells the listener that it failed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The id is ignored here; the real class uses it to choose which ad to request.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // 3: no ad could be had, the only answer a load gets here
            adListener.onAdFailedToLoad(3);
        }
    }

    /** Whether an ad is loaded: never, here. */
    public boolean isLoaded() {
        return false;
    }

    /** Show the loaded ad: there is none. */
    public void show() {
    }
}
