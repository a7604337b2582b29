package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain stand-in for the Google Mobile Ads SDK's banner view (an ad service, not rebuilt here): a
 * blank view that keeps the last request it was asked to load.
 */
public class AdView extends View {

    public AdRequest adRequest;

    public AdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(final AdRequest adRequest) {
        this.adRequest = adRequest;
    }
}
