/*
 * Receives push messages, decodes their message and url fields from URL-encoded Base64 into UTF-8
 * text, and passes both to the notification helper; a message with an empty message field shows
 * nothing.
 */
package com.minelor.engine.google.gcmnew;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.minelor.engine.utils.network.NetUtils;
import com.minelor.engine.utils.notification.NotificationUtils;

public class GCMPushReceiverService extends GcmListenerService {

    // Push payload values arrive as URL-encoded Base64 text
    private String decodeUrlBase64(final String aString) {
        // Any decoding failure is logged and yields this empty string, so the notification gets
        // empty text rather than an exception.
        String result = "";
        try {
            String temp = aString;
            temp = NetUtils.urlDecode(temp);
            // URL decoding commonly turns '+' into a space, which would corrupt the Base64
            // alphabet, so spaces are turned back into '+'.
            temp = temp.replace(" ", "+");
            result = new String(Base64.decode(temp, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            Log.e("GCMPushReceiverService", e.getMessage());
        }
        return result;
    }

    private void showPushNotification(final String aMessage, final String aUrl) {
        Log.d("GCMPushReceiverService", "GCM receive:" + aMessage);
        // Null or empty message skips the notification even when a url is present.
        if (TextUtils.isEmpty(aMessage)) {
            return;
        }

        String msg = decodeUrlBase64(aMessage);
        // A missing url stays null instead of decoding to an empty string.
        String url = aUrl == null ? null : decodeUrlBase64(aUrl);
        Log.d("GCMPushReceiverService", "GCM receive after decode message:" + msg);
        Log.d("GCMPushReceiverService", "GCM receive after decode url:" + url);
        NotificationUtils.showNotification(this, msg, url);
    }

    @Override
    public void onMessageReceived(final String from, final Bundle data) {
        final String msg = data.getString("message");
        final String url = data.getString("url");
        showPushNotification(msg,url);
    }
}
