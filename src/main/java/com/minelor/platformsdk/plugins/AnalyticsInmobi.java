/*
 * Connects the InMobi SDK to the shared tracker lifecycle. onCreate initializes it with the
 * "AppID" from the tracker info, and the age, gender and debug setters pass their values to the
 * SDK.
 */
package com.minelor.platformsdk.plugins;

import android.app.Activity;

import com.inmobi.sdk.InMobiSdk;

import platform.core.base.AnalyticsTracker;

public class AnalyticsInmobi extends AnalyticsTracker {

    @Override
    public void onCreate(Activity activity) { super.onCreate(activity);
        ILog("onCreate() keys "+getInfo());
        InMobiSdk.init(activity,getInfo().optString("AppID"));  // InMobi App ID
    }

    @Override
    public void setAge(int n){
        InMobiSdk.setAge(n);
    }

    @Override
    public void setGender(String g){
        // Only "m" and "f" are accepted; any other value leaves both the stored gender and the SDK
        // unchanged and is only logged.
        if(g.equals("m")){
            _gender = g;
            InMobiSdk.setGender(InMobiSdk.Gender.MALE);
        }else if(g.equals("f")){
            _gender = g;
            InMobiSdk.setGender(InMobiSdk.Gender.FEMALE);
        }else{
            DLog("setGender() invalid param: " + g);
        }
    }

    @Override
    public void setDebugMode(boolean isDebug){
        _debugMode = isDebug;
        InMobiSdk.setLogLevel(isDebug ? InMobiSdk.LogLevel.DEBUG : InMobiSdk.LogLevel.NONE);
    }

    @Override
    public String getVersion(){
        return "Inmobi5.3.0";
    }

}
