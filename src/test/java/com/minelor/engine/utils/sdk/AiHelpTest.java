/*
 * Checks that AiHelp passes engine requests to the support chat SDK. Logging in stores the user on
 * AiSdk, and each screen request records the screen name and the settings map built from the
 * engine's JSON. AiSdk keeps what it last received in static fields, which the tests read back.
 */
package com.minelor.engine.utils.sdk;

import static com.minelor.engine.EngineRun.CALLS;
import static com.minelor.engine.EngineRun.settle;
import static com.minelor.engine.EngineRun.start;
import static com.minelor.engine.utils.sdk.SignInEngine.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minelor.engine.EngineRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import support.chat.ai.sdk.AiSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EngineRun.class, EngineRun.Notifications.class, SignInEngine.Ai.class})
public class AiHelpTest {

    @Test
    public void loginAndSupportScreensReachTheSdk() throws Exception {
        start(true);
        assertTrue(CALLS.contains("AiHelp.initJNI"));

        engine(() -> AiHelp.LoginAi("42", "Knight", "token42"));
        // The login is checked only after settle, while the screen calls below are read as soon as
        // engine returns.
        settle();
        assertEquals("42 Knight token42", AiSdk.userId + " " + AiSdk.userName + " " + AiSdk.userToken);

        engine(() -> AiHelp.showConversationAi(true,
                "{\"Username\":\"Knight\",\"UserID\":\"42\",\"level\":\"7\",\"elva-tags\":[\"vip\",\"pay\",\"\"]}"));
        assertEquals("Conversation", AiSdk.lastScreen);
        // With the flag true, both flags are "1", and the JSON keys become custom metadata, with
        // the empty tag kept as an empty string.
        assertEquals("1", AiSdk.lastSettings.get("showContactButtonFlag"));
        assertEquals("1", AiSdk.lastSettings.get("showConversationFlag"));
        Map<?, ?> metadata = (Map<?, ?>) AiSdk.lastSettings.get("elva-custom-metadata");
        assertEquals("Knight 42 7 [vip, pay, ]", metadata.get("Username") + " " + metadata.get("UserID") + " "
                + metadata.get("level") + " " + metadata.get("elva-tags"));
    }

    @Test
    public void settingsWithoutAUserOpenTheScreenPlain() throws Exception {
        start(true);
        // Text that is not JSON, or JSON without a UserID, gives no settings map, so the screen
        // opens with none.
        engine(() -> AiHelp.showFAQSectionAi("12", "not json"));
        assertEquals("FAQSection 12", AiSdk.lastScreen);
        assertNull(AiSdk.lastSettings);
        engine(() -> AiHelp.showSingleFAQAi("7", "{\"Username\":\"Knight\",\"elva-tags\":[\"vip\"]}"));
        assertEquals("SingleFAQ 7", AiSdk.lastScreen);
        assertNull(AiSdk.lastSettings);
    }
}
