/*
 * Robolectric tests of WebSocketService against a local server that records each connection's path
 * and can send frames or close sockets. Each test starts the service and waits for the server's
 * greeting to set ConstantUtil.gameNameFromServer, or for the client to open. It then checks the
 * connect query and which frames reach ConstantUtil.getMessageListener. It also checks the
 * reconnect paths: after a close, by the ten-second check, and not after closeConnect.
 */
package com.renrovan.aics.websocket;

import static com.renrovan.aics.AicsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.server.AicsStandInServer;
import com.renrovan.aics.utils.ConstantUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {
    private final AicsStandInServer server = new AicsStandInServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The websocket address goes in aicsUrl here. gameId feeds the game_id and client_id query
        // parameters checked below.
        ConstantUtil.InitParams.aicsUrl = server.wsUrl();
        ConstantUtil.InitParams.gameId = "1001";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void connectsHandsOnMessagesAndReconnectsAfterAClose() throws Exception {
        server.gameName = "Game A";
        List<Message> received = new CopyOnWriteArrayList<>();
        ConstantUtil.getMessageListener = received::add;
        WebSocketService service = Robolectric.buildService(WebSocketService.class,
                new Intent(RuntimeEnvironment.getApplication(), WebSocketService.class)).create().startCommand(0, 1).get();
        waitFor(() -> "Game A".equals(ConstantUtil.gameNameFromServer));
        assertTrue(server.wsConnections.get(0).startsWith("/ws?bundle_id=com.minelor.brutalage_test&store_version=1.5.10"));
        // client_id joins the game id and the store version with a colon, which is url-encoded as
        // %3A.
        assertTrue(server.wsConnections.get(0).contains("&game_id=1001&client_id=1001%3A1.5.10&"));

        // The system ping is consumed by the service. Only the chat frame reaches the listener, so
        // the count is exactly one.
        server.send("{\"message_type\":\"ping\",\"message_source\":\"system\"}");
        server.send("{\"message_id\":\"m1\",\"message_type\":\"chat\",\"content\":\"Hi\"}");
        waitFor(() -> !received.isEmpty());
        assertEquals(1, received.size());
        // The type string chat arrives as CHAT.
        assertEquals("m1 CHAT", received.get(0).getMessageId() + " " + received.get(0).getMessageType());

        server.closeConnections();
        waitFor(() -> service.client.isClosed());
        // A message sent while closed comes back as a failed FEEDBACK.
        service.sendMsg("{\"message_id\":\"m2\",\"message_type\":\"chat\"}");
        // The failure is reported synchronously, so it can be read right after sendMsg without
        // waiting.
        assertEquals("m2 FEEDBACK", received.get(1).getMessageId() + " " + received.get(1).getMessageType());
        // The service opens a second connection by itself, with no call from the test.
        waitFor(() -> server.wsConnections.size() == 2 && service.client.isOpen());
        assertTrue(service.client.isOpen());
        service.onDestroy();
    }

    @Test
    public void closeConnectAlsoStopsThePings() throws Exception {
        server.gameName = "Game C";
        WebSocketService service = Robolectric.buildService(WebSocketService.class,
                new Intent(RuntimeEnvironment.getApplication(), WebSocketService.class)).create().startCommand(0, 1).get();
        // The server's greeting comes after onOpen has scheduled the pings.
        waitFor(() -> "Game C".equals(ConstantUtil.gameNameFromServer));
        service.closeConnect();
        // The first ping was due 5 s after the connection opened; it would have made a new client.
        Thread.sleep(6000);
        // A null client after the wait shows that no ping ran and built a new one.
        assertNull(service.client);
        service.onDestroy();
    }

    @Test
    public void theTenSecondCheckReconnectsAClosedClient() throws Exception {
        WebSocketService service = Robolectric.buildService(WebSocketService.class,
                new Intent(RuntimeEnvironment.getApplication(), WebSocketService.class)).create().startCommand(0, 1).get();
        waitFor(() -> service.client.isOpen());
        server.closeConnections();
        waitFor(() -> service.client.isClosed());
        // The ten-second check runs on the main looper's clock, so moving that clock 10 s triggers
        // it. The reconnect then completes off the looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> server.wsConnections.size() == 2 && service.client.isOpen());
        assertTrue(service.client.isOpen());
        service.onDestroy();
    }
}
