/*
 * Stand-in for the ad service's SDK, which no registry serves: it records the consent it is
 * given and shows no ad.
 */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {

    /** The last consent given: its name, time and flag; the flag is null until one is given. */
    public static String consentName;
    public static long consentTime;
    public static Boolean consentGranted;

    public static void setUserConsent(Context context, String name, long time, boolean granted) {
        consentName = name;
        consentTime = time;
        consentGranted = granted;
    }
}
