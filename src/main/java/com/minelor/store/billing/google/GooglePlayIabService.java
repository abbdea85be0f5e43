/*
 * Wraps a Google Play in-app billing helper (GoogleIabHelper) behind IIabService and exposes
 * static entry points for purchasing, consuming, fetching SKU details and restoring purchases.
 * Each entry point first sets up a helper through startIabHelper, then runs an asynchronous helper
 * call whose finished-listener turns the IabResult into an IabCallbacks call and then calls
 * stopIabHelper. Purchases go only through the singleton: launchPurchaseFlow saves the caller's
 * listener and starts IabActivity, which drives the singleton's helper, passes activity results
 * back to it, and reports a cancellation if the user returns or the activity dies first. The
 * singleton's mHelper, mSavedOnPurchaseListener and mWaitingServiceResponse are shared across
 * these classes, and consume, fetch and restore need a helper that has finished setup before they
 * are called.
 */
package com.minelor.store.billing.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.minelor.store.PFPay;
import com.minelor.store.billing.IIabService;
import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabException;
import com.minelor.store.billing.IabHelper;
import com.minelor.store.billing.IabInventory;
import com.minelor.store.billing.IabPurchase;
import com.minelor.store.billing.IabResult;
import com.minelor.store.billing.IabSkuDetails;
import com.minelor.store.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main interface for Java programmers to interact with the Google Play In App Billing Service.
 */
public class GooglePlayIabService implements IIabService {
    public static final String TAG = "GPLAYSERVICE";

    public static final String PUBLICKEY_KEY = "PO#SU#SO#GU";
    // Intent extra keys passed to IabActivity
    public static final String SKU = "ID#sku";
    public static final String ITEM_TYPE = "ID#itemType";
    public static final String EXTRA_DATA = "ID#extraData";
    public static boolean AllowAndroidTestPurchases;
    // The single instance of this extension class
    public static GooglePlayIabService mInstance;
    /**
     * Null until startIabHelper creates a helper, and set back to null by stopIabHelper once the
     * helper is disposed; isIabServiceInitialized treats null as not set up.
     */
    public GoogleIabHelper mHelper = null;

    // Keep the helper open in the background instead of stopping it after each operation.
    public boolean keepIabServiceOpen = false;
    // Set while IabActivity waits for the result of the purchase flow.
    public boolean mWaitingServiceResponse = false;

    /**
     * Written by launchPurchaseFlow and read by IabActivity and OnIabPurchaseFinishedListener
     * through getInstance(), so a purchase result only reaches this listener when the flow was
     * started on the singleton.
     */
    public IabCallbacks.OnPurchaseListener mSavedOnPurchaseListener = null;

    /**
     * Check if Google Play Android Services Billing is available in the user's phone.
     */
    public static boolean checkAvailableOnThisDevice() {
        // The library requires Android Services installed in the device to work
        // so it's required to check if the mService is actually available on the device.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package means only that package's billing service
        // can match the bind action.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> list = PFPay.getAppContext().getPackageManager()
                .queryIntentServices(serviceIntent, 0);
        // An empty result means no installed service handles the billing bind action, so billing
        // cannot be used.
        if (list == null || list.isEmpty()) {
            LogUtil.e(TAG, "Billing service unavailable on device.");
            return false;
        }
        return true;
    }

    /**
     * Created lazily on first use; the static consume, fetchSkuDetails and restorePurchase paths
     * build their own instances instead, so their helpers are separate from this one.
     */
    public static GooglePlayIabService getInstance() {
        if (null == mInstance) {
            mInstance = new GooglePlayIabService();
        }
        return mInstance;
    }

    @SuppressWarnings("unused")
    public static boolean initialize() {
        LogUtil.d(TAG, "initialize iab service!");
        // Returns true as soon as the restore has been scheduled; the restore's outcome goes to
        // GooglePlayRestorePurchasesListener.
        restorePurchase();
        return true;
    }

