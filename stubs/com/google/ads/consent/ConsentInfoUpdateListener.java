package com.google.ads.consent;

/**
 * Plain stand-in for the Google consent SDK's ConsentInfoUpdateListener.
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
