package com.minelor.store.billing.google;

import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabPurchase;

import java.util.List;

/**
 * Hands the owned purchases found by a restore to the engine: the store's purchase data of each and
 * its signature, in the same order; on failure, an error and no purchases.
 */
public class GooglePlayRestorePurchasesListener implements IabCallbacks.OnRestorePurchasesListener {
    public static native void handleRestorePurchasesResult(int error, String[] purchasesData, String[] signatures);

    @Override
    public void success(List<IabPurchase> purchases) {
        String[] purchasesData = new String[purchases.size()];
        String[] signatures = new String[purchases.size()];
        for (int i = 0; i < purchases.size(); i++) {
            purchasesData[i] = purchases.get(i).getOriginalJson();
            signatures[i] = purchases.get(i).getSignature();
        }
        handleRestorePurchasesResult(GooglePlayPurchaseListener.ERROR_NO_ERROR, purchasesData, signatures);
    }

    @Override
    public void fail(String message) {
        handleRestorePurchasesResult(GooglePlayPurchaseListener.ERROR_UNKNOWN, null, null);
    }
}
