/*
 * Robolectric tests that drive MainActivity through its start-up, the overlay-permission prompt
 * and the ads consent dialog. They also cover the menu items, rate, share and link actions, and
 * the double-back exit. Each test builds the activity, clicks views or menu items, then reads
 * started intents, toasts, dialogs and static SDK fields through shadows. Overlay permission is
 * granted before each test and the static StartAppAd settings are cleared after it, so neither
 * leaks between tests. The helpers start an activity, cut the network, read dialog text and answer
 * the consent dialog.
 */
package tordatia.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import tordatia.splitscreen.Activity.MainActivity;
import tordatia.splitscreen.Activity.SettingActivity;
import tordatia.splitscreen.Activity.WebActivity;
import unnamed.AppContextHolder;
import unnamed.AppRegistry;

/**
 * Runs on Robolectric, so framework classes and shadows work on the plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application Robolectric creates for the test. Its package manager, services and shadows
     * record what the activities start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * With permission granted, no permission prompt appears unless a test revokes it.
     */
    @Before
    public void grantOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * These fields are static. Resetting them stops one test's start-up from satisfying another
     * test's checks, such as the check that auto interstitials became enabled.
     */
    @After
    public void forgetAds() {
        StartAppAd.autoInterstitialEnabled = false;
        StartAppAd.autoInterstitialPreferences = null;
    }

    /**
     * setup runs create through resume, so any dialog or toast raised during start-up exists by
     * the time this returns.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * With no active network, the activity sees itself as offline. The shadow keeps this state, so
     * activities started afterwards in the same test also start offline.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Reads the text of a TextView in the dialog; a missing id gives a null view and a
     * NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Answers the consent dialog that is up: personalised or not. */
    private static void answerConsent(boolean personalised) {
        // Takes the newest dialog, so this must be called while the consent dialog is the latest
        // one shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title check makes sure the button pressed next belongs to the consent dialog and not
        // to some other prompt.
        assertEquals("Ads consent", text(dialog, R.id.tvDialogTitle));
        // Positive means personalised ads and negative means non-personalised, matching
        // ConsentManager's buttons.
        dialog.findViewById(personalised ? R.id.btnDialogPositive : R.id.btnDialogNegative).performClick();
        // The builder dismisses the dialog before running the listener, so it must be closed after
        // the click.
        assertFalse(dialog.isShowing());
    }

    /**
     * Each call takes the oldest unread started intent and returns null when none is left, so
     * reading it consumes it.
     */
    private Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startsThroughTheManifestAfterAdsHandler() throws Exception {
        // Resolving the package's launch intent checks that the manifest names a launcher
        // activity, which is then built from that intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(main instanceof MainActivity);
        assertTrue(app instanceof AdsHandler);
        // Start-up must have called ConsentManager.init with the application itself as the
        // context.
        assertSame(app, AppContextHolder.context);
        assertTrue(StartAppAd.autoInterstitialEnabled);
        // activitiesBetweenAds of 1 means the test expects an interstitial allowance after every
        // activity.
        assertEquals(1, StartAppAd.autoInterstitialPreferences.activitiesBetweenAds);
        // Online, the ad container shows and the banner layout is hidden; offline, the two swap.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.banner_layout).getVisibility());

        // The layout choice is tested on a new activity, because the check is expected at start.
        goOffline();
        MainActivity offline = start();
        assertEquals(View.GONE, offline.findViewById(R.id.ad_container).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.banner_layout).getVisibility());
    }

    @Test
    public void missingOverlayPermissionIsAskedFor() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity accepting = start();
        // Right after start-up the permission prompt is the newest dialog. The consent dialog only
        // becomes the latest after the prompt is answered.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Grant Permission?", text(prompt, R.id.tvDialogTitle));
        prompt.findViewById(R.id.btnDialogPositive).performClick();

        ShadowActivity.IntentForResult request = shadowOf(accepting).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        // Checks that the activity requests the overlay settings screen with the request code it
        // uses.
        assertEquals(10101, request.requestCode);
        // Answering stores a consent choice, so the second activity below raises no consent
        // dialog, and its latest dialog is the permission prompt.
        answerConsent(true);

        MainActivity declining = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNegative).performClick();
        // Declining the prompt shows this toast and finishes the activity.
        assertEquals("Permission not granted!", ShadowToast.getTextOfLatestToast());
        assertTrue(declining.isFinishing());
    }

    @Test
    public void consentIsAskedOnceAndAgainFromTheMenu() {
        MainActivity main = start();
        answerConsent(true);
        // A personalised answer passes this name and a granted flag to the StartApp SDK, with a
        // time in milliseconds that is not in the future.
        assertEquals("pas", StartAppSDK.consentName);
        assertTrue(StartAppSDK.consentGranted);
        assertTrue(StartAppSDK.consentTime > 0 && StartAppSDK.consentTime <= System.currentTimeMillis());
        assertEquals("Consented for Personalized ads", ShadowToast.getTextOfLatestToast());

        // The answer is stored, so a second start raises no new dialog and the latest dialog is
        // still the answered one.
        Dialog answered = ShadowDialog.getLatestDialog();
        start();
        assertSame(answered, ShadowDialog.getLatestDialog());

        // The consent menu item must show a fresh dialog even though a choice is stored.
        shadowOf(main).clickMenuItem(R.id.consent);
        assertNotSame(answered, ShadowDialog.getLatestDialog());
        answerConsent(false);
        assertFalse(StartAppSDK.consentGranted);
        assertEquals("Consented for non Personalized ads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startButtonOpensSettings() {
        MainActivity main = start();
        main.findViewById(R.id.iv_start).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void rateOpensTheStorePageOrSaysThereIsNoStore() {
        MainActivity main = start();
        // The rate button and the rate menu item should each start the same store intent; the loop
        // reads the two in order.
        main.findViewById(R.id.iv_rateus).performClick();
        shadowOf(main).clickMenuItem(R.id.rate);
        for (int i = 0; i < 2; i++) {
            Intent rate = nextStarted(main);
            assertEquals(Intent.ACTION_VIEW, rate.getAction());
            assertEquals("market://details?id=tordatia.splitscreen", rate.getDataString());
            // The flag is required, and both intents must carry it.
            assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // With activity checking on, starting an intent that nothing resolves throws. Nothing
        // handles the store link here, so the rate button must fall back to this toast.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.iv_rateus).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheAppsNameAndStoreLink() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.share);
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The failure message is the shared text itself. It must begin with the app name and end
        // with the store link.
        assertTrue(text, text.startsWith(app.getString(R.string.app_name)) && text.endsWith(AppRegistry.storeUrl));
    }

    @Test
    public void privacyPolicyOpensOnlyWhenOnline() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.privacy_policy);
        // Online, the privacy-policy item opens WebActivity.
        assertEquals(WebActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        goOffline();
        shadowOf(main).clickMenuItem(R.id.privacy_policy);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        // Null proves that nothing was started after the online intent was consumed.
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void moreAppsOpensThePublishersPageOnlyWhenOnline() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.more);
        Intent more = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        // The intent's data is the publisher search link held in AppRegistry.
        assertEquals(AppRegistry.moreAppsUrl, more.getDataString());

        goOffline();
        shadowOf(main).clickMenuItem(R.id.more);
        assertEquals("No Internet Connection..", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(main));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = start();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Moving the main looper's clock 2.1 s past the first press lets the two-second window
        // lapse. The next press then counts as a first press again and does not finish the
        // activity; only the immediate third press does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
