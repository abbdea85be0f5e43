/*
 * Singleton wrapper around the ReYun Tracking SDK. Init builds InitParameters with the app key, a
 * channel id read from the manifest meta-data and a certificate asset named after the package. It
 * adds the OAID when one is given, starts the SDK on the Application context and then sets debug
 * mode. TraceDNU and TracePurchase pass account registration and payment events straight to
 * Tracking, so they are meant to be called after Init.
 */
package com.minelor.framework.reyun;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

public class ReYunAnalyticsUtils
{
    private static ReYunAnalyticsUtils mReYunAnalyticsUtils;
    private static final String TAG = "ReYunAnalyticsUtils";
    private static final String Appkey = "YOUR_REYUN_APP_KEY";

    public static ReYunAnalyticsUtils GetInstance()
    {
        if(null == mReYunAnalyticsUtils)
        {
            mReYunAnalyticsUtils = new ReYunAnalyticsUtils();
        }
        return mReYunAnalyticsUtils;
    }

    public void Init(Activity activity, String oaid, boolean isDebug)
    {
        InitParameters params = new InitParameters();
        params.appKey = Appkey;
        // The two meta-data values are joined with "_". For example, TChannel "store" and
        // SubChannel "a1" give "store_a1". A missing key yields null, and string concatenation
        // turns it into the text "null", as in "null_a1".
        params.channelId = GetStringFromMetaData(activity, "TChannel") + "_" + GetStringFromMetaData(activity, "SubChannel");
        //证书文件路径
        params.assetFileName = activity.getPackageName() + ".cert.pem";

        //传送OAID参数给SDK
        if(oaid != null && !oaid.isEmpty()) {
            // An empty or null OAID leaves the parameter at its default instead of sending an
            // empty value.
            params.oaid = oaid;
        };
        params.oaidLibraryString = "msaoaidsec";
        //初始化Android SDK
        Tracking.initWithKeyAndChannelId(activity.getApplication(), params);
        // Debug mode is set only after the SDK has been initialized.
        Tracking.setDebugMode(isDebug);
    }

    public void TraceDNU(String userid)
    {
        // Records a registration under the given account id.
        Tracking.setRegisterWithAccountID(userid);
    }

    public void TracePurchase(String orderid, String type, String sum, float payamount)
    {
        // The arguments go to Tracking.setPayment in this order, with the amount as a float.
        Tracking.setPayment(orderid, type, sum, payamount);
    }

    /**
     * Returns "" only when the package lookup fails; a missing key, or no meta-data at all,
     * returns null.
     */
    private String GetStringFromMetaData(Context ac, String key) {
        String value = "";
        try {
            Bundle bundle = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA).metaData;
            value = bundle == null ? null : bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
