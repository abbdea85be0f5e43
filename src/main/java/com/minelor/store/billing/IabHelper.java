package com.minelor.store.billing;

/**
 * The base of a store's billing helper: whether setup is done, the rule that one asynchronous
 * operation runs at a time, and the listeners through which the helper reports.
 */
public abstract class IabHelper {
    protected boolean mSetupDone = false;
    private boolean mAsyncInProgress = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, IabPurchase purchase);
    }

    public interface RestorePurchasessFinishedListener {
        void onRestorePurchasessFinished(IabResult result, IabInventory inventory);
    }

    public interface FetchSkusDetailsFinishedListener {
        void onFetchSkusDetailsFinished(IabResult result, IabInventory inventory);
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public synchronized boolean isAsyncInProgress() {
        return mAsyncInProgress;
    }

    /** Throws IllegalStateException unless setup is done. */
    protected void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /** Throws IllegalStateException while another asynchronous operation runs. */
    protected synchronized void flagStartAsync(String operation) {
        if (mAsyncInProgress)
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation is in progress.");
        mAsyncInProgress = true;
    }

    protected synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }
}
