/*
 * Runs the launch screen: it goes fullscreen, checks overlay permission, starts the ad consent
 * flow, picks which ad area to show from connectivity, and routes buttons and menu items to
 * settings, rating, sharing, the privacy page and more apps. The consent flow has three steps:
 * showGdprDialog stores a setup in gdprSetup and asks ConsentManager to check, onConsentInfo shows
 * the dialog with that same stored setup, and onConsentStatus hands the result to the ad SDK
 * through setUserConsent. The back button must be pressed twice within two seconds to leave.
 */
package tordatia.splitscreen.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import tordatia.splitscreen.R;

import com.michaelflisar.gdprdialog.GDPRSetup;
import com.startapp.sdk.adsbase.StartAppSDK;

import unnamed.AppContextHolder;
import unnamed.AppRegistry;
import unnamed.BaseActivity;
import unnamed.ConsentInfo;
import unnamed.ConsentManager;
import unnamed.ConsentStatus;
import unnamed.ConsentType;
import unnamed.GdprTheme;
import unnamed.VerticalDialogBuilder;

public class MainActivity extends BaseActivity implements View.OnClickListener, ConsentManager.ConsentListener {

    public static String appPackageName = "";
    public ImageView startButton;
    public ImageView rateUsButton;
    public boolean backPressedOnce = false;
    public LinearLayout bannerLayout, adContainer;
    public GDPRSetup gdprSetup;

    /**
     * Static entry point so the anonymous Accept listener in checkOverlayPermission can start the
     * consent flow on this activity.
     */
    public static void showGdprDialogFrom(final MainActivity self) {
        self.showGdprDialog();
    }

