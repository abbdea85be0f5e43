/*
 * Receives Firebase Cloud Messaging callbacks as a messaging service and hands results to the
 * FirebasePushUtils singleton. A new token is passed straight on. A data message has its "message"
 * and "url" fields URL-decoded and then Base64-decoded. Its title, push id and goto type are read
 * from JSON strings in the "notification" and "extension" fields, and all five strings then go to
 * OnRemotePushArrive. Notification payload bodies are only logged.
 */
package com.minelor.framework.firebase;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebasePushListener extends FirebaseMessagingService {

    private static final String TAG = "FirebasePushListener";
    @Override
    public void onNewToken(final String s) {
        //当Token信息更新时就会回调这个方法
        Log.i(TAG, "Firebase onNewToken " + s);
        FirebasePushUtils.GetInstance().OnNewToken(s);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        Log.i(TAG, "Firebase onMessageReceived");
        Map<String, String> data = remoteMessage.getData();

        // An empty data map forwards nothing, so notification-only messages never reach the
        // callback.
        if (data.size() > 0) {
            String message = GetMapString(data, "message", "");
            String url = GetMapString(data, "url", "");

            message = DecodeData(message);
            url = DecodeData(url);

            String title = ParseStringFromJson(data, "notification", "title", "");
            // The defaults "0" and "1" apply only when the section is missing, empty or not valid
            // JSON; optString gives "" when just the key is absent.
            String pushId = ParseStringFromJson(data, "extension", "PushId", "0");
            String gotoType = ParseStringFromJson(data, "extension", "Goto", "1");

            FirebasePushUtils.GetInstance().OnRemotePushArrive(title, message, url, pushId, gotoType);
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Firebase onMessageReceived Body " + remoteMessage.getNotification().getBody());
        }
    }

    private String GetMapString(Map<String, String> data, String key, String default_value) {
        String value = data.get(key);
        return value != null ? value : default_value;
    }

    private String ParseStringFromJson(Map<String, String> data, String sectionName, String key, String default_value) {
        String json = GetMapString(data, sectionName, "");
        if (!TextUtils.isEmpty(json)) {
            String ret;
            try {
                ret = new JSONObject(json).optString(key);
            } catch (JSONException e) {
                Log.e(TAG, "Json Parse " + key + " Error");
                ret = default_value;
            }
            return ret;
        } else {
            return default_value;
        }
    }

    private String DecodeData(String data) {
        String decoded_data;
        try {
            // URL-decoding turns '+' into a space, so spaces are put back as '+' before Base64
            // decoding: "a+b" becomes "a b" and is restored to "a+b". Any failure yields "".
            decoded_data = new String(Base64.decode(UrlDecode(data).replace(" ", "+"), Base64.DEFAULT),StandardCharsets.UTF_8);
        } catch (Exception exception) {
            Log.e(TAG, exception.getMessage());
            decoded_data = "";
        }
        return decoded_data;
    }

    private String UrlDecode(String data) {
        try {
            // On a malformed escape the input is returned unchanged after logging.
            data = URLDecoder.decode(data, "UTF-8");
        } catch (Exception exception) {
            Log.e(TAG, exception.toString());
        }
        return data;
    }
}
