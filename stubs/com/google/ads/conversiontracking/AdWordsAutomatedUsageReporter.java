// Stand-in for Google's AdWords automated usage reporter: pings nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsAutomatedUsageReporter {
    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
    }
}
