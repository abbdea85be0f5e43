package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import platform.core.base.AnalyticsTracker;
import platform.core.base.DeviceInfo2;

import java.util.HashMap;
import java.util.Map;

// Google Analytics Android SDK tracker

public class AnalyticsGoogle extends AnalyticsTracker {
    public Tracker mTracker;

    /**
     * Sends a fixed sample product click as a screen-view hit. Every value here is a literal, so
     * nothing from a caller reaches this hit.
     */
    private void measureAction() {
        // Build the Product data object
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        // Build a Product Action representing a click.
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK)
                .setProductActionList("Search Results");

        // Build a HitBuilder for the click
        HitBuilders.ScreenViewBuilder clickBuilder =
                new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

        // The screen name is stored on the shared tracker, so later hits sent through it also
        // carry it until it is changed.
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName("searchResults");
        tracker.send(clickBuilder.build());
    }

    private void measureImpression() {
        // Build the Product data object
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("Black")
                .setPosition(1)
                .setCustomDimension(1, "Member");

        // Build the data representing the Product Impression
        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder()
                        .addImpression(product, "Search Results");

        Tracker tracker = getDefaultTracker();
        tracker.setScreenName("searchResults");
        tracker.send(builder.build());
    }

    private void measureTransaction() {
        // Build the Product data object
        Product product = new Product()
                .setId("P12345")
                .setName("Android Warhol T-Shirt")
                .setCategory("Apparel/T-Shirts")
                .setBrand("Google")
                .setVariant("black")
                .setPrice(29.20)
                .setCouponCode("APPARELSALE")
                .setQuantity(1);

        // Build the Product Action data object
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId("T12345")
                .setTransactionAffiliation("Google Store - Online")
                .setTransactionRevenue(37.39)
                .setTransactionTax(2.85)
                .setTransactionShipping(5.34)
                .setTransactionCouponCode("SUMMER2013");

        // Build the data representing a Transaction action
        HitBuilders.ScreenViewBuilder builder =
                new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

        Tracker tracker = getDefaultTracker();
        tracker.setScreenName("transaction");
        tracker.send(builder.build());
    }

    /**
     * Returns null until onCreate has assigned mTracker, so callers outside a try block would
     * throw before then.
     */
    synchronized public Tracker getDefaultTracker() {
        return mTracker;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);

        ILog("onCreate() keys " + getInfo());
        // Obtain a reference to the Google Analytics tracker object
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(activity.getApplication());
        // Each onCreate call creates a new tracker and replaces mTracker, so hits from this class
        // only go to the latest one.
        mTracker = analytics.newTracker(getInfo().optString("TrackingID"));

        // Automatically track uncaught exceptions
        mTracker.enableExceptionReporting(true);

        // Automatically track Advertising ID
        mTracker.enableAdvertisingIdCollection(true);

        // Automatically track Activity objects as screen views
        mTracker.enableAutoActivityTracking(true);

    }

    @Override
    public void trackEvent(String eventName,HashMap<String,Object> parameters){
        ILog("trackEvent("+eventName+","+parameters+") invoked!");
        try
        {
            // The event name is the default action, and an "action" key in parameters overrides
            // it.
            HitBuilders.EventBuilder bh = new HitBuilders.EventBuilder();
            bh.setAction(eventName);

            if(parameters!=null){
                // The keys label, action, category and value fill the event fields, and any other
                // key is sent as a raw hit parameter under its own name. "value" must be a Number
                // and is truncated to long, so 12.9 becomes 12.
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // A null map value makes toString throw, and the catch below then drops the
                    // whole event, not just that field.
                    Object v = entry.getValue();
                    String k = entry.getKey();
                    // setLabel() Sets the event label field.
                    if(k.equals("label")){
                        bh.setLabel(v.toString());
                    }else if(k.equals("action")){
                    // setAction() Sets the event action field.
                        bh.setAction(v.toString());
                    }else if(k.equals("category")){
                    // setCategory() Sets the event category field.
                        bh.setCategory(v.toString());
                    }else if (k.equals("value")){
                    // setValue() Sets the event value field.
                        bh.setValue(((Number)v).longValue());
                    }else{
                    // set() Set any parameter not natively supported for this
                        bh.set(k, v.toString());
                    }

                }
            }
            // If onCreate has not run, this throws and the catch logs it, so nothing is sent.
            getDefaultTracker().send(bh.build());
        }catch (Exception e) {
            ELog("trackEvent failed", e);
        }

    }

    @Override
    public void trackPurchase(String productId,String productName,double price,int quantity,String transID) {
        ILog("trackPurchase("+productId+","+productName+","+price+","+quantity+","+transID+")");

        // The product is built in its own try, so a failure returns before any transaction hit is
        // sent.
        Product product;
        try {
            product = new Product().setId(productId).setName(productName).setPrice(price)
                    .setQuantity(quantity).setBrand("MineLor");
        }catch (Exception e) {
            ELog("trackPurchase failed", e);
            return;
        }

        double total  = price*quantity;

        // Build the Product Action data object
        ProductAction productAction;
        try {
            // A null or empty transID is replaced by an ID generated from the current user ID.
            String transactionId = ((transID==null)||transID.isEmpty()) ? generateRandomTransactionID(getUserID()) : transID;
            // Tax is a fixed 30% of the total. For example, price 4.99 × quantity 2 gives revenue
            // 9.98 and tax 2.994.
            double tax = total * 0.3;

            productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(transactionId)
                    .setTransactionAffiliation(DeviceInfo2.getMarketType())
                    .setTransactionRevenue(total)
                    .setTransactionTax(tax);

            // Build the data representing a Transaction action
            HitBuilders.ScreenViewBuilder builder =
                    new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);

            Tracker tracker = getDefaultTracker();
            tracker.setScreenName("transaction");
            tracker.send(builder.build());
        }catch (Exception e){
            ELog("trackPurchase failed",e);
        }
    }

    @Override
    public void trackEvent(String eventName,HashMap<String,Object> parameters,double valueToSum){
        ILog("trackEvent("+eventName+","+parameters+","+valueToSum+")");
        // This writes into the caller's map and replaces any existing "value" key. The fraction is
        // truncated, so 3.9 becomes 3. A null map becomes a new one holding only "value".
        if(parameters==null){
            parameters = new HashMap<String,Object>();
        }
        parameters.put("value",(long)valueToSum);
        trackEvent(eventName,parameters);
    }

    @Override
    public String getVersion(){
        return "Google3.10.1";
    }
}
