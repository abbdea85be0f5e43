package com.minelor.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of one SKU. A purchase the store made carries the store's purchase data (JSON with
 * "productId" and "purchaseToken") and its signature; this is the data the engine is handed on a
 * successful purchase and hands back to consume it. A purchase built from a SKU alone names the item
 * of a purchase that did not go through.
 */
public class IabPurchase {
    private final String mItemType;
    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;
    private String mToken = "";

    public IabPurchase(String itemType, String sku) {
        this(itemType, sku, "", "");
    }

    public IabPurchase(String itemType, String sku, String jsonPurchaseInfo) {
        this(itemType, sku, jsonPurchaseInfo, "");
    }

    public IabPurchase(String itemType, String sku, String jsonPurchaseInfo, String signature) {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo == null ? "" : jsonPurchaseInfo;
        mSignature = signature == null ? "" : signature;
        String productId = sku;
        try {
            JSONObject json = new JSONObject(mOriginalJson);
            productId = json.optString("productId", sku);
            mToken = json.optString("purchaseToken");
        } catch (JSONException e) {
            // No purchase data: the SKU alone
        }
        mSku = productId;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "IabPurchase(" + mItemType + ", " + mSku + "): " + mOriginalJson;
    }
}
