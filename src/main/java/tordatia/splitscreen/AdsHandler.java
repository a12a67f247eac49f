/*
 * Application subclass run at process start. It initializes ConsentManager with the application,
 * then turns on the ad SDK's automatic interstitials with one activity between ads.
 */
package tordatia.splitscreen;

import android.app.Application;

import com.startapp.sdk.adsbase.AutoInterstitialPreferences;
import com.startapp.sdk.adsbase.StartAppAd;

import unnamed.ConsentManager;

public class AdsHandler extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ConsentManager.getInstance().init(this);
        StartAppAd.enableAutoInterstitial();
        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences()
                .setActivitiesBetweenAds(1));

    }
}
