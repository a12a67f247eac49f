/*
 * Shows the privacy page in a fullscreen WebView, with a progress dialog that stays until the page
 * finishes or fails to load. Web links open inside the view, and any other scheme is passed to the
 * system.
 */
package tordatia.splitscreen.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import tordatia.splitscreen.R;

import unnamed.BaseActivity;

public class WebActivity extends BaseActivity {

    public WebView webView;
    public ProgressDialog progressDialog;

    @Override
    public void onBackPressed() {
        // Closes the screen directly, so back never steps through the WebView's page history.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_web);

        progressDialog  = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);

        progressDialog.setMessage("Loading Privacy Policy");
        // It cannot be cancelled, so it stays until onPageFinished or onReceivedError dismisses
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        webView = findViewById(R.id.wvPrivacyPolicy);

        webView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                progressDialog.dismiss();
                // Shows the WebView's own error description to the user.
                Toast.makeText(WebActivity.this, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this WebView. Any other scheme is handed to the system as a
                // view intent, and a toast tells when no app can open it.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(WebActivity.this, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });

        // Loaded after the client is set, so the finish and error callbacks apply to this first
        // load.
        webView.loadUrl("https://privacy.example/home");

    }
}
