/*
 * Starts a ChatServer on a free local port with two accounts and makes the default SSLContext
 * accept its certificate. It hands ChatWebSocketService's binder to Robolectric's bindService and
 * logs ChatManager in as alice. It then checks a message sent to the server, a message pushed from
 * the server, and the offline state after the server stops. Each step that waits on network
 * threads goes through await, which idles the main looper while it polls, so callbacks posted
 * there get delivered.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;

import com.t4f.chat.ChatManager;
import com.t4f.chat.ChatWebSocketService;
import com.t4f.chat.IChatWebSocketListener;

import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chatserver.ChatServer;

/**
 * Logs in to the chat stand-in server on localhost as the game does, sends a message, receives
 * one, and prints what happens.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatExample {
    /**
     * Volatile so that a write made on whichever thread delivers onLoginSuccess is seen by the
     * polling lambda on the test thread.
     */
    private volatile boolean loggedIn;

    @Test
    public void chat() throws Exception {
        // Port 0 lets the system choose a free port; getPort returns the port actually bound, and
        // the login and the printed URL use it.
        ChatServer server = new ChatServer(0, Map.of("alice", "secret", "bob", "secret"));
        server.launch();
        System.out.println("chat server: wss://localhost:" + server.getPort() + "/tgs/cproxy/ws");
        // This run trusts the server's certificate for localhost through the default SSLContext.
        SSLContext.setDefault(server.clientContext());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system's part: bindService hands over the service's binder.
        ChatWebSocketService service = Robolectric.buildService(ChatWebSocketService.class).create().get();
        // Without this mapping, Robolectric has no binder to give a bindService call for that
        // component; with it, the call connects to the service built above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ChatWebSocketService.class), service.onBind(null));

        ChatManager chat = ChatManager.getInstance();
        chat.setChatWebSocketListener(new IChatWebSocketListener() {
            @Override
            public void onMessage(String message) {
                System.out.println("listener onMessage: " + message);
            }

            @Override
            public void onLoginSuccess(boolean success, String msg) {
                System.out.println("listener onLoginSuccess: " + success + ", " + msg);
                loggedIn = success;
            }
        });
        chat.login(activity, "client-1", "alice@chat.host.example", "secret", "localhost", server.getPort(), "", false);
        // await gives up silently after its tries, so a failed login does not hang the test; the
        // isOnline line that follows shows the outcome.
        await(() -> loggedIn);
        System.out.println("isOnline: " + chat.isOnline());

        String toBob = "<message to='bob@chat.host.example' type='chat'><body>Hello Bob</body></message>";
        chat.sendMessage(toBob);
        await(() -> server.received().contains(toBob));
        System.out.println("server received " + server.received().size() + " frames:");
        for (String frame : server.received()) {
            System.out.println("  " + frame);
        }

        server.send("alice@chat.host.example", "<message from='bob@chat.host.example/MatriX' to='alice@chat.host.example'"
                + " type='chat'><body>Hello Alice</body></message>");
        // The incoming message has no condition to wait on, so a fixed pause leaves time for the
        // listener to print it.
        Thread.sleep(500);

        server.stop();
        await(() -> !chat.isOnline());
        System.out.println("server stopped, isOnline: " + chat.isOnline());
        chat.onDestroy(activity);
    }

    /**
     * Polls at most 500 times with a 20 ms sleep plus one main-looper idle per try, so about 10
     * seconds at least. It returns on timeout without an error, so callers must check the state
     * themselves.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
