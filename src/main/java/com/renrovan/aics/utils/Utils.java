/*
 * Static helpers for the customer-service screens: a questionnaire answer cache in
 * SharedPreferences, system and app info, a toast and a permission dialog, the Basic auth header,
 * and URL encoding.
 */
package com.renrovan.aics.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;
import android.widget.Toast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Utils {
    /**
     * Every questionnaire cache entry shares this one preferences file.
     */
    private static final String SP_QUESTIONNAIRE = "tgs_aics_questionnaire";

    /** Caches the answers of one distribution of a questionnaire; "" clears the cache. */
    public static void saveQuestionnaireAnsweredQuestionData(Context context, String json, String questionnaireId, String distributeId) {
        // The key joins both ids with an underscore: questionnaire "q1" with distribution "d7"
        // gives "q1_d7". apply() writes in the background.
        context.getSharedPreferences(SP_QUESTIONNAIRE, Context.MODE_PRIVATE).edit()
                .putString(questionnaireId + "_" + distributeId, json).apply();
    }

    /**
     * Gives "" when nothing is stored, which looks the same as a cleared cache.
     */
    public static String getQuestionnaireAnsweredQuestionData(Context context, String questionnaireId, String distributeId) {
        return context.getSharedPreferences(SP_QUESTIONNAIRE, Context.MODE_PRIVATE)
                .getString(questionnaireId + "_" + distributeId, "");
    }

    /** True when the system navigates by gestures (navigation_mode 2), so no bar takes room. */
    public static boolean isGestureNavigation(Context context) {
        // If the setting is missing, the default 0 applies, so that device counts as not using
        // gestures.
        return Settings.Secure.getInt(context.getContentResolver(), "navigation_mode", 0) == 2;
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Tells that files can only be picked with the storage permission, and offers the app settings. */
    public static void showPermissionTipsDialog(Activity activity) {
        // The message is looked up by resource name at runtime, not through a generated R
        // constant.
        int msgId = activity.getResources().getIdentifier("tgs_aics_storage_permission_tip", "string", activity.getPackageName());
        // Cancel only closes the dialog. OK opens this app's details page in the system settings.
        new AlertDialog.Builder(activity)
                .setMessage(msgId)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))))
                .show();
    }

    /** The Authorization header: Basic over the game id and the device's udid. */
    public static String headerValue() {
        // For example, game id "g1" and udid "u2" join to "g1:u2", which gives "Basic ZzE6dTI=".
        String credentials = ConstantUtil.InitParams.gameId + ":" + ConstantUtil.InitParams.udid;
        // NO_WRAP keeps the Base64 text on one line, because a newline would break the header.
        return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // On failure, the error is logged and "" is returned instead of a version.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return "";
        }
    }

    /** UTF-8 URL encoding; null gives "". */
    public static String encodeURLParameter(String value) {
        try {
            // Spaces become "+" and other reserved characters become %XX escapes.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
