// Stand-in for the AppsFlyer SDK's conversion listener: the stand-in AppsFlyerLib never calls it,
// since no attribution server answers.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> conversionDataMap);

    void onAttributionFailure(String errorMessage);
}
