package com.minelor.platformsdk.plugins;

// An Adjust deferred-deeplink listener, handed to EventTracker.setAdjustDeeplinkResponseCallback.
// No Adjust tracker is integrated, so nothing calls it.
public interface AdjustDeeplinkResponseCallback {
}
