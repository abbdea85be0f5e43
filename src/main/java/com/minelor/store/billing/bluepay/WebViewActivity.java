/*
 * Shows a full-screen WebView page on top of the main activity, driven through static calls. The
 * running instance is kept in sWebViewActivity, which is set in onCreate and cleared in onDestroy.
 * That field is how the static methods report or close the page, and it also blocks a second
 * launch while one is shown. Links whose URL starts with "sms" are handed to an SMS app rather
 * than loaded. When the user comes back from that app, the activity finishes itself.
 */
package com.minelor.store.billing.bluepay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelor.store.PFPay;

public class WebViewActivity extends Activity {

    /**
     * Set once an SMS intent has been sent; onRestart reads it to close the page on return.
     */
    public boolean mSmsActivityOpened = false;
    public static boolean WebViewInitialize() {

        return true;

    }

    public static void WebViewFinilize() {
        WebViewRemove();
    }

    /**
     * Returns false when there is no main activity or an instance already exists; the URL travels
     * in the "urlString" extra that onCreate reads.
     */
    public static boolean WebViewShowWithUrlString(String urlString) {

        Activity mainActivity = PFPay.getMainActivity();
        if (mainActivity == null) {
            return false;
        }

        if (null != sWebViewActivity) {
            return false;
        }

        Intent intent = new Intent(mainActivity, WebViewActivity.class);
        intent.putExtra("urlString", urlString);
        mainActivity.startActivity(intent);
        return true;
    }

    public static boolean WebViewShown() {
        return null != sWebViewActivity;
    }

    /**
     * Returns true only if an instance existed; finish leads to onDestroy, which clears
     * sWebViewActivity.
     */
    public static boolean WebViewRemove() {
        if (null != sWebViewActivity) {
            sWebViewActivity.finish();
            return true;
        }
        return false;
    }

    /**
     * Returns "" when there is no main activity; otherwise it returns the locale's country code,
     * which can itself be empty.
     */
    public static String WebViewCurrentCountryCode() {
        Activity mainActivity = PFPay.getMainActivity();
        if (mainActivity == null) {
            return "";
        }
        Configuration config = mainActivity.getResources().getConfiguration();
        String countryCode = config.locale.getCountry();
        return countryCode;
    }

    // app life cycle
    public static WebViewActivity sWebViewActivity = null;

    public WebView mWebView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published before loading so that WebViewShown and WebViewRemove see this instance at
        // once.
        sWebViewActivity = this;

        mWebView = new WebView(this);
        this.setContentView(mWebView);

        bridgeWebPage(mWebView);

        Intent intent = this.getIntent();

        String urlString = intent.getStringExtra("urlString");
        if (null != urlString) {
            mWebView.loadUrl(urlString);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field lets a later WebViewShowWithUrlString call open a new page.
        sWebViewActivity = null;
    }

    // close the web view when returning from the SMS app
    @Override
    public void onRestart(){
        super.onRestart();

        // onRestart fires when the activity comes back from being stopped, such as after the SMS
        // app; it only closes if an SMS link was followed.
        if (mSmsActivityOpened) {
            finish();
        }
    }

    private void bridgeWebPage(WebView webview) {
        WebSettings webSettings = webview.getSettings();
        // enable JavaScript
        webSettings.setJavaScriptEnabled(true);
        // set webviewclient, make webpage boot in webview core
        webview.setWebViewClient(new WebViewClient() {

            private boolean handleSmsUrl(String url) {
                if (null == url) {
                    return false;
                }
                // Matches any URL with that prefix, such as "sms:" links; returning true tells the
                // WebView not to load it itself.
                if (url.startsWith("sms")) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    WebViewActivity.this.startActivity(intent);
                    mSmsActivityOpened = true;
                    return true;
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleSmsUrl(url)) {
                    return true;
                }

                // Returning false keeps other links loading inside this WebView rather than an
                // external browser.
                return false;
            }

            // The request-based overload is used from API 24 on; both overloads share handleSmsUrl
            // so behaviour matches across versions.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (handleSmsUrl(request.getUrl().toString())) {
                    return true;
                }

                return false;
            }

        });

    }

}
