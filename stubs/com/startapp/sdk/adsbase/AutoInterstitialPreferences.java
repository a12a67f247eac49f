/*
 * Stand-in for the ad service's interstitial settings, which no registry serves: it holds how
 * many activities pass between automatic interstitials.
 */
package com.startapp.sdk.adsbase;

public class AutoInterstitialPreferences {

    public int activitiesBetweenAds;

    public AutoInterstitialPreferences setActivitiesBetweenAds(int activitiesBetweenAds) {
        this.activitiesBetweenAds = activitiesBetweenAds;
        return this;
    }
}