    @SuppressWarnings("unused")
    public static void destroy() {
        if (mInstance == null)
            return;

        // The flag is cleared first because stopIabHelper refuses to dispose the helper while it
        // is set.
        mInstance.keepIabServiceOpen = false;
        mInstance.stopIabHelper(new IabCallbacks.IabInitListener() {
            @Override
            public void success(boolean isWaitingForResponse) {
                LogUtil.d(TAG, "Stop IabHelper OK!");
            }

            @Override
            public void fail(String message) {
                LogUtil.d(TAG, "Stop IabHelper Failed: " + message);
            }
        });
        // The singleton is dropped even if the stop was refused, for example during an async
        // operation, so the next getInstance starts again with no helper.
        mInstance = null;
    }

    @Override
    public void initializeBillingService(IabCallbacks.IabInitListener listener) {
        // If the helper is already set up, the listener gets success(true) at once; otherwise it
        // gets success(false) or fail once setup finishes.
        startIabHelper(new OnIabSetupFinishedListener(listener));
    }

    public void initializeBillingService() {
        initializeBillingService(new IabCallbacks.IabInitListener() {
            @Override
            public void success(boolean isWaitingResponse) {
                LogUtil.d(TAG, "initialize Google Play IAB Service successfully!");
            }

            @Override
            public void fail(String message) {
                LogUtil.e(TAG, "initialize Google Play IAB Service Failed: " + message);
            }
        });
    }

    @Override
    public boolean isIabServiceInitialized() {
        // No helper yet, or one that was disposed by stopIabHelper, counts as not initialized.
        if (mHelper == null)
            return false;

        return mHelper.isSetupDone();
    }

