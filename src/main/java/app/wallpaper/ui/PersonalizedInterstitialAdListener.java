/*
 * Keeps the main activity's interstitial loaded: after each close and each failed load it builds a
 * new request carrying the activity's non-personalized extras and loads it into
 * activity.interstitialAd. onAdLoaded does nothing, so showing the ad is left to the activity.
 */
package app.wallpaper.ui;

import com.Landscape.qualitywallpaper.activity.MainActivity;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class PersonalizedInterstitialAdListener extends AdListener {

    public final MainActivity activity;

    public PersonalizedInterstitialAdListener(final MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onAdClosed() {
        // A new builder is used each time, and the activity supplies the extras bundle for each
        // request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, activity.buildNpaBundle());
        AdRequest adRequest = adRequestBuilder.build();
        activity.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAdFailedToLoad(final int errorCode) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, activity.buildNpaBundle());
        AdRequest adRequest = adRequestBuilder.build();
        activity.interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onAdLoaded() {
    }

}
