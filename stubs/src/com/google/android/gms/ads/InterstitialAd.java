// Stand-in for Google Mobile Ads' InterstitialAd (an ad service, not served here): it shows no
// ad. It counts as loaded once loaded, and shown, closes at once through its listener.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Loaded at once here, while the library loads asynchronously and isLoaded turns true only
        // when the ad arrives.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad, which closes at once. */
    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