    /**
     * Reports the choice to the ad SDK under the fixed "pas" key, with the current time in
     * milliseconds as its timestamp. A toast then tells the user which kind of ads they agreed to.
     */
    public final void setUserConsent(boolean isConsentGranted){
        StartAppSDK.setUserConsent(this,
                "pas",
                System.currentTimeMillis(),
                isConsentGranted);
        if(isConsentGranted){
            Toast.makeText(this, "Consented for Personalized ads", Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(this, "Consented for non Personalized ads", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called only from the failure branch of onConsentStatus; with an empty body, a failed consent
     * result changes nothing here.
     */
    public final void onConsentSaved(final boolean isConsentGranted) {
    }

    public final void initViews() {

        bannerLayout = findViewById(R.id.banner_layout);
        bannerLayout.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.ad_container);
        // Exactly one of the two areas ends up visible: the ad container when online and the
        // banner when offline. This replaces the visibility set just above in both cases.
        if(isNetworkAvailable()){
            adContainer.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.GONE);
        }else{
            adContainer.setVisibility(View.GONE);
            bannerLayout.setVisibility(View.VISIBLE);
        }

        startButton = findViewById(R.id.iv_start);
        startButton.setOnClickListener(this);

        rateUsButton = findViewById(R.id.iv_rateus);
        rateUsButton.setOnClickListener(this);

    }


    @Override
    public void onBackPressed() {
        // A second press while the flag is still set leaves through the default back handling.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.backPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms. For example, presses at 0 s and 1.5 s exit, while presses
        // at 0 s and 2.5 s only show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }


    @Override
    public void onClick(View view) {
        // Only the start and rate-us images are handled; any other view id is ignored.
        switch (view.getId()){
            case R.id.iv_start:
                openSettings();
                break;

            case R.id.iv_rateus:
                rateApp();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // When overlay permission is missing, the consent check is not started here but from the
        // dialog's Accept button, and Decline closes the activity.
        if(checkOverlayPermission()){
            showGdprDialog();
        };

        // Must run after setContentView because it looks views up by id.
        initViews();

        cachePackageName();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.rate:
                rateApp();
                break;

            case R.id.share:
                shareApp();
                break;

            case R.id.consent:
                // Resets ConsentManager before rerunning the check, so the consent dialog can be
                // shown again from the menu.
                ConsentManager.getInstance().reset();
                showGdprDialog();
                break;

            case R.id.privacy_policy:
                // The privacy page and more apps both need a connection; without one only a toast
                // appears.
                if(isNetworkAvailable())
                    startActivity(new Intent(getApplicationContext(), WebActivity.class));
                else
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;

            case R.id.more:
                if(isNetworkAvailable())
                    openMoreApps();
                else
                    Toast.makeText(this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                break;
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }
    public final void openSettings() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    public final void showGdprDialog() {
        // Uses the context held by AppContextHolder rather than this activity. The local variable
        // shadows the field until it is assigned below.
        GDPRSetup gdprSetup = new GDPRSetup(AppContextHolder.context);
        gdprSetup.a("https://privacy.example/home");
        gdprSetup.a(true);
        gdprSetup.b(true);
        gdprSetup.a(GdprTheme.DEFAULT);
        gdprSetup.c(true);
        gdprSetup.d(true);
        gdprSetup.a(false);
        gdprSetup.e(true);
        // Kept in the field because onConsentInfo reuses the same setup when it shows the dialog.
        this.gdprSetup = gdprSetup;
        ConsentManager.getInstance().checkConsent(this, this.gdprSetup);
    }

    /**
     * Returns true below API 23 or when overlays are already allowed; otherwise it shows a dialog
     * that cannot be cancelled and returns false. Accept opens the system overlay screen with
     * request code 10101 and starts the consent flow right away, without waiting for that screen's
     * result.
     */
    public boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (Settings.canDrawOverlays(this)) {
            return true;
        } else {
            VerticalDialogBuilder builder = new VerticalDialogBuilder(this, VerticalDialogBuilder.Orientation.VERTICAL);
            builder.setTopColorRes(R.color.colorPrimary);
            builder.setButtonsColorRes(R.color.colorPrimary);
            builder.setIcon(R.drawable.ic_info_outline);
            builder.setTitle("Grant Permission?");
            builder.setCancelable(false);
            builder.setMessage(R.string.notify_permission_info);
            builder.setPositiveButton("Accept", new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 10101);
                    showGdprDialogFrom(MainActivity.this);
                }
            });
            builder.setNegativeButton("Decline", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(MainActivity.this, "Permission not granted!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
            builder.show();
        }
        return false;
    }
    /**
     * Stores the package name in the static field as well as returning it, so it can be read
     * without an activity.
     */
    public String cachePackageName(){
        appPackageName = getPackageName();
        return appPackageName;
    }

    public void rateApp(){

        final Uri uri = Uri.parse(AppRegistry.storeUrl);
        final Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the store view in a new task and clears that task first.
        rateAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try
        {
            startActivity(rateAppIntent);
        }

        catch (ActivityNotFoundException e)
        {
            // Reached when no installed app can handle the view intent for the store URL.
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * False when there is no active network, for example in airplane mode. True while the active
     * network is connected or still connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    public final void openMoreApps() {
        final Uri uri = Uri.parse(AppRegistry.moreAppsUrl);
        final Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, uri);


        try
        {
            startActivity(moreAppsIntent);
        }

        catch (ActivityNotFoundException e)
        {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    public final void shareApp() {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                AppRegistry.appName+" is the best app to access your favorite apps in no time. So what are you waiting for, download now. :"+AppRegistry.storeUrl);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    @Override
    public void onConsentInfo(ConsentInfo consentInfo) {
        // Shows the dialog for the consent type that ConsentManager reported, using the setup
        // stored by showGdprDialog.
        ConsentManager.getInstance().showConsentDialog(this, this.gdprSetup, consentInfo.getType());
    }

    @Override
    public void onConsentStatus(ConsentStatus status, boolean success) {
        // On success, NON_PERSONAL_CONSENT_ONLY compares its type with PERSONAL_CONSENT and so
        // always passes false. PERSONAL_CONSENT and AUTOMATIC_PERSONAL_CONSENT pass isPersonal().
        // Any other type is ignored.
        if (success) {
            switch (status.getType()) {
                case NON_PERSONAL_CONSENT_ONLY:
                    setUserConsent(status.getType() == ConsentType.PERSONAL_CONSENT);
                    break;
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    setUserConsent(status.getType().isPersonal());
                    break;
                default:
                    break;

            }
        } else {
            switch (status.getType()) {
                case NON_PERSONAL_CONSENT_ONLY:
                case PERSONAL_CONSENT:
                case AUTOMATIC_PERSONAL_CONSENT:
                    onConsentSaved(status.getType().isPersonal());
                    break;
                default:
                    break;
            }
        }
    }
}
