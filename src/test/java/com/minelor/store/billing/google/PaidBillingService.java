/*
 * Stands in for Play's billing service inside the test process. The constructor generates an RSA
 * pair, stores the public half Base64-encoded under GooglePlayIabService.PUBLICKEY_KEY in the
 * app's preferences, makes the Play bind intent resolve, and makes binding that component return
 * this object. getBuyIntent leaves one pending purchase; paidResult signs it and records it as
 * owned; getPurchases reports the owned entries and consumePurchase removes them. Tests read owned
 * and consumed and may set buyResponse before a purchase.
 */
package com.minelor.store.billing.google;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.minelor.brutalage_test.R;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test-only Play billing service that takes payment: bound in place of the absent Play service,
 * it sells every SKU, signs each purchase with its own key (whose public half it installs as the
 * app's key) and forgets a purchase once it is consumed.
 */
public class PaidBillingService extends IInAppBillingService.Stub {
    /**
     * Insertion order is kept, so getPurchases lists purchases in the order they were paid; the
     * value is {data, signature}.
     */
    public final Map<String, String[]> owned = new LinkedHashMap<>(); // token -> data, signature
    /**
     * Tokens in the order they were consumed.
     */
    public final ArrayList<String> consumed = new ArrayList<>();
    /**
     * RESPONSE_CODE returned by getBuyIntent; 0 is success.
     */
    public int buyResponse = 0;
    private final KeyPair keys;
    /**
     * Data and token of the latest getBuyIntent call; paidResult needs one to have happened.
     */
    private String pending, pendingToken;
    /**
     * Per-instance counter behind token-1, token-2 and so on.
     */
    private int orders;

    public PaidBillingService() throws Exception {
        // With the descriptor attached, asInterface on this binder returns the object itself
        // instead of a proxy.
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the key is stored before the
        // service reads it.
        app.getSharedPreferences(app.getString(R.string.PreferenceName), 0).edit().putString(
                GooglePlayIabService.PUBLICKEY_KEY, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)).commit();
        // Both the resolve entry and the bind mapping below are needed: the first lets the bind
        // intent resolve, the second gives the binder for that component.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), this);
    }

    /** What Play's purchase screen hands back once the user paid; signed by another key if not valid. */
    public Intent paidResult(boolean validSignature) throws Exception {
        // Signs the exact bytes of the pending data JSON, which is what the installed public key
        // is checked against.
        Signature signer = Signature.getInstance("SHA1withRSA");
        // A throwaway key makes a signature that cannot verify against the installed public key.
        signer.initSign(validSignature ? keys.getPrivate()
                : KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signer.update(pending.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // Stored as owned even when the signature is bad, so getPurchases still reports it.
        owned.put(pendingToken, new String[]{pending, signature});
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", pending)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers supported for every API version and type.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
            details.add("{\"productId\":\"" + sku + "\",\"type\":\"inapp\",\"price\":\"$0.99\"}");
        Bundle result = new Bundle();
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
        // Pre-increment, so the first purchase gets token-1.
        pendingToken = "token-" + ++orders;
        // E.g. sku gems_100 and payload order-1 give
        // {"productId":"gems_100","purchaseToken":"token-1","developerPayload":"order-1"}.
        pending = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + pendingToken
                + "\",\"developerPayload\":\"" + payload + "\"}";
        Bundle result = new Bundle();
        // A non-zero buyResponse still comes with a BUY_INTENT.
        result.putInt("RESPONSE_CODE", buyResponse);
        // Nothing handles this action; tests deliver Play's result themselves through
        // onActivityResult.
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent("play.purchase.screen"), PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle result = new Bundle();
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (owned.remove(purchaseToken) == null)
            return 8; // item not owned
        consumed.add(purchaseToken);
        return 0;
    }
}
