/*
 * Stand-in for the ad service's interstitials, which no registry serves: it records what it is
 * asked for and shows no ad.
 */
package com.startapp.sdk.adsbase;

public class StartAppAd {

    public static boolean autoInterstitialEnabled;
    public static AutoInterstitialPreferences autoInterstitialPreferences;

    public static void enableAutoInterstitial() {
        autoInterstitialEnabled = true;
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
        autoInterstitialPreferences = preferences;
    }
}
