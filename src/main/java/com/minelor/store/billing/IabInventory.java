package com.minelor.store.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What a store query found: the details of the queried SKUs and the purchases the user owns. */
public class IabInventory {
    private final Map<String, IabSkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, IabPurchase> mPurchaseMap = new LinkedHashMap<>();

    public IabSkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public IabPurchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    /** The owned SKUs of that item type. */
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<>();
        for (IabPurchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType))
                result.add(p.getSku());
        }
        return result;
    }

    /** The SKUs whose details were queried (the service asks without the owned ones). */
    public List<String> getAllQueriedSkus(boolean withPurchases) {
        return new ArrayList<>(mSkuMap.keySet());
    }

    public void addSkuDetails(IabSkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    public void addPurchase(IabPurchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
