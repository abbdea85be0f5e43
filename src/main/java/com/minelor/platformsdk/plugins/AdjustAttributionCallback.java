package com.minelor.platformsdk.plugins;

// An Adjust attribution listener, handed to EventTracker.setAdjustAttributionCallback. No Adjust
// tracker is integrated, so nothing calls it.
public interface AdjustAttributionCallback {
}
