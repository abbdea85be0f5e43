package thirdparty.tracking.ads.conversion;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;

// App-usage session of the google_cn_android channel, reported through AdWords conversion tracking.
public class ChannelSession {
    public static void startSession(Context context, String conversionId) {
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(context, conversionId);
    }
}
