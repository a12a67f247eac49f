/*
 * Checks under Robolectric that WebActivity loads its policy page into the wvPrivacyPolicy WebView
 * while a progress dialog shows. It then drives the view's WebViewClient by hand: finishing or
 * failing a load hides that dialog, and a failure also toasts the error text. Links with other
 * schemes leave the view as ACTION_VIEW intents, and a link no app can open gives a toast instead.
 * Last, a back press finishes the activity.
 */
package tordatia.splitscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tordatia.splitscreen.Activity.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void loadsThePolicyUnderItsProgressDialogAndHandsOnOtherLinks() {
        // setup() runs create, start and resume, so the first load and the dialog already exist
        // when the asserts run.
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        WebView view = web.findViewById(R.id.wvPrivacyPolicy);
        assertEquals("https://privacy.example/home", shadowOf(view).getLastLoadedUrl());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        WebViewClient client = shadowOf(view).getWebViewClient();
        client.onPageFinished(view, "https://privacy.example/home");
        assertFalse(progress.isShowing());
        // The dialog is shown again so that the error path's own dismissal is checked, not the one
        // left by onPageFinished.
        progress.show();
        client.onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://privacy.example/home");
        assertFalse(progress.isShowing());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

        // False means the WebView loads this https link itself rather than handing it on.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://privacy.example/terms"));
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:privacy@example.org"));
        Intent mail = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:privacy@example.org", mail.getDataString());
        // With this flag on, starting an intent that no installed activity resolves throws instead
        // of being recorded, so the market link reaches the no-app toast.
        shadowOf(web.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=org.example"));
        assertEquals("No app can open this link", ShadowToast.getTextOfLatestToast());

        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
