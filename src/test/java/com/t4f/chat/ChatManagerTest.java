/*
 * Robolectric tests of ChatManager logging in to a local TLS chat server in XML stream mode or
 * JSON mode. The login goes through a ChatWebSocketService bound via Robolectric's bindService
 * hook. setUp makes the server's client SSLContext the JVM default so the connection accepts the
 * server, and tearDown restores the previous default. A listener on the singleton collects
 * incoming messages and login results, which the tests poll with await. The tests cover the auth
 * exchange, the echo of a sent message, a refused login, reconnecting after the server restarts,
 * and switching users.
 */
package com.t4f.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import chatserver.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    private static final String ALICE = "alice@chat.host.example";

    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<String> logins = new CopyOnWriteArrayList<>();
    private ChatServer server;
    private SSLContext systemDefault;
    private Activity activity;
    private ServiceController<ChatWebSocketService> service;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, read back through getPort. The map gives the
        // user names and passwords it accepts.
        server = new ChatServer(0, Map.of("alice", "secret", "bob", "secret"));
        server.launch();
        // SSLContext.setDefault changes the default for the whole JVM, so the old one is saved to
        // be restored in tearDown.
        systemDefault = SSLContext.getDefault();
        SSLContext.setDefault(server.clientContext());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system's part: bindService hands over the service's binder.
        service = Robolectric.buildService(ChatWebSocketService.class).create();
        // Without this registration, bindService would not connect. The binder comes from onBind
        // of the service created above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ChatWebSocketService.class), service.get().onBind(null));
        ChatManager.getInstance().setChatWebSocketListener(new IChatWebSocketListener() {
            @Override
            public void onMessage(String message) {
                messages.add(message);
            }

            @Override
            public void onLoginSuccess(boolean success, String msg) {
                logins.add(success + " " + msg);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        ChatManager.getInstance().onDestroy(activity);
        service.destroy();
        server.stop();
        SSLContext.setDefault(systemDefault);
    }

    private void login(String password, boolean json) {
        // json selects the JSON login, which succeeds on open without the XML auth exchange.
        ChatManager.getInstance().login(activity, "client-1", ALICE, password, "localhost", server.getPort(), "jwt", json);
    }

    /**
     * Works like waitFor but with 20 ms steps, about 10 s in all. It asserts at the end, so a
     * timeout fails the test here.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private boolean heard(String part) {
        // A substring match picks one stanza out of everything received.
        return messages.stream().anyMatch(m -> m.contains(part));
    }

    @Test
    public void loginCompletesExchangeThenSendsAndReceives() throws Exception {
        login("secret", false);
        // The roster result is the last step of the exchange, so the login callback is awaited
        // only after it.
        await(() -> heard("type='result'><query xmlns='jabber:iq:roster'/>"));
        await(() -> logins.size() == 1);
        assertEquals("true success", logins.get(0));
        assertTrue(heard("<jid>alice@chat.host.example/MatriX</jid>"));
        // The auth stanza carries SASL PLAIN: a NUL, the user name, a NUL and the password,
        // Base64-encoded. It is the second thing the client sends.
        String plain = Base64.getEncoder().encodeToString("\0alice\0secret".getBytes());
        assertTrue(server.received().get(1).contains(">" + plain + "</auth>"));
        assertTrue(ChatManager.getInstance().isOnline());

        String hello = "<message to='" + ALICE + "' type='chat'><body>hello</body></message>";
        ChatManager.getInstance().sendMessage(hello);
        // The server delivers the message back to alice, sent from her full jid ending in /MatriX.
        await(() -> heard("<message from='alice@chat.host.example/MatriX' to='" + ALICE + "' type='chat'><body>hello"));
        assertTrue(server.received().contains(hello));
    }

    @Test
    public void refusedLoginReportsNoSuccess() throws Exception {
        login("wrong", false);
        await(() -> heard("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"));
        // The server answers the auth with this failure alone, so no success can follow.
        shadowOf(Looper.getMainLooper()).idle();
        // No login callback follows the failure, neither true nor false.
        assertTrue(logins.isEmpty());
        assertFalse(heard("<jid>"));
    }

    @Test
    public void closedServerDropsMessagesThenReconnects() throws Exception {
        login("secret", false);
        await(() -> logins.size() == 1);
        // The port is kept so that the new server listens where the client will reconnect.
        int port = server.getPort();
        server.stop();
        await(() -> !ChatManager.getInstance().isOnline());

        // A message sent while offline is dropped, not queued, so the restarted server never
        // receives it.
        ChatManager.getInstance().sendMessage("<message to='" + ALICE + "'><body>lost</body></message>");
        server = new ChatServer(port, Map.of("alice", "secret"));
        server.launch();
        // The service checks every 10 s and logs in again on a closed socket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> logins.size() == 2);
        assertTrue(ChatManager.getInstance().isOnline());
        assertFalse(server.received().toString().contains("lost"));
    }

    @Test
    public void jsonLoginSucceedsOnOpen() throws Exception {
        login("secret", true);
        await(() -> logins.size() == 1);
        ChatManager.getInstance().sendMessage("{\"to\":\"bob\"}");
        await(() -> server.received().contains("{\"to\":\"bob\"}"));
        // send pushes a frame to alice's connection, and the listener gets it as the raw JSON
        // text.
        server.send(ALICE, "{\"from\":\"bob\"}");
        await(() -> messages.contains("{\"from\":\"bob\"}"));
    }

    @Test
    public void loginAsAnotherUserClosesTheOldSocket() throws Exception {
        login("secret", true);
        await(() -> logins.size() == 1);
        // The call reuses the same client id and port with a new user, and the manager closes
        // alice's socket for bob's.
        ChatManager.getInstance().login(activity, "client-1", "bob@chat.host.example", "secret", "localhost", server.getPort(), "jwt", true);
        await(() -> logins.size() == 2);
        // Alice's socket is closed, so the server holds only Bob's.
        await(() -> server.getConnections().size() == 1);
    }
}
