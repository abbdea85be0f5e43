// Stand-in for Google's AdWords automated usage reporter: keeps the conversion ids it is enabled
// for, and pings nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsAutomatedUsageReporter {
    public static final List<String> enabledConversionIds = new ArrayList<>();

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        enabledConversionIds.add(conversionId);
    }
}