    /**
     * Start purchase flow
     */
    @Override
    public void launchPurchaseFlow(String productId, String itemType, IabCallbacks.OnPurchaseListener listener,
                                   String payload) {
        LogUtil.d(TAG, "launchPurchaseFlow: sku = " + productId);

        try {
            // The purchase flow runs inside a separate helper activity.
            Intent intent = new Intent(PFPay.getAppContext(), IabActivity.class);
            intent.putExtra(SKU, productId);
            intent.putExtra(ITEM_TYPE, itemType);
            intent.putExtra(EXTRA_DATA, payload);
            // Saved before the activity starts, because IabActivity and the purchase-finished
            // listener look it up on the singleton rather than receiving it directly.
            mSavedOnPurchaseListener = listener;

            if (PFPay.getAppContext() instanceof Activity)
                ((Activity) PFPay.getAppContext()).startActivity(intent);
                // Starting an activity from a non-activity context requires a new task
            else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PFPay.getAppContext().startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "(launchPurchaseFlow) Error purchasing item " + e.getMessage());
            // The failure is reported with the type "inapp" whatever itemType was requested.
            listener.fail(new IabPurchase("inapp", productId));
        }
    }

    @SuppressWarnings("unused")
    public static boolean purchase(String productId, String itemType, String payload) {
        // Posts launchPurchaseFlow to the UI thread on the singleton, setting the helper up first
        // when it is not ready. The return value is true once that is scheduled, not when the
        // purchase completes; false only when an exception is thrown here, after the failure has
        // been reported to a new GooglePlayPurchaseListener.
        LogUtil.d(TAG, "purchase, sku = " + productId);

        try {
            if (GooglePlayIabService.getInstance().isIabServiceInitialized()) {
                PFPay.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayIabService.getInstance().launchPurchaseFlow(productId, itemType,
                                new GooglePlayPurchaseListener(), payload);
                    }
                });
            } else {
                // Setup failure never reaches launchPurchaseFlow, so the failure is reported here
                // directly with type "inapp".
                GooglePlayIabService.getInstance().initializeBillingService(
                        new IabCallbacks.IabInitListener() {
                            @Override
                            public void success(boolean isWaitingResponse) {
                                PFPay.getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GooglePlayIabService.getInstance().launchPurchaseFlow(productId, itemType,
                                                new GooglePlayPurchaseListener(), payload);
                                    }
                                });
                            }

                            @Override
                            public void fail(String message) {
                                LogUtil.e(TAG, "initialize google play service failed!");
                                new GooglePlayPurchaseListener().fail(
                                        new IabPurchase("inapp", productId));
                            }
                        });
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "launch purchase failed:" + e.getMessage());
            new GooglePlayPurchaseListener().fail(new IabPurchase("inapp", productId));
        }
        return false;
    }

    /**
     * Same flow as the three-argument overload, but always sends the fixed payload "user payload".
     */
    public static boolean purchase(String productId, String itemType) {
        LogUtil.d(TAG, "purchase, sku = " + productId);

        try {
            if (GooglePlayIabService.getInstance().isIabServiceInitialized()) {
                PFPay.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayIabService.getInstance().launchPurchaseFlow(productId, itemType,
                                new GooglePlayPurchaseListener(), "user payload");
                    }
                });
            } else {
                GooglePlayIabService.getInstance().initializeBillingService(
                        new IabCallbacks.IabInitListener() {
                            @Override
                            public void success(boolean isWaitingResponse) {
                                PFPay.getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GooglePlayIabService.getInstance().launchPurchaseFlow(productId, itemType,
                                                new GooglePlayPurchaseListener(), "user payload");
                                    }
                                });
                            }

                            @Override
                            public void fail(String message) {
                                LogUtil.e(TAG, "initialize google play service failed!");
                                new GooglePlayPurchaseListener().fail(
                                        new IabPurchase("inapp", productId));
                            }
                        });
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "launch purchase failed:" + e.getMessage());
            new GooglePlayPurchaseListener().fail(new IabPurchase("inapp", productId));
        }
        return false;
    }

    @Override
    public void consume(IabPurchase itemInfo) throws IabException {
        // Synchronous; mHelper must already be set up, and any IabException from the helper
        // propagates to the caller.
        mHelper.consume(itemInfo);
    }

    @Override
    public void consumeAsync(IabPurchase purchase, final IabCallbacks.OnConsumeListener consumeListener) {
        mHelper.consumeAsync(purchase, new GoogleIabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(IabPurchase purchase, IabResult result) {
                // The helper's IabResult is reduced to success with the purchase, or fail with the
                // result message.
                if (result.isSuccess())
                    consumeListener.success(purchase);
                else
                    consumeListener.fail(result.getMessage());
            }
        });
    }

    @SuppressWarnings("unused")
    public static void consume(String skuName, String extra_data) {
        // A missing or empty SKU name ends the call without setting up a helper or invoking any
        // callback.
        if (skuName == null || skuName.isEmpty()) {
            LogUtil.d(TAG, "consum purchase param error!");
            return;
        }

        try {
            final IabPurchase purchase = new IabPurchase("inapp", skuName, extra_data);
            // A fresh instance with keepIabServiceOpen false, so stopIabHelper after the consume
            // disposes this helper unless an async operation is still running.
            final GooglePlayIabService iab_service = new GooglePlayIabService();
            iab_service.initializeBillingService(new IabCallbacks.IabInitListener() {
                @Override
                public void success(boolean isWaitingResponse) {
                    iab_service.consumeAsync(purchase, new IabCallbacks.OnConsumeListener() {
                        @Override
                        public void success(IabPurchase purchase) {
                            LogUtil.e(TAG, "consume purchase success!");
                            iab_service.stopIabHelper(null);
                        }

                        @Override
                        public void fail(String message) {
                            LogUtil.e(TAG, "consume purchase failed!");
                            iab_service.stopIabHelper(null);
                        }
                    });
                }

                @Override
                public void fail(String message) {
                    LogUtil.e(TAG, "consume purchase failed: init iab service failed!");
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "consum purchase failed:" + e.getMessage());
        }
    }

    /**
     * Sets up a fresh instance and fetches details for the given SKUs into
     * GooglePlayFetchSkusDetailsListener; setup failure is reported to a new listener of that
     * type. Returns true once setup has started, not when details arrive.
     */
    public static boolean fetchSkuDetails(List<String> skus_) {
        LogUtil.d(TAG, "start fetch skus list!");

        try {
            final GooglePlayIabService iab_service = new GooglePlayIabService();

            iab_service.initializeBillingService(new IabCallbacks.IabInitListener() {
                @Override
                public void success(boolean isWaitingResponse) {
                    iab_service.fetchSkusDetailsAsync(skus_, new GooglePlayFetchSkusDetailsListener());
                }

                @Override
                public void fail(String message) {
                    new GooglePlayFetchSkusDetailsListener().fail("init iab service failed!");
                }
            });

            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "fetch sku details failed: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void fetchSkusDetailsAsync(List<String> skus, IabCallbacks.OnFetchSkusDetailsListener listener) {
        // Requires a set-up mHelper; the wrapper listener converts the inventory into a list and
        // stops the helper afterwards.
        mHelper.fetchSkusDetailsAsync(skus, new FetchSkusDetailsFinishedListener(listener));
    }

    @Override
    public void restorePurchasesAsync(IabCallbacks.OnRestorePurchasesListener listener) {
        // Requires a set-up mHelper; the wrapper listener stops the helper after reporting.
        mHelper.restorePurchasesAsync(new RestorePurchasesFinishedListener(listener));
    }

    public static void restorePurchase() {
        LogUtil.d(TAG, "start restore purchases!");
        try {
            // Uses its own instance, so restoring never touches the singleton's helper or a
            // purchase in progress; the restore itself is posted to the main activity's UI thread.
            final GooglePlayIabService iab_service = new GooglePlayIabService();

            iab_service.initializeBillingService(
                    new IabCallbacks.IabInitListener() {
                        @Override
                        public void success(boolean isWaitingResponse) {
                            PFPay.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iab_service.restorePurchasesAsync(new GooglePlayRestorePurchasesListener());
                                }
                            });
                        }

                        @Override
                        public void fail(String message) {
                            LogUtil.d(TAG, "restore purchases failed!");
                            new GooglePlayRestorePurchasesListener().fail("init iab service failed!");
                        }
                    });
        } catch (Exception e) {
            LogUtil.e(TAG, "restore purchases failed");
        }
    }

    @Override
    public void startIabServiceInBg(IabCallbacks.IabInitListener listener) {
        // Set before starting so that the stopIabHelper calls made by the finished-listeners leave
        // this helper running until stopIabServiceInBg.
        keepIabServiceOpen = true;
        startIabHelper(new OnIabSetupFinishedListener(listener));
    }

    @Override
    public void stopIabServiceInBg(IabCallbacks.IabInitListener listener) {
        // Must be cleared before stopping, otherwise stopIabHelper would refuse and report
        // failure.
        keepIabServiceOpen = false;
        stopIabHelper(listener);
    }

    /**
     * Setup Google Play In App Billing
     */
    private synchronized void startIabHelper(OnIabSetupFinishedListener listener) {
        // An already set-up helper is reused and the caller gets success(true), while a fresh
        // setup reports success(false) from OnIabSetupFinishedListener.
        if (isIabServiceInitialized()) {
            LogUtil.d(TAG, "The helper is started. Just running the post start function.");
            if ((listener != null) && (listener.getIabInitListener() != null))
                listener.getIabInitListener().success(true);
        } else {
            LogUtil.d(TAG, "Creating IAB helper.");
            // Any existing helper whose setup has not finished is replaced here rather than
            // reused.
            mHelper = new GoogleIabHelper();

            LogUtil.d(TAG, "IAB helper Starting setup.");
            mHelper.startSetup(listener);
        }
    }

    /**
     * Stops the helper if it's already running.
     */
    private synchronized void stopIabHelper(IabCallbacks.IabInitListener listener) {

        // Prevent killing google play helper if it was
        // specifically put in open background mode
        if (keepIabServiceOpen) {
            // While kept open the helper is never disposed; the caller gets fail, or the refusal
            // is only logged when no listener was given.
            if (listener != null)
                listener.fail("Not stopping Google Service b/c the user run 'startIabServiceInBg'. Keeping it open.");
            else
                LogUtil.d(TAG, "Not stopping Google Service b/c the user run 'startIabServiceInBg'. Keeping it open.");
            return;
        }

        if (mHelper == null) {
            // Already stopped
            if (listener != null)
                listener.fail("Tried to stop Google Service when it was null.");
            else
                LogUtil.d(TAG, "Tried to stop Google Service when it was null.");
        } else {
            // The helper is not disposed while an async operation is running
            if (!mHelper.isAsyncInProgress()) {
                LogUtil.d(TAG, "Stopping Google Service");
                // Disposing and then clearing the field makes isIabServiceInitialized false, so
                // the next startIabHelper builds a new helper.
                mHelper.dispose();
                mHelper = null;
                if (listener != null)
                    listener.success(true);
            } else {
                if (listener != null)
                    listener.fail(
                            "Cannot stop Google Service during async process. Will be stopped when async operation is finished.");
                else
                    LogUtil.d(TAG,
                            "Cannot stop Google Service during async process. Will be stopped when async operation"
                                    + " is finished.");
            }
        }
    }

    public static void main(String[] args) {}

    /**
     * Transparent host activity for one purchase: it starts the singleton helper's purchase UI,
     * hands results back to the helper, and finishes itself after any result.
     */
    public static class IabActivity extends Activity {
        /**
         * Set only when the helper throws IllegalStateException, so onDestroy does not report a
         * cancellation for a flow that never started.
         */
        public boolean mInProgressDestroy = false;
        /**
         * Stays true until the first onResume; used by onStart to tell the first start from a
         * return after the purchase UI.
         */
        public boolean firstTime = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Intent intent = getIntent();
            final String sku = intent.getStringExtra(SKU);
            String itemType = intent.getStringExtra(ITEM_TYPE);
            String extraData = intent.getStringExtra(EXTRA_DATA);

            try {
                OnIabPurchaseFinishedListener listener = new OnIabPurchaseFinishedListener();
                // The flag is set only after the helper accepts the launch, so a thrown exception
                // leaves no pending response marked.
                GooglePlayIabService.getInstance().mHelper.launchPurchaseFlow(this, sku, itemType, listener, extraData);
                GooglePlayIabService.getInstance().mWaitingServiceResponse = true;
            } catch (final IllegalStateException e) {
                // On this path the saved purchase listener is not called and not cleared.
                mInProgressDestroy = true;
                finish();
            } catch (Exception e) {
                LogUtil.d(TAG, "MSG: " + e.getMessage());
                finish();
                LogUtil.e(TAG, "Error purchasing item :" + e.getMessage());
                // Clearing the flag before finish's onDestroy runs keeps onDestroy from reporting
                // a second, cancelled result for the same SKU.
                GooglePlayIabService.getInstance().mWaitingServiceResponse = false;
                if (GooglePlayIabService.getInstance().mSavedOnPurchaseListener != null) {
                    GooglePlayIabService.getInstance().mSavedOnPurchaseListener.fail(
                            new IabPurchase("inapp", sku));
                    GooglePlayIabService.getInstance().mSavedOnPurchaseListener = null;
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onStart() {
            LogUtil.d(TAG, "onStart 1");
            super.onStart();
            // Returning to this activity after the purchase UI: treat it as a cancelled purchase
            if (!firstTime) {
                if (PFPay.getAppContext() instanceof Activity) {
                    LogUtil.d(TAG, "onStart 2");
                    // Request code 10001 with RESULT_CANCELED and no data goes through the
                    // helper's handleActivityResult, and onActivityResult then finishes this
                    // activity.
                    onActivityResult(10001, RESULT_CANCELED, null);

                    // Bring main activity again to the front
                    Intent intent = new Intent(this, ((Activity) PFPay.getAppContext()).getClass());
                    // CLEAR_TOP removes activities stacked above an existing instance of the main
                    // activity class, bringing it back to the front.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    LogUtil.d(TAG, "onStart 3");
                    startActivity(intent);
                }
            }
            LogUtil.d(TAG, "onStart 4");
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        @Override
        public void onResume() {
            LogUtil.d(TAG, "onResume 1");
            super.onResume();
            // Because onStart runs before onResume, only a later restart of this activity sees
            // firstTime as false.
            firstTime = false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            LogUtil.d(TAG, "onActivityResult 1");
            // The helper gets the result first; false means it did not handle this request code.
            if (!GooglePlayIabService.getInstance().mHelper.handleActivityResult(requestCode, resultCode, data)) {
                LogUtil.d(TAG, "onActivityResult 2");
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
            LogUtil.d(TAG, "onActivityResult 3");

            // This activity only hosts the purchase flow.
            finish();
        }

        @Override
        public void onDestroy() {
            LogUtil.d(TAG, "onDestroy 1");
            // The flag is cleared when a purchase result arrives, so this branch only runs if the
            // activity dies while still waiting and was not ended by the IllegalStateException
            // path.
            if (!mInProgressDestroy && GooglePlayIabService.getInstance().mWaitingServiceResponse) {
                LogUtil.d(TAG, "onDestroy 2");
                GooglePlayIabService.getInstance().mWaitingServiceResponse = false;
                // Report the interrupted purchase as cancelled
                LogUtil.e(TAG, "IabActivity is destroyed during purchase.");
                onActivityResult(10001, RESULT_CANCELED, null);
            }
            LogUtil.d(TAG, "onDestroy 4");
            super.onDestroy();
        }
    }

    /**
     * Dispatches the helper's purchase result to the singleton's saved listener by response code.
     */
    private static class OnIabPurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {

        @Override
        public void onIabPurchaseFinished(IabResult result, IabPurchase purchase) {
            LogUtil.d(TAG, "IabPurchase finished: " + result + ", purchase: " + purchase);
            GooglePlayIabService.getInstance().mWaitingServiceResponse = false;

            // Response 0 goes to success, 1 to cancelled, 7 to alreadyOwned, and any other code to
            // fail; for 1 and 7 a separate restore also runs so owned items are reported again.
            if (result.getResponse() == 0) {
                GooglePlayIabService.getInstance().mSavedOnPurchaseListener.success(purchase);
            } else {
                if (result.getResponse() == 1) {
                    GooglePlayIabService.getInstance().mSavedOnPurchaseListener.cancelled(purchase);
                    // Run restore purchase to get all owned items updated.
                    GooglePlayIabService.restorePurchase();
                } else {
                    if (result.getResponse() == 7) {
                        GooglePlayIabService.getInstance().mSavedOnPurchaseListener.alreadyOwned(purchase);
                        GooglePlayIabService.restorePurchase();
                    } else {
                        GooglePlayIabService.getInstance().mSavedOnPurchaseListener.fail(purchase);
                    }
                }
            }
        }
    }

    /**
     * Invoked when the setup process completes. Checks if successful
     */
    private class OnIabSetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
        /**
         * May be null, in which case setup results are only logged.
         */
        public IabCallbacks.IabInitListener mIabInitListener;

        public OnIabSetupFinishedListener(IabCallbacks.IabInitListener initListener) {
            this.mIabInitListener = initListener;
        }

        public IabCallbacks.IabInitListener getIabInitListener() {
            return this.mIabInitListener;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            LogUtil.d(TAG, "IAB helper Setup finished.");

            // A fresh setup reports success(false), unlike the success(true) startIabHelper gives
            // for a helper that was already set up.
            if (result.isFailure()) {
                LogUtil.d(TAG, "IAB helper Setup failed:" + result.getMessage());
                if (mIabInitListener != null)
                    mIabInitListener.fail(result.getMessage());
            } else {
                LogUtil.d(TAG, "IAB helper setup success");
                if (mIabInitListener != null)
                    mIabInitListener.success(false);
            }
        }
    }

    private class RestorePurchasesFinishedListener implements IabHelper.RestorePurchasessFinishedListener {
        public IabCallbacks.OnRestorePurchasesListener mRestorePurchasesListener;

        public RestorePurchasesFinishedListener(IabCallbacks.OnRestorePurchasesListener restorePurchasesListener) {
            this.mRestorePurchasesListener = restorePurchasesListener;
        }

        @Override
        public void onRestorePurchasessFinished(IabResult result, IabInventory inventory) {
            // Logged before the result is checked, so it also appears when the restore failed.
            LogUtil.d(TAG, "Restore Purchases succeeded");

            // A successful result with a null listener falls into the else branch and is only
            // logged.
            if ((result.getResponse() == 0)
                    && (mRestorePurchasesListener != null)) {
                // Only purchases of type "inapp" are collected; one IabPurchase per owned SKU, in
                // the order the inventory returns them.
                List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");

                List<IabPurchase> ownedItems = new ArrayList<>();
                for (String sku : ownedSkus) {
                    ownedItems.add(inventory.getPurchase(sku));
                }
                mRestorePurchasesListener.success(ownedItems);
            } else {
                LogUtil.e(TAG, "Wither mRestorePurchasesListener==null OR Restore purchases error: "
                        + result.getMessage());
                if (mRestorePurchasesListener != null)
                    mRestorePurchasesListener.fail(result.getMessage());
            }

            // Runs after either outcome; disposes this instance's helper unless it was kept open
            // in the background or another async call is running.
            stopIabHelper(null);
        }
    }

    private class FetchSkusDetailsFinishedListener implements IabHelper.FetchSkusDetailsFinishedListener {
        /**
         * May be null, in which case results are only logged before the helper is stopped.
         */
        public IabCallbacks.OnFetchSkusDetailsListener mFetchSkusDetailsListener;

        public FetchSkusDetailsFinishedListener(IabCallbacks.OnFetchSkusDetailsListener mFetchSkusDetailsListener) {
            this.mFetchSkusDetailsListener = mFetchSkusDetailsListener;
        }

        @Override
        public void onFetchSkusDetailsFinished(IabResult result, IabInventory inventory) {
            LogUtil.d(TAG, "fetch sku details succeeded");

            if ((result.getResponse() == 0)
                    && (mFetchSkusDetailsListener != null)) {
                List<String> queriedSkus = inventory.getAllQueriedSkus(false);
                List<IabSkuDetails> skusDetails = new ArrayList<>();
                for (String sku : queriedSkus) {
                    IabSkuDetails skuDetail = inventory.getSkuDetails(sku);
                    // SKUs that were queried but have no details in the inventory are skipped, so
                    // the list can be shorter than the request.
                    if (skuDetail != null)
                        skusDetails.add(skuDetail);
                }
                // Stored in a static field on GoogleIabHelper, so the most recent successful fetch
                // by any instance replaces what earlier fetches stored.
                GoogleIabHelper.mSkuDetails = skusDetails;
                mFetchSkusDetailsListener.success(skusDetails);
            } else {
                LogUtil.e(TAG, "Wither mFetchSkusDetailsListener==null OR Fetching details error: "
                        + result.getMessage());
                if (mFetchSkusDetailsListener != null)
                    mFetchSkusDetailsListener.fail(result.getMessage());
            }

            // Called after either outcome, as in the restore listener, so a helper set up only for
            // a fetch is released afterwards.
            stopIabHelper(null);
        }
    }
}
