/*
 * Reacts to the result of a consent information update by choosing personalized or
 * non-personalized ads on the main activity. An unknown status and a failed update both fall back
 * on the request location: a location in the EEA or unknown gives non-personalized ads, anywhere
 * else gives personalized ones.
 */
package app.wallpaper.ui;

import android.util.Log;

import com.Landscape.qualitywallpaper.activity.MainActivity;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentListener implements ConsentInfoUpdateListener {

    public final MainActivity activity;

    public ConsentListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdated(final ConsentStatus consentStatus) {
        // PERSONALIZED falls through to default, so that status and any other value both end in
        // personalized ads.
        switch (consentStatus) {
            case UNKNOWN:
                Log.d(activity.TAG, "Requesting Consent");

                // With no stored choice, an EEA or unknown location gets non-personalized ads plus
                // a consent request, and other locations go straight to personalized ads.
                if (ConsentInformation.getInstance(activity.getBaseContext()).isRequestLocationInEeaOrUnknown()) {
                    MainActivity.showNonPersonalizedAds(activity);
                    activity.requestConsent();
                } else {
                    MainActivity.showPersonalizedAds(activity);
                }

                break;
            case NON_PERSONALIZED:
                Log.d(activity.TAG, "Showing Non-Personalized ads");
                MainActivity.showNonPersonalizedAds(activity);
                break;
            case PERSONALIZED:
                Log.d(activity.TAG, "Showing Personalized ads");
            default:
                MainActivity.showPersonalizedAds(activity);
        }

    }

    @Override
    public void onFailedToUpdateConsentInfo(final String errorDescription) {
        // Without fresh consent info the same location test as the UNKNOWN case decides, but no
        // consent request is made here.
        if (ConsentInformation.getInstance(activity.getBaseContext()).isRequestLocationInEeaOrUnknown()) {
            MainActivity.showNonPersonalizedAds(activity);
        } else {
            MainActivity.showPersonalizedAds(activity);
        }
    }

}
