/*
 * Turns Firebase push messages into local notifications. onMessageReceived logs the data payload,
 * takes its "message" and "url" fields and hands them to showNotification. showNotification
 * decodes each field through decodeField, which URL-decodes it and then decodes Base64 into UTF-8
 * text, before passing both to NotificationUtils. A message with no text produces no notification,
 * and onNewToken only logs.
 */
package com.minelor.engine.google.fcm;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

import java.util.Map;

import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    // Payload fields arrive URL-encoded Base64; URL decoding turns '+' into spaces, so they are restored first.
    public final String decodeField(String param) {
        String decodedParam = "";
        try {
            // Any failure in URL decoding, Base64 decoding or charset conversion is logged, and
            // the method returns an empty string.
            decodedParam = new String(Base64.decode(NetUtils.urlDecode(param).replace(" ", "+"), Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            Log.e("FCMListener", e.getMessage());
        }
        return decodedParam;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Log.i("FCMListener", "onMessageReceived " + new JSONObject(data).toString());
        // Map.get yields null for a missing key, so a payload without "message" or "url" reaches
        // showNotification with null there.
        showNotification(data.get("message"), data.get("url"));
    }

    @Override
    public void onNewToken(String token) {
        Log.i("FCMListener", "onNewToken");
    }

    public final void showNotification(String param, String url) {
        Log.d("FCMListener", "FCM receive:" + param);
        // TextUtils.isEmpty treats null and "" alike, so either value skips the notification
        // entirely.
        if (!TextUtils.isEmpty(param)) {
            String decodedParam = decodeField(param);
            // A missing url stays null rather than being decoded, so NotificationUtils receives
            // null and not an empty string.
            String decodedUrl = url == null ? null : decodeField(url);
            Log.d("FCMListener", "FCM receive after decode message:" + decodedParam);
            Log.d("FCMListener", "FCM receive after decode url:" + decodedUrl);
            NotificationUtils.showNotification(this, decodedParam, decodedUrl);
        }
    }
}
