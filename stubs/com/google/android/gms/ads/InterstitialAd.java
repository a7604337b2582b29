package com.google.android.gms.ads;

import android.content.Context;

/**
 * Plain stand-in for the Google Mobile Ads SDK's InterstitialAd (an ad service, not rebuilt
 * here): loading keeps the request and makes the ad loaded at once; showing a loaded ad un-loads
 * it and reports it closed. Nothing is fetched or displayed.
 */
public class InterstitialAd {

    public AdRequest adRequest;
    public AdListener adListener;
    private boolean loaded;

    public InterstitialAd(final Context context) {
    }

    /**
     * The id is ignored; the SDK throws on loadAd without one.
     */
    public void setAdUnitId(final String adUnitId) {
    }

    public void setAdListener(final AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final AdRequest adRequest) {
        this.adRequest = adRequest;
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
