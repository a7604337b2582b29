package app.wallpaper.ui;

import com.Landscape.qualitywallpaper.activity.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Keeps the activity's interstitial loaded by issuing a fresh plain request after the ad is
 * closed and after each failed load.
 */
public class InterstitialAdListener extends AdListener {

    public final MainActivity activity;

    public InterstitialAdListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        activity.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();
        activity.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAdLoaded() {
    }

}
