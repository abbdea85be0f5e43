/*
 * Java-WebSocket's server for the stand-in servers on localhost, with one mend. Its selector
 * thread, once it has written all a connection had queued, sets that connection back to reading
 * only; a frame that another thread queues in that moment (its write demand lands just before)
 * then stays unsent until the next frame comes. Every 10 ms this asks again to write for each
 * connection that still holds queued frames.
 */
package chatserver;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.server.WebSocketServer;

public abstract class FlushingWebSocketServer extends WebSocketServer {
    private final ScheduledExecutorService flusher = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WebSocketFlusher");
        thread.setDaemon(true);
        return thread;
    });

    protected FlushingWebSocketServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
        flusher.scheduleWithFixedDelay(() -> {
            for (WebSocket conn : getConnections()) {
                if (conn.hasBufferedData()) {
                    onWriteDemand(conn);
                }
            }
        }, 10, 10, TimeUnit.MILLISECONDS);
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        flusher.shutdownNow();
        super.stop(timeout, closeMessage);
    }
}
