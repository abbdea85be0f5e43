package thirdparty.tracking.ads.conversion;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

// Ad conversion ping of the google_cn_android channel, made through AdWords conversion tracking.
public class ChannelReporter {
    public static void report(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        AdWordsConversionReporter.reportWithConversionId(context, conversionId, label, value, isRepeatable);
    }
}
