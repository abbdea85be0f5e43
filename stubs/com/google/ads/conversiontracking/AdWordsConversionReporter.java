// Stand-in for Google's AdWords conversion tracking reporter: keeps each conversion it is given in
// a public list a run can print, and pings nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> conversions = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        conversions.add(conversionId + " " + label + " " + value + " " + isRepeatable);
    }
}
