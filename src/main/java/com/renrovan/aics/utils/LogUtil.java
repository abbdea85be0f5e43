/*
 * Writes each record to logcat as a warning. When a collector URL is set, it also builds a JSON
 * record with the game id, udid and package name and posts it. Any error while building or sending
 * is only logged.
 */
package com.renrovan.aics.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.http.HttpApi;

import org.json.JSONObject;

/** Sends typed log records to the log collector (ConstantUtil.InitParams.collectorUrl). */
public class LogUtil {
    private static final String TAG = "aics.LogUtil";
    public static final String kAICSLogTypeWebSocketLoginFailed = "websocket_login_failed";
    public static final String kAICSLogTypeWebSocketLoginException = "websocket_login_exception";

    /** Skipped while no collector is known; extra (may be null) is sent along. */
    public static void uploadLogToServerWithType(String type, String code, String msg, JSONObject extra, Context context) {
        // This runs before the collector check, so records still reach logcat when nothing is
        // uploaded.
        Log.w(TAG, type + " " + code + " " + msg);
        if (TextUtils.isEmpty(ConstantUtil.InitParams.collectorUrl)) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("code", code);
            record.put("msg", msg);
            // With org.json, putting a null value removes the key, so a null extra leaves "extra"
            // out of the record.
            record.put("extra", extra);
            record.put("game_id", ConstantUtil.InitParams.gameId);
            record.put("udid", ConstantUtil.InitParams.udid);
            record.put("bundle_id", Utils.getPackageName(context));
            // No result callback is passed here.
            HttpApi.getInstance().uploadLogToServer(ConstantUtil.InitParams.collectorUrl, record.toString(), null);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}
