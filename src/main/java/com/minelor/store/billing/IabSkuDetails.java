package com.minelor.store.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** The store's details of one SKU (JSON: productId, type, price, title, description...). */
public class IabSkuDetails {
    private final String mSku;
    private final String mJson;

    public IabSkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        mSku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mJson;
    }
}
