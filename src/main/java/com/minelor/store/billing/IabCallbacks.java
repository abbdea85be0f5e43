package com.minelor.store.billing;

import java.util.List;

/** The listeners through which an IIabService reports the outcome of each operation. */
public class IabCallbacks {

    public interface IabInitListener {
        /** alreadyStarted is true when the service was running already, false after a fresh setup. */
        void success(boolean alreadyStarted);

        void fail(String message);
    }

    public interface OnPurchaseListener {
        void success(IabPurchase purchase);

        void cancelled(IabPurchase purchase);

        void alreadyOwned(IabPurchase purchase);

        void fail(IabPurchase purchase);
    }

    public interface OnConsumeListener {
        void success(IabPurchase purchase);

        void fail(String message);
    }

    public interface OnRestorePurchasesListener {
        void success(List<IabPurchase> purchases);

        void fail(String message);
    }

    public interface OnFetchSkusDetailsListener {
        void success(List<IabSkuDetails> skusDetails);

        void fail(String message);
    }
}
