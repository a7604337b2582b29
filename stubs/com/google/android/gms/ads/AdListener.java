package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK's AdListener (an ad service, not rebuilt here):
 * only the callbacks this app overrides.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(final int errorCode) {
    }
}
