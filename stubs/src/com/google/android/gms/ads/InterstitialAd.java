// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served here): it shows no
// ad. It counts as loaded once loaded, and shown, closes at once through its listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** The ad's state, under the name the app calls. */
    public final State a = new State();
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a(AdRequest request) {
        a.loaded = true;
    }

    /** Shows the loaded ad, which closes at once. */
    public void a() {
        a.loaded = false;
        if (listener != null) {
            listener.a();
        }
    }

    public static final class State {
        private boolean loaded;

        /** Whether the ad is loaded. */
        public boolean a() {
            return loaded;
        }
    }
}
