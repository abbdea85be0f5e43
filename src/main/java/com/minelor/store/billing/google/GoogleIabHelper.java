/*
 * Binds the Play billing service, checks that in-app billing v3 is supported, and from then on
 * serves purchases, consumes, restores and SKU-details queries through the bound
 * IInAppBillingService stub. Setup must end with response 0, which sets mSetupDone, before
 * checkSetupDone lets any other call through. A purchase starts from an activity in
 * launchPurchaseFlow and ends in handleActivityResult, which pairs the store's reply with the
 * listener and item saved in mPurchaseListener and mPurchasing. Each operation brackets its work
 * with flagStartAsync and flagEndAsync, and the background ones post that end and their listener
 * back to the main thread through mHandler.
 */
package com.minelor.store.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.minelor.store.PFPay;
import com.minelor.store.billing.IabException;
import com.minelor.store.billing.IabHelper;
import com.minelor.store.billing.IabInventory;
import com.minelor.store.billing.IabPurchase;
import com.minelor.store.billing.IabResult;
import com.minelor.store.billing.IabSkuDetails;
import com.minelor.store.util.LogUtil;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The Google Play helper: binds the Play in-app billing service (API 3) by its intent and runs the
 * purchase flow, consumes, restores and SKU-details queries through it. Service calls run off the
 * main thread; results are delivered on it. A purchase counts only when its signature verifies
 * against the app's public key, kept in the game's settings (the preferences named by the app's
 * string "PreferenceName") under GooglePlayIabService.PUBLICKEY_KEY. Where no billing service
 * resolves, setup fails with response 3 (billing unavailable).
 */
public class GoogleIabHelper extends IabHelper {
    public static final String TAG = "GoogleIabHelper";
    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    // Request code of the purchase flow; IabActivity sends itself a cancelled result under it.
    public static final int RC_REQUEST = 10001;

    /**
     * Codes 0, 1 and 3 are billing-service responses; the negative codes come only from this
     * helper: -1001 for remote exceptions, -1002 for bad or missing replies, -1003 for failed
     * signature checks, -1004 for a flow that could not start.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    // The details of the last successful SKU-details fetch.
    public static List<IabSkuDetails> mSkuDetails = new ArrayList<>();

    /**
     * Called on the main thread with the consumed purchase and either a success result or the
     * result carried by the IabException.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(IabPurchase purchase, IabResult result);
    }

    /**
     * The application context serves for the package name sent with every service call, for
     * binding and for reading the public key's preferences.
     */
    private final Context mContext = PFPay.getAppContext();
    /**
     * Main-looper handler: worker threads post their results through it so listeners and
     * flagEndAsync run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; every service call
     * dereferences it, so calls work only while the service is connected.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    // The listener and item of the purchase flow that waits for its activity result.
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Item type and SKU of the purchase in flight; handleActivityResult builds its reported
     * purchase from it.
     */
    private IabPurchase mPurchasing;

