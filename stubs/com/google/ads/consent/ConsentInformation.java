package com.google.ads.consent;

import android.content.Context;

/**
 * Plain stand-in for the Google consent SDK's ConsentInformation (an ad service, not rebuilt
 * here): the status is kept in memory and an update answers with it. With no server to ask, the
 * location counts as inside the EEA or unknown unless locationInEeaOrUnknown is set otherwise.
 */
public class ConsentInformation {

    private static ConsentInformation instance;

    public boolean locationInEeaOrUnknown = true;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    /**
     * Context ignored, so null works; the SDK stores consent through it.
     */
    public static synchronized ConsentInformation getInstance(final Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(final String[] publisherIds, final ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(consentStatus);
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(final ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return locationInEeaOrUnknown;
    }
}
