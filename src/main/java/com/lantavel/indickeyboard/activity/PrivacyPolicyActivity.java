/*
 * Shows the privacy policy in a WebView with JavaScript on. It loads a web page when NetworkUtils
 * reports a connection and a page bundled in the assets otherwise. A progress dialog is shown
 * before either load. The WebViewClient dismisses it when a page finishes, and it is dismissed at
 * once if loadUrl throws. Load errors appear as a short toast with the WebView's description.
 */
package com.lantavel.indickeyboard.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantavel.indickeyboard.R;
import com.lantavel.indickeyboard.utils.NetworkUtils;

public class PrivacyPolicyActivity extends Activity {
    ImageView backButton;
    WebView webView;
    ProgressDialog progressDialog;

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_policy);
        progressDialog = new ProgressDialog(this, R.style.MyAlertDialogStyle);
        progressDialog.setMessage("Please wait...");
        // The dialog is cancelable, so back or a tap outside closes it even if onPageFinished
        // never arrives.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        backButton = findViewById(R.id.fback);
        webView = findViewById(R.id.webView1);

        backButton.setOnClickListener(new BackClickListener());
        webView.getSettings().setJavaScriptEnabled(true);

        // The anonymous client needs the activity for its toast; inside the client, this refers to
        // the client itself, so the activity is captured in a final local.
        final Activity activity = this;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });

        if (NetworkUtils.getInstance(getApplicationContext()).isNetworkAvailable(getApplicationContext())) {
            progressDialog.show();
            try {
                webView.loadUrl("https://app-policy.example/privacy.html");


            } catch (Exception e) {
                progressDialog.dismiss();
            }
        } else {
            // When offline, the asset page is loaded and a long toast also asks the user to
            // connect.
            progressDialog.show();
            try {
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
        }
    }

    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            onBackPressed();
        }
    }
}