    /**
     * The result comes back later through onServiceConnected when binding starts, or at once with
     * code 3 when the device lacks the service or bindService returns false.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts at -1001 so a RemoteException is reported as a remote failure rather than
                // passing as OK.
                int response = IABHELPER_REMOTE_EXCEPTION;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "RemoteException while setting up in-app billing: " + e);
                }
                // Only response 0 completes setup; for example response 3 leaves mSetupDone false,
                // so later calls fail checkSetupDone.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the stub is dropped; mSetupDone keeps its value.
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService rejects implicit service intents on Android 5.0 and later, so the Play Store
        // package is named explicitly.
        serviceIntent.setPackage("com.android.vending");
        // The availability check short-circuits, so bindService is not even tried on a device
        // without the service.
        if (!GooglePlayIabService.checkAvailableOnThisDevice()
                || !mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not call unbindService on a connection that was never bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * After this, calls guarded by checkSetupDone fail until startSetup succeeds again; a purchase
     * result arriving now finds no listener and is swallowed.
     */
    public void dispose() {
        mSetupDone = false;
        if (mServiceConn != null)
            mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts Play's purchase screen from act; its result comes back through handleActivityResult.
     * When the flow cannot start, the listener hears why at once and act is finished.
     */
    public void launchPurchaseFlow(Activity act, String sku, String itemType, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        // Setup must be done; flagStartAsync marks the flow in flight until handleActivityResult
        // or the failure path below calls flagEndAsync.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, itemType, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Saved before the purchase screen starts, so handleActivityResult can find them
                // when the result comes back.
                mPurchaseListener = listener;
                mPurchasing = new IabPurchase(itemType, sku);
                // RC_REQUEST ties the screen's result to handleActivityResult; the fill-in intent
                // is empty and all flags are zero.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), RC_REQUEST, new Intent(), 0, 0, 0);
                return;
            }
            // The store's non-zero code passes through unchanged, e.g. 7 when the item is already
            // owned.
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException | RemoteException e) {
            // A failed send and a remote exception both report -1004.
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to start the purchase flow: " + e);
        }
        // On failure the in-flight state is undone, act is finished and the listener hears at
        // once, with a purchase holding only item type and SKU.
        mPurchaseListener = null;
        flagEndAsync();
        act.finish();
        listener.onIabPurchaseFinished(result, new IabPurchase(itemType, sku));
    }

    /**
     * Takes the purchase screen's result (request code RC_REQUEST) and reports it once: cancelled,
     * the store's error, a signature that does not verify, or the verified purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result belongs to someone else.
        if (requestCode != RC_REQUEST)
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // No flow waiting (already reported or disposed): the result is taken but nothing is
        // reported, so each launch reports once.
        if (listener == null)
            return true;
        // Cleared before reporting, so a repeated result for the same flow falls into the branch
        // above.
        mPurchaseListener = null;
        flagEndAsync();

        IabPurchase purchase = mPurchasing;
        IabResult result;
        // A missing intent or a missing RESPONSE_CODE both read as 0; the checks below decide the
        // outcome.
        int response = data == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Cancellation wins whatever the response code says.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // For example RESULT_OK with response 0 but no INAPP_PURCHASE_DATA gives -1002, while
            // a store code such as 6 is passed on as is.
            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                    "Problem purchasing item.");
        } else if (!verifyPurchase(purchaseData, signature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
        } else {
            // Only a verified purchase carries the store's JSON and signature, the fields the
            // listeners forward to the engine.
            purchase = new IabPurchase(purchase.getItemType(), purchase.getSku(), purchaseData, signature);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Blocks on the service, so it is run off the main thread as consumeAsync does; the purchase
     * token identifies what to consume and any non-zero response is thrown with its code.
     */
    public void consume(IabPurchase purchase) throws IabException {
        checkSetupDone("consume");
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            if (response != BILLING_RESPONSE_RESULT_OK)
                throw new IabException(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
        }
    }

    public void consumeAsync(final IabPurchase purchase, final OnConsumeFinishedListener listener) {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to success and is replaced by the exception's result when consume
                // throws.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                try {
                    consume(purchase);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult consumeResult = result;
                // flagEndAsync runs in the same main-thread step as the listener, so the next
                // operation can start from inside the callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /** Asks the store for the owned "inapp" purchases whose signature verifies. */
    public void restorePurchasesAsync(final RestorePurchasessFinishedListener listener) {
        checkSetupDone("restorePurchases");
        flagStartAsync("restorePurchases");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh inventory per call, filled on the worker thread and handed over only
                // after the query has returned.
                final IabInventory inventory = new IabInventory();
                final IabResult result = queryPurchases(inventory);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onRestorePurchasessFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    public void fetchSkusDetailsAsync(final List<String> skus, final FetchSkusDetailsFinishedListener listener) {
        checkSetupDone("fetchSkusDetails");
        flagStartAsync("fetchSkusDetails");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final IabInventory inventory = new IabInventory();
                final IabResult result = querySkuDetails(skus, inventory);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        listener.onFetchSkusDetailsFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * One getPurchases call with no continuation token; the data and signature lists run in
     * parallel and are matched by index.
     */
    private IabResult queryPurchases(IabInventory inventory) {
        try {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < purchases.size(); i++) {
                // A purchase that fails verification is skipped without changing the result: with
                // three owned and one failing, the inventory holds two and the result is still OK.
                if (verifyPurchase(purchases.get(i), signatures.get(i)))
                    inventory.addPurchase(new IabPurchase(ITEM_TYPE_INAPP, null, purchases.get(i), signatures.get(i)));
            }
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    private IabResult querySkuDetails(List<String> skus, IabInventory inventory) {
        Bundle query = new Bundle();
        // The store expects an ArrayList, so the given list is copied into one.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        try {
            Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK)
                return new IabResult(response, "Error querying SKU details.");
            // Each entry is a details JSON object; one that does not parse turns the whole result
            // into -1002, though earlier entries are already in the inventory.
            for (String json : details.getStringArrayList("DETAILS_LIST"))
                inventory.addSkuDetails(new IabSkuDetails(json));
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying SKU details.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Bad SKU details from the billing service.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "SKU details query successful.");
    }

    // The store leaves RESPONSE_CODE out when it is OK.
    private static int getResponseCode(Bundle bundle) {
        // A null bundle counts as OK too.
        return bundle == null ? BILLING_RESPONSE_RESULT_OK : bundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
    }

    /** True when signature is the store's SHA1withRSA signature of purchaseData under the app's key. */
    private boolean verifyPurchase(String purchaseData, String signature) {
        // The key is read afresh on each check, so a key stored after setup still applies; when
        // none is stored it reads as empty.
        String key = mContext.getSharedPreferences(PFPay.getStringResourceOfApp("PreferenceName"), Context.MODE_PRIVATE)
                .getString(GooglePlayIabService.PUBLICKEY_KEY, "");
        // An empty key or signature fails without any cryptographic work.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(signature))
            return false;
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
            // getBytes uses the platform charset, which is UTF-8 on Android.
            sig.update(purchaseData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(TAG, "Purchase signature check failed: " + e);
            return false;
        }
    }
}
