// Stand-in for the ad service's banner view: there is no ad service here, so every load fails and
// tells the listener so. It can be placed in a layout like any view.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Fails every load at once with code 3; the real AdView fetches an ad and reports later.
     */
    public void loadAd(AdRequest request) {
        if (adListener != null) {
            // 3: no ad could be had, the only answer a load gets here
            adListener.onAdFailedToLoad(3);
        }
    }

    /** Resume: nothing is loading. */
    public void resume() {
    }

    /** Pause: nothing is loading. */
    public void pause() {
    }

    /** Destroy: nothing is held. */
    public void destroy() {
    }
}
