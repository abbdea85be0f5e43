/*
 * A per-store billing contract in which, apart from the initialization check and blocking consume,
 * each operation reports its outcome through a listener from IabCallbacks.
 */
package com.minelor.store.billing;

import java.util.List;

/** A store's in-app billing service, as the engine's payment calls drive it. */
public interface IIabService {

    void initializeBillingService(IabCallbacks.IabInitListener listener);

    boolean isIabServiceInitialized();

    void launchPurchaseFlow(String productId, String itemType, IabCallbacks.OnPurchaseListener listener,
                            String payload);

    /**
     * Blocking counterpart of consumeAsync, so a failure arrives as an IabException holding an
     * IabResult instead of through a listener.
     */
    void consume(IabPurchase itemInfo) throws IabException;

    void consumeAsync(IabPurchase purchase, IabCallbacks.OnConsumeListener consumeListener);

    void fetchSkusDetailsAsync(List<String> skus, IabCallbacks.OnFetchSkusDetailsListener listener);

    void restorePurchasesAsync(IabCallbacks.OnRestorePurchasesListener listener);

    void startIabServiceInBg(IabCallbacks.IabInitListener listener);

    void stopIabServiceInBg(IabCallbacks.IabInitListener listener);
}
