package com.minelor.store.billing.google;

import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabPurchase;

/**
 * Hands the outcome of a Google Play purchase to the engine. On success the engine gets the store's
 * purchase data and signature; it passes the purchase data back to GooglePlayIabService.consume.
 */
public class GooglePlayPurchaseListener implements IabCallbacks.OnPurchaseListener {
    public static final int ERROR_NO_ERROR = 0;
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_ALREADY_OWNED = 7;
    public static final int ERROR_USER_CANCEL = 10;

    public static native void handlePurchaseResult(int error, String productId, String purchaseData, String signature);

    @Override
    public void success(IabPurchase purchase) {
        report(ERROR_NO_ERROR, purchase);
    }

    @Override
    public void cancelled(IabPurchase purchase) {
        report(ERROR_USER_CANCEL, purchase);
    }

    @Override
    public void alreadyOwned(IabPurchase purchase) {
        report(ERROR_ALREADY_OWNED, purchase);
    }

    @Override
    public void fail(IabPurchase purchase) {
        report(ERROR_UNKNOWN, purchase);
    }

    private static void report(int error, IabPurchase purchase) {
        handlePurchaseResult(error, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
    }
}
