/*
 * Handles the push SDK's broadcast and sorts it by the integer "event_type" extra. A registration
 * event passes the new push uid to the shared BaiduPushUtils instance. A received notification has
 * its "extra" JSON parsed for PushId and Goto, which are then forwarded to that same instance. The
 * connection, message, opened and type-zero events are only logged. Intents with any other action
 * are ignored before the extras are read.
 */
package com.minelor.framework.baidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends BroadcastReceiver
{
    /**
     * Values compared against the "event_type" extra; the first three to five drive the switch
     * cases below.
     */
    private static final int TYPE_REGISTRATION = 0x001;
    private static final int TYPE_CONNECTION = 0x002;
    private static final int TYPE_MESSAGE_RECEIVED = 0x003;
    private static final int TYPE_NOTIFICATION_RECEIVED = 0x004;
    private static final int TYPE_NOTIFICATION_OPENED = 0x005;

    /**
     * A zero event type is handled as its own case, which only logs the title, content and extra.
     */
    private static final int TYPE_NOTIFICATION = 0x00;
    private static final String PUSH_ACTION = "com.baidu.techain.push.action.PUSH_EVENT";
    private static final String TAG = "BaiduPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcasts that reach this receiver stop here, so the extras are never touched for
        // them.
        if (!PUSH_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        // A missing "event_type" yields -1, which matches no case and falls to default.
        int type = bundle.getInt("event_type", -1);
        switch(type) {
            case TYPE_REGISTRATION:
                String push_uid = bundle.getString("push_uid", "");
                Log.i(TAG, "Receive TYPE_REGISTRATION, uid = " + push_uid);
                // A new uid is forwarded so the stored callback receives OnInit again with the
                // rebuilt push info.
                BaiduPushUtils.GetInstance().OnNewPushUid(push_uid);
                break;
            case TYPE_CONNECTION:
                boolean status = bundle.getBoolean("conn_status", false);
                Log.i(TAG, "Receive TYPE_CONNECTION, status = " + status);
                break;
            case TYPE_MESSAGE_RECEIVED: {
                String id = bundle.getString("id", "");
                String des = bundle.getString("description", "");
                String content = bundle.getString("content", "");
                Log.i(TAG, "Receive TYPE_MESSAGE_RECEIVED, id = " + id + ", des = " + des + ", content = " + content);
                break;
            }
            case TYPE_NOTIFICATION_RECEIVED: {
                String _id = bundle.getString("id", "");
                String _title = bundle.getString("title", "");
                String _content = bundle.getString("content", "");
                Log.i(TAG, "Receive TYPE_NOTIFICATION_RECEIVED, id = " + _id + ", title = " + _title + ", content = " + _content);

                // The defaults "0" and "1" apply only when "extra" is empty or fails to parse; a
                // valid JSON object without the key gives "" instead, because optString returns an
                // empty string for absent names.
                String PushId = ParseStringFromJson(bundle, "extra", "PushId", "0");
                String Goto = ParseStringFromJson(bundle, "extra", "Goto", "1");
                // No image is taken from the notification, so an empty string fills that argument.
                BaiduPushUtils.GetInstance().OnRemotePushArrive(_title, _content, "", PushId, Goto);
                break;
            }
            case TYPE_NOTIFICATION_OPENED: {
                    String title = bundle.getString("title", "");
                    String content = bundle.getString("content", "");
                    String id = bundle.getString("id", "");
                    Log.i(TAG, "Receive TYPE_NOTIFICATION_OPENED, id = " + id + ", title = " + title + ", content = " + content);
                    Log.i(TAG, "Receive TYPE_NOTIFICATION_RECEIVED extra = " + bundle.getString("extra", ""));
                    break;
                }
            case TYPE_NOTIFICATION:
                Log.i(TAG, "Receive TYPE_NOTIFICATION_RECEIVED, title = " + bundle.getString("title", "") + ", content = " + bundle.getString("content", ""));
                Log.i(TAG, "Receive TYPE_NOTIFICATION_RECEIVED extra = " + bundle.getString("extra", ""));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the bundle string under key as a JSON object and returns the member named by value.
     * For example, extra {"PushId":"42"} with value "PushId" returns "42". An empty or missing
     * extra returns def without parsing. Malformed JSON logs an error and also returns def.
     */
    private String ParseStringFromJson(Bundle bundle, String key, String value, String def)
    {
        String _back = def;
        String _extra = bundle.getString(key, "");
        if(!TextUtils.isEmpty(_extra)) {
            JSONObject obj;
            try {
                obj = new JSONObject(_extra);
                _back = obj.optString(value);
            } catch (JSONException e) {
                Log.e(TAG, "Json Parse " + value + " Error");
            }
        }
        return _back;
    }
}
