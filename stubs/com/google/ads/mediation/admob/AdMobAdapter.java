package com.google.ads.mediation.admob;

/**
 * Plain stand-in for the AdMob mediation adapter (an ad service, not rebuilt here): only its class
 * is used, as the key of a request's network extras.
 */
public class AdMobAdapter {
}
