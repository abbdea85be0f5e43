/*
 * Runs the store calls in a fixed order in one Robolectric test. Each call goes through
 * fromEngine. What it sends back is drained from EngineRecorder.calls by engineGot right after the
 * step that causes it. The WeChat reply and the web page screens are built by hand from the
 * intents the game started. Later steps depend on earlier state: the launcher must have started,
 * and WeChat's package must be installed before the second purchase.
 */
package examples;

import static com.minelor.engine.EngineRun.fromEngine;
import static com.minelor.store.EngineRecorder.calls;
import static com.minelor.store.EngineRecorder.settleCalls;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.minelor.brutalage_test.wxapi.WXPayEntryActivity;
import com.minelor.engine.EngineRun;
import com.minelor.project.CustomGameActivity;
import com.minelor.store.EngineRecorder;
import com.minelor.store.PFPay;
import com.minelor.store.billing.alipay.AlipayIabService;
import com.minelor.store.billing.bluepay.WebViewActivity;
import com.minelor.store.billing.google.GooglePlayIabService;
import com.minelor.store.billing.wechat.WechatIabService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Starts the game (its launcher hands itself to PFPay), then each payment as the engine does, from
 * a thread of its own, on the stand-ins (no Play billing service, no Alipay, no
 * WeChat on this device, then WeChat installed and the user backing out of the payment), and prints what reaches the engine (EngineRecorder's shadows stand in
 * for the engine's JNI side). The bluepay page is a local file.
 * mvn -q -Pexample test -Dtest=StoreExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRecorder.Purchase.class, EngineRecorder.Restore.class, EngineRecorder.SkusDetails.class,
        EngineRecorder.Alipay.class, EngineRecorder.Wechat.class})
public class StoreExample {

    // Calls settleCalls with the number of engine calls the step expects, then prints everything
    // recorded in arrival order. Removing from index 0 until empty leaves calls clear, so the next
    // step prints only its own calls.
    private static void engineGot(int count) throws Exception {
        settleCalls(count);
        while (!calls.isEmpty())
            System.out.println("  engine got: " + calls.remove(0));
    }

    @Test
    public void run() throws Exception {
        CustomGameActivity game = EngineRun.start(true).get();
        System.out.println("game started; PFPay's main activity: " + PFPay.getMainActivity());

        System.out.println("Google Play billing on this device: " + fromEngine(GooglePlayIabService::checkAvailableOnThisDevice));
        System.out.println("Google Play purchase(gems_100) started: "
                + fromEngine(() -> GooglePlayIabService.purchase("gems_100", "inapp", "order-1")));
        // Each of these store calls is expected to produce one engine call, hence the count of 1.
        engineGot(1);
        System.out.println("Google Play fetchSkuDetails started: "
                + fromEngine(() -> GooglePlayIabService.fetchSkuDetails(Arrays.asList("gems_100"))));
        engineGot(1);
        System.out.println("Google Play initialize (restores purchases): " + fromEngine(GooglePlayIabService::initialize));
        engineGot(1);

        System.out.println("Alipay purchase started: " + fromEngine(() -> AlipayIabService.purchase("gems_100",
                "{\"subject\":\"100 gems\",\"signed_data\":\"app_id=1&biz_content=gems_100&sign=x\"}")));
        engineGot(1);

        // initialize returns nothing, so the lambda returns null to fit fromEngine.
        fromEngine(() -> { WechatIabService.initialize(); return null; });
        System.out.println("WeChat installed: " + fromEngine(WechatIabService::checkAvailableOnThisDevice));
        // This purchase runs before any package under WeChat's name is installed, so it shows the
        // not-installed case.
        System.out.println("WeChat Pay purchase started: " + fromEngine(() -> WechatIabService.purchase("order-1",
                "{\"mch_id\":\"1\",\"prepay_id\":\"wx1\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}")));
        // Registers a package under that name with the shadow PackageManager, so the second
        // purchase runs with it present.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(weChat);
        // Drops the activities started so far, so getNextStartedActivity below returns the one
        // this purchase starts.
        shadowOf(game).clearNextStartedActivities();
        System.out.println("WeChat installed, purchase started: " + fromEngine(() -> WechatIabService.purchase("order-2",
                "{\"mch_id\":\"1\",\"prepay_id\":\"wx2\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}")));
        Intent answer = shadowOf(game).getNextStartedActivity();
        System.out.println("  WeChat answers into: " + answer.getComponent().getClassName());
        // The started intent is replayed into WXPayEntryActivity; setup() takes it through create,
        // start and resume as a real launch would.
        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry screen's result is the one engine call expected here.
        engineGot(1);
        System.out.println("  entry screen finishing: " + payEntry.isFinishing());

        File page = new File(game.getFilesDir(), "pay.html");
        Files.write(page.toPath(), ("<html><body><h1>100 gems</h1>"
                + "<a href=\"sms:12345?body=PAY%20100\">Pay by SMS</a></body></html>").getBytes());
        System.out.println("bluepay page opened: " + fromEngine(() -> WebViewActivity.WebViewShowWithUrlString("file://" + page)));
        ActivityController<WebViewActivity> screen = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        WebView webView = screen.get().mWebView;
        System.out.println("  WebView shows: " + shadowOf(webView).getLastLoadedUrl());
        // Calls the page's WebViewClient directly with the link's URL, as a tap would; the printed
        // boolean is whether the client took the load over.
        System.out.println("  tap on the SMS link handled by the page: "
                + shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:12345?body=PAY%20100"));
        // The SMS intent is read from the web screen's shadow, since that screen started it, not
        // the game.
        Intent sms = shadowOf(screen.get()).getNextStartedActivity();
        System.out.println("  handed to the SMS app: " + sms.getAction() + " " + sms.getData());
        // Leaving for the SMS app and coming back is played as pause, stop, restart; the next line
        // shows whether coming back closes the page.
        screen.pause().stop().restart();
        System.out.println("  back from the SMS app, page closing: " + screen.get().isFinishing());
        screen.destroy();
        System.out.println("  page shown: " + WebViewActivity.WebViewShown());

        // Second round: the page is opened again and this time closed from the engine side by
        // WebViewRemove instead of by the user.
        fromEngine(() -> WebViewActivity.WebViewShowWithUrlString("file://" + page));
        screen = Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("bluepay page closed by the engine: " + fromEngine(WebViewActivity::WebViewRemove)
                + ", finishing: " + screen.get().isFinishing());
    }
}
