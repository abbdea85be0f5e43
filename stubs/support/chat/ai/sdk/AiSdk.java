package support.chat.ai.sdk;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the AIHelp customer-support SDK (under the package name the app uses). There is no
 * support server here: the stand-in keeps the user and the last screen asked for (in public
 * fields a run can print), shows nothing and sends nothing, and no message ever arrives.
 */
public final class AiSdk {

    public interface MessageCallback {
        void onMessageArrived(String message);
    }

    public interface EventCallback {
        void onEvent(String event);
    }

    public static String userId;
    public static String userName;
    public static String userToken;
    /** The last screen asked for ("FAQSection <id>", "SingleFAQ <id>", "Conversation") and its settings. */
    public static String lastScreen;
    public static HashMap<String, Object> lastSettings;

    public static void initSdk(Activity activity, String appKey, String domain, String appId) {
    }

    public static void setMessageCallback(MessageCallback callback) {
    }

    public static void setEventCallback(EventCallback callback) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserToken(String token) {
        userToken = token;
    }

    public static void showFAQSection(String sectionId, HashMap<String, Object> settings) {
        show("FAQSection " + sectionId, settings);
    }

    public static void showSingleFAQ(String faqId, HashMap<String, Object> settings) {
        show("SingleFAQ " + faqId, settings);
    }

    public static void showConversation(HashMap<String, Object> settings) {
        show("Conversation", settings);
    }

    private static void show(String screen, HashMap<String, Object> settings) {
        lastScreen = screen;
        lastSettings = settings;
    }
}
