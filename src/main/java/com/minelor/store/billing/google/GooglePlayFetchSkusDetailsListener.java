package com.minelor.store.billing.google;

import android.text.TextUtils;

import com.minelor.store.billing.IabCallbacks;
import com.minelor.store.billing.IabSkuDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands fetched SKU details to the engine as a JSON array of the store's details objects; on
 * failure, an error and the failure's message.
 */
public class GooglePlayFetchSkusDetailsListener implements IabCallbacks.OnFetchSkusDetailsListener {
    public static native void handleSkusDetailsResult(int error, String result);

    @Override
    public void success(List<IabSkuDetails> skusDetails) {
        List<String> details = new ArrayList<>();
        for (IabSkuDetails skuDetails : skusDetails)
            details.add(skuDetails.getOriginalJson());
        handleSkusDetailsResult(GooglePlayPurchaseListener.ERROR_NO_ERROR, "[" + TextUtils.join(",", details) + "]");
    }

    @Override
    public void fail(String message) {
        handleSkusDetailsResult(GooglePlayPurchaseListener.ERROR_UNKNOWN, message);
    }
}
