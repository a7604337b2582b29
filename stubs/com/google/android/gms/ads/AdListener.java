package com.google.android.gms.ads;

/**
 * Plain stand-in for the Google Mobile Ads SDK's AdListener (an ad service, not rebuilt here):
 * only the callbacks this app overrides. s() is called when an ad has loaded, m() when a shown
 * interstitial is closed.
 */
public abstract class AdListener {

    public void m() {
    }

    public void s() {
    }

    public void onAdFailedToLoad(final int errorCode) {
    }
}
