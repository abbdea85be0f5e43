/*
 * Recognises and reads the connect-success frame of the customer-service websocket. parseJSON can
 * be tried on every incoming frame: it builds a bean only when the frame's type equals
 * connect_success, and gives null otherwise, which tells the handshake frame apart from chat
 * messages. The getters then expose the server's verdict and reason, its clock, the game name and
 * two JSON sections kept unparsed.
 */
package com.renrovan.aics.bean;

import org.json.JSONObject;

/**
 * The first frame the server sends on a new connection: {"type":"connect_success","success",
 * "reason","is_domestic","server_timestamp","game_name","new_evaluation_system","project_var"}.
 */
public class WebSocketConnectSuccessBean {
    private static final String TYPE = "connect_success";

    private boolean success;
    private boolean domestic;
    private String reason;
    private long serverTimestamp;
    private String gameName;
    private JSONObject newEvaluationSystemBean;
    private JSONObject projectVar;

    /** Null for every frame that is not a connect-success frame. */
    public static WebSocketConnectSuccessBean parseJSON(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            // Any other type, or none at all, returns null before a bean is built.
            if (!TYPE.equals(obj.optString("type"))) {
                return null;
            }
            WebSocketConnectSuccessBean bean = new WebSocketConnectSuccessBean();
            // Missing keys fall back to the opt defaults: false for the flags, 0 for the timestamp
            // and null for the two objects.
            bean.success = obj.optBoolean("success");
            bean.domestic = obj.optBoolean("is_domestic");
            bean.reason = obj.optString("reason");
            bean.serverTimestamp = obj.optLong("server_timestamp");
            bean.gameName = obj.optString("game_name");
            bean.newEvaluationSystemBean = obj.optJSONObject("new_evaluation_system");
            bean.projectVar = obj.optJSONObject("project_var");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isDomestic() {
        return domestic;
    }

    public String getReason() {
        return reason;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }

    public String getGameName() {
        return gameName;
    }

    public JSONObject getNewEvaluationSystemBean() {
        return newEvaluationSystemBean;
    }

    public JSONObject getProjectVar() {
        return projectVar;
    }
}
