package com.renrovan.aics.utils;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.listener.IGetMessageListener;
import com.renrovan.aics.listener.IQuestionnaireSubmitListener;
import com.renrovan.aics.websocket.WebSocketService;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The customer-service module's process-wide settings and state. */
public class ConstantUtil {
    /** Set by the game before a screen or the websocket service starts. */
    public static class InitParams {
        /** Base URL of the customer-service server, e.g. http://127.0.0.1:8080. */
        public static String aicsUrl;
        /** Base URL of the server list that gives aicsUrl when it is not set. */
        public static String host;
        public static String collectorUrl;
        public static String gameVersion;
        public static String udid;
        public static String gameId;
        /** JSON object text. */
        public static String customParams;
        public static String gameLanguage;
        public static String playerId;
    }

    public static IGetMessageListener getMessageListener;
    /** Written from the socket thread, read on the UI thread. */
    public static final List<Message> tmpStashMessageList = new CopyOnWriteArrayList<>();
    public static IQuestionnaireSubmitListener questionnaireSubmitListener;
    public static WebSocketService webSocketService;

    public static boolean isShowNavigationBar;
    public static boolean isLandscape;
    public static boolean isReverseLandscape;
    public static boolean isDomestic;
    public static long BaseServerTimestamp;
    public static long InitialTimestamp;
    public static String gameNameFromServer;
    public static String deviceId;
    public static JSONObject newEvaluationSystemBean;
    public static JSONObject customDefineParams;
}
