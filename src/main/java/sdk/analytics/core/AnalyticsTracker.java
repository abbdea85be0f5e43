/*
 * Shared state and no-op defaults for one SDK tracker. PlatformSdkManager sets the name and
 * settings, then calls onCreate with the activity, and forwards lifecycle calls, user settings and
 * events, so a subclass overrides only what its SDK supports. The logging helpers tag each line
 * with the tracker's name.
 */
package sdk.analytics.core;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.HashMap;

// Base of the SDK trackers that PlatformSdkManager creates. Each tracker has a name (its key in the
// settings file) and its settings object; every call a tracker does not override does nothing.
public class AnalyticsTracker {
    /**
     * Stored for subclasses; the base class itself never reads it.
     */
    protected boolean _debugMode = false;
    private String name;
    /**
     * Null until the manager sets it, which happens before any call reaches the tracker.
     */
    private JSONObject info;
    /**
     * Null until onCreate stores it.
     */
    private Activity activity;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject getInfo() {
        return info;
    }

    public void setInfo(JSONObject info) {
        this.info = info;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The manifest's TChannel value as DeviceInfo2.init read it; "" before init or when the key is
     * absent.
     */
    public String getChannel() {
        return DeviceInfo2.getMarketType();
    }

    /**
     * Read from the manager on each call, so it is null until the game sets a currency there.
     */
    public String getCurrency() {
        return PlatformSdkManager.getInstance().getCurrency();
    }

    /**
     * A tracker that does not override this is listed in getIntegratedSdks as its name, a colon
     * and nothing after it.
     */
    public String getVersion() {
        return "";
    }

    // EventTracker's standard events (_Login, _Purchase, ...) reach only trackers whose settings
    // have "TrackStandardEvent": true.
    public boolean isTrackStandardEventEnabled() {
        return getInfo().optBoolean("TrackStandardEvent", false);
    }

    protected void ILog(String msg) {
        SdkLog.info("[" + getName() + "] " + msg);
    }

    protected void DLog(String msg) {
        SdkLog.debug("[" + getName() + "] " + msg);
    }

    protected void ELog(String msg, Throwable e) {
        SdkLog.error("[" + getName() + "] " + msg, e);
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setDebugMode(boolean enabled) {
        _debugMode = enabled;
    }

    public void setLogLevel(int level) {
    }

    public String getUID(String key) {
        return "";
    }

    public String getCustomerUID(String loginSource) {
        return "";
    }

    public void setCustomerUID(String loginSource, String uid) {
    }

    public void setUserID(String userID) {
    }

    public void setCurrency(String currency) {
    }

    public void setAndroidIDData(String androidId) {
    }

    public void setAndroidImeiData(String imeiData) {
    }

    public void setAge(int age) {
    }

    public void setGender(String gender) {
    }

    public void setLevel(int level) {
    }

    public void setServerID(String serverID) {
    }

    public void setExistingUser(boolean existing) {
    }

    public void setProductEnv(String productEnv) {
    }

    public void setPushToken(String token) {
    }

    public void setRegister(String method, boolean success) {
    }

    public void setUserProperty(String key, String value) {
    }

    /**
     * Passes an empty map, so a subclass need only override the two-argument form.
     */
    public void trackEvent(String eventName) {
        trackEvent(eventName, new HashMap<String, Object>());
    }

    public void trackEvent(String eventName, HashMap<String, Object> params) {
        DLog("trackEvent(" + eventName + ", " + params + ")");
    }

    /**
     * The revenue is dropped here; it reaches an SDK only if the subclass overrides this form.
     */
    public void trackEvent(String eventName, HashMap<String, Object> params, double revenue) {
        trackEvent(eventName, params);
    }

    public void trackCustomEvent(String eventName, HashMap<String, Object> params) {
        DLog("trackCustomEvent(" + eventName + ", " + params + ")");
    }

    public void trackPurchase(String productId, String productName, double price, int quantity, String transID) {
    }
}
