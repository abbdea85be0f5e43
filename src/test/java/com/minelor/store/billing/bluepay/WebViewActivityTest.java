/*
 * Opens WebViewActivity the way the engine does, through the static WebViewShowWithUrlString,
 * which starts it from the activity given to PFPay.initialize. The helper open then builds that
 * started intent into a live activity. The test checks that only one page can be up at a time,
 * that ordinary links load inside the page, that sms: links go to the SMS app, and that both a
 * restart and WebViewRemove close the page.
 */
package com.minelor.store.billing.bluepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.minelor.store.PFPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * The start is taken from the game activity's started-activity queue, so PFPay must already be
     * initialised with that same activity.
     */
    private static ActivityController<WebViewActivity> open(Activity game, String url) {
        assertTrue(WebViewActivity.WebViewShowWithUrlString(url));
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    @Test
    public void pageOpensHandsSmsLinksToTheSmsAppAndCloses() {
        Activity game = Robolectric.setupActivity(Activity.class);
        PFPay.initialize(game);
        ActivityController<WebViewActivity> page = open(game, "file:///data/pay.html");
        assertEquals("file:///data/pay.html", shadowOf(page.get().mWebView).getLastLoadedUrl());
        assertTrue(WebViewActivity.WebViewShown());
        // While a page is shown, a second show request is refused.
        assertFalse(WebViewActivity.WebViewShowWithUrlString("file:///data/other.html"));

        WebViewClient client = shadowOf(page.get().mWebView).getWebViewClient();
        // false lets the WebView load the link itself; true means the activity handled it, here by
        // starting an ACTION_SENDTO intent with the same URI.
        assertFalse(client.shouldOverrideUrlLoading(page.get().mWebView, "file:///data/next.html"));
        assertTrue(client.shouldOverrideUrlLoading(page.get().mWebView, "sms:12345?body=PAY%20100"));
        Intent sms = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:12345?body=PAY%20100", sms.getDataString());
        // Back from the SMS app, the page closes
        page.pause().stop().restart();
        assertTrue(page.get().isFinishing());
        // WebViewShown reports false once the finished page has been destroyed.
        page.destroy();
        assertFalse(WebViewActivity.WebViewShown());

        // The engine closes a page with WebViewRemove
        page = open(game, "file:///data/pay.html");
        assertTrue(WebViewActivity.WebViewRemove());
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        // With no page left, WebViewRemove returns false.
        assertFalse(WebViewActivity.WebViewRemove());
    }
}
