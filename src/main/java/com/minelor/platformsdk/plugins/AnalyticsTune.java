/*
 * Forwards analytics calls from the platform tracker to the Tune SDK. onCreate reads AdvertiserID
 * and ConversionKey from the tracker info and initializes Tune with device identifiers. Every
 * later method goes through Tune.getInstance(), so it depends on that init having run first.
 * trackEvent maps known parameter keys onto fields of a TuneEvent, and trackPurchase builds a
 * one-item purchase event. The remaining setters pass user profile values straight to Tune.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;
import com.tune.TuneGender;

import thirdparty.platform.core.AnalyticsTracker;
import thirdparty.platform.core.DeviceInfo2;
import thirdparty.platform.core.PlatformSdkManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTune extends AnalyticsTracker {
    @Override
    public void onCreate(Activity appActivity) {
        super.onCreate(appActivity);

        ILog(getName() + " onCreate() keys " + getInfo());
        // The outer catch logs any failure from init or identifier setup, so a bad configuration
        // does not abort onCreate.
        try {
            String MAT_ADVERTISER_ID = getInfo().optString("AdvertiserID");
            String MAT_CONVERSION_KEY = getInfo().optString("ConversionKey");
            Tune.init(appActivity, MAT_ADVERTISER_ID, MAT_CONVERSION_KEY);
            Tune.getInstance().setDeviceId(PlatformSdkManager.getInstance().getCustomerUID(""));
            Tune.getInstance().setAndroidId(DeviceInfo2.getAndroidId());
            // After the DeviceInfo2 value, the Android ID is read again from Settings.Secure
            // through this activity's content resolver and passed to Tune.
            String android_id = Settings.Secure.getString(appActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
            Tune.getInstance().setAndroidId(android_id);
            String deviceID = PlatformSdkManager.getInstance().getCustomerUID("");
            Tune.getInstance().setDeviceId(deviceID);
            // Only NullPointerException is caught here, for example when the Wi-Fi service or its
            // connection info is null. The MAC address is then skipped, but the identifiers
            // already set stay in place.
            try {
                WifiManager wm = (WifiManager) appActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                String mac = wm.getConnectionInfo().getMacAddress();
                Tune.getInstance().setMacAddress(mac);
            } catch (NullPointerException NPE) {
                NPE.printStackTrace();
            }
        } catch (Exception e) {
            ELog("Init Tune failed", e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Referral sources are taken from the tracker's current activity before the session is
        // measured.
        Tune.getInstance().setReferralSources(getActivity());
        Tune.getInstance().measureSession();
    }

    @Override
    public void trackEvent(String eventName, HashMap<String, Object> params) {
        ILog("trackEvent(" + eventName + "," + params + ")");
        try {
            // Each entry is applied independently, and the event is measured once after the loop.
            // With null params the event carries only its name. A null key, a null value or a
            // value of the wrong type throws, for example a String under "revenue" gives a
            // ClassCastException. The catch below then logs it and nothing is measured.
            TuneEvent event = new TuneEvent(eventName);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();

                    if (key.equals("revenue")) {
                        // For example, revenue 4.99 is passed as 4.99, while level 3.7 becomes 3
                        // through intValue truncation.
                        Number num = (Number)value;
                        event.withRevenue(num.doubleValue());
                    } else if (key.equals("receipt")) {
                        // The signature comes from the "receipt_sigature" entry and defaults to an
                        // empty string. That entry itself reaches the final else branch and is
                        // logged as unsupported, but its value is still used here.
                        String signature = "";
                        Object sigValue = params.get("receipt_sigature");
                        if (sigValue != null) {
                            signature = sigValue.toString();
                        }
                        event.withReceipt(value.toString(), signature);
                    } else if (key.equals("level")) {
                        Number num = (Number)value;
                        event.withLevel(num.intValue());
                    } else if (key.equals("quantity")) {
                        Number num = (Number)value;
                        event.withQuantity(num.intValue());
                    } else if (key.equals("rating")) {
                        Number num = (Number)value;
                        event.withRating(num.intValue());
                    } else if (key.equals("content_id")) {
                        event.withContentId(value.toString());
                    } else if (key.equals("content_type")) {
                        event.withContentType(value.toString());
                    } else if (key.equals("currency")) {
                        event.withCurrencyCode(value.toString());
                    } else if (key.equals("search_string")) {
                        event.withSearchString(value.toString());
                    } else if (key.equals("advertiser_id")) {
                        event.withAdvertiserRefId(value.toString());
                    } else if (key.equals("date1")) {
                        Date date1 = (Date) value;
                        event.withDate1(date1);
                    } else if (key.equals("date2")) {
                        Date date2 = (Date) value;
                        event.withDate2(date2);
                    } else if (key.equals("attribute1")
                            || key.equals("parameter1")) {
                        event.withAttribute1(value.toString());
                    } else if (key.equals("attribute2")
                            || key.equals("parameter2")) {
                        event.withAttribute2(value.toString());
                    } else if (key.equals("attribute3")
                            || key.equals("parameter3")) {
                        event.withAttribute3(value.toString());
                    } else if (key.equals("attribute4")
                            || key.equals("parameter4")) {
                        event.withAttribute4(value.toString());
                    } else if (key.equals("attribute5")
                            || key.equals("parameter5")) {
                        event.withAttribute5(value.toString());
                    } else {
                        // Unrecognised keys are only logged at debug level and dropped.
                        DLog(getName() + " Param(" + key + "," + value.toString() + ") is not support, discard");
                    }
                }
            }
            Tune.getInstance().measureEvent(event);
        } catch (Exception e) {
            ELog("trackEvent failed", e);
        }
    }

    @Override
    public void trackPurchase(String itemName, String orderID, double itemPrice, int amount, String advertiserRefID) {
        ILog("trackPurchase(" + itemName + "," + orderID + "," + itemPrice + "," + amount + "," + advertiserRefID + ")");
        try {
            TuneEventItem item = new TuneEventItem(itemName);
            // amount is widened to double before multiplying. For example, price 0.99 and amount 3
            // give a revenue of about 2.97 on both the item and the event. orderID is only logged
            // and never sent.
            double amountPrice = amount;
            amountPrice = itemPrice * amountPrice;
            item.revenue = amountPrice;
            item.unitPrice = itemPrice;
            item.quantity = amount;
            List<TuneEventItem> items = new ArrayList<TuneEventItem>();
            items.add(item);
            TuneEvent event = new TuneEvent("purchase");

            event.withEventItems(items);
            event.withRevenue(amountPrice);
            // The currency code comes from the base tracker's getCurrency(), not from the caller.
            event.withCurrencyCode(getCurrency());
            event.withAdvertiserRefId(advertiserRefID);

            Tune.getInstance().measureEvent(event);
        } catch (Exception e) {
            ELog("trackPurchase failed", e);
        }
    }

    @Override
    public String getVersion() {
        // Fixed label reported as this tracker's version.
        return "Tune4.0.3";
    }

    @Override
    public void setUserID(String userID) {
        Tune.getInstance().setUserId(userID);
    }


    @Override
    public void setExistingUser(boolean existing) {
        Tune.getInstance().setExistingUser(existing);
    }

    @Override
    public void setGender(String gender) {
        // A null gender throws at the first equals before any Tune call. An empty string takes the
        // first branch, and any other value is only logged.
        this._gender = gender;
        if (_gender.equals("")) {
            Tune.getInstance().setGender(TuneGender.MALE);
        } else if (_gender.equals("")) {
            Tune.getInstance().setGender(TuneGender.FEMALE);
        } else {
            Log.d(getName(), "setGender(" + gender + ") Wrong gender value");
        }
    }

    @Override
    public void setAge(int age) {
        // The age is stored in _age and sent at once, with no _initialized check.
        this._age = age;
        Tune.getInstance().setAge(age);
    }


    @Override
    public void setDebugMode(boolean isDebugMode) {
        // The flag is always stored, but it reaches Tune only after _initialized is set.
        this._debugMode = isDebugMode;
        if (_initialized) {
            Tune.getInstance().setDebugMode(_debugMode);
        }
    }

}
