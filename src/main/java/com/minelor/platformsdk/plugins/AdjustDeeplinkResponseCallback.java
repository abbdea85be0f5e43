package com.minelor.platformsdk.plugins;

// An Adjust deferred-deeplink listener, handed to EventTracker.setAdjustDeeplinkResponseCallback
// and kept by PlatformSdkManager. No Adjust tracker is integrated, so nothing calls it.
public interface AdjustDeeplinkResponseCallback {
}
