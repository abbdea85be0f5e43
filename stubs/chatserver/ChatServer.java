/*
 * Stand-in for the game's chat gateway (wss://host:port/tgs/cproxy/ws), which is not rebuilt here.
 * A Java-WebSocket server on localhost over TLS, with a certificate for localhost that keytool
 * makes once a run in a temporary keystore; clientContext() gives a context that trusts it.
 * It answers in text frames, as the chat client reads only those:
 * - XML mode: the XMPP stream header, SASL PLAIN (checked against the accounts it was given,
 *   <failure> when they do not match), the restarted stream, and the bind, session and roster iqs.
 *   A <message> goes to every bound connection whose bare jid is its 'to', or that joined the room
 *   'to' with a <presence>, stamped with the sender's jid in 'from'.
 * - JSON mode (protocl=json): the upgrade is refused unless the query's jid and password match
 *   an account; the frames are kept, as their format is not known here.
 * Every frame it gets is kept in received(); send() hands a stanza to a user as the server.
 */
package chatserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;

public class ChatServer extends FlushingWebSocketServer {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String CAPS = "<c xmlns='http://jabber.org/protocol/caps' hash='sha-1' node='chatserver' ver='1'/>"
            + "<register xmlns='http://jabber.org/features/iq-register'/>";
    private static final char[] STORE_PASSWORD = "chatserver".toCharArray();

    private final Map<String, String> accounts;
    private static KeyStore keyStore;
    private final CountDownLatch started = new CountDownLatch(1);
    private final List<String> received = new CopyOnWriteArrayList<>();

    /** What the server knows of one connection. */
    private static class Session {
        boolean json;
        volatile String user;
        String domain = "localhost";
        String resource;
        final Set<String> rooms = ConcurrentHashMap.newKeySet();

        String bareJid() {
            return user + "@" + domain;
        }

        String jid() {
            return resource == null ? bareJid() : bareJid() + "/" + resource;
        }
    }

    /** Port 0 takes a free port; accounts map user names (the jid before '@') to passwords. */
    public ChatServer(int port, Map<String, String> accounts) throws Exception {
        super(new InetSocketAddress("localhost", port));
        this.accounts = accounts;
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), STORE_PASSWORD);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ctx));
    }

    /**
     * keytool makes a key pair with a certificate for localhost in a temporary PKCS12 store, once
     * per run, so that a server started again on the same port shows the same certificate.
     */
    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) {
            return keyStore;
        }
        File dir = Files.createTempDirectory("chatserver").toFile();
        File file = new File(dir, "localhost.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", file.getPath(), "-storepass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, STORE_PASSWORD);
        }
        file.delete();
        dir.delete();
        return keyStore = ks;
    }

    /** A client context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", keyStore().getCertificate("localhost"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    /** Starts the server and waits until it listens. */
    public void launch() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("chat server did not start");
        }
    }

    /** Every frame received so far, in order. */
    public List<String> received() {
        return new ArrayList<>(received);
    }

    /** Hands a stanza to the connections of a bare jid or room, as the server. */
    public void send(String to, String stanza) {
        for (WebSocket conn : getConnections()) {
            Session s = conn.getAttachment();
            if (s != null && s.user != null && (s.bareJid().equals(to) || s.rooms.contains(to))) {
                conn.send(stanza);
            }
        }
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        Map<String, String> query = query(request.getResourceDescriptor());
        Session s = new Session();
        if ("json".equals(query.get("protocl"))) {
            String jid = String.valueOf(query.get("jid"));
            int at = jid.indexOf('@');
            String user = at >= 0 ? jid.substring(0, at) : jid;
            if (!request.getFieldValue("Authorization").startsWith("Bearer ")
                    || !String.valueOf(query.get("password")).equals(accounts.get(user))) {
                throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "not authorized");
            }
            s.json = true;
            s.user = user;
            if (at >= 0) {
                s.domain = jid.substring(at + 1);
            }
        }
        conn.setAttachment(s);
        return builder;
    }

    private static Map<String, String> query(String descriptor) {
        Map<String, String> map = new HashMap<>();
        int q = descriptor.indexOf('?');
        if (q >= 0) {
            for (String pair : descriptor.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        received.add(text);
        Session s = conn.getAttachment();
        if (s.json) {
            return;
        }
        text = text.trim();
        if (text.startsWith("<stream:stream")) {
            s.domain = attr(text, "to", s.domain);
            conn.send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='"
                    + UUID.randomUUID() + "' from='" + s.domain + "' version='1.0'><stream:features>"
                    + (s.user == null
                    ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                    : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>"
                    + "<sm xmlns='urn:xmpp:sm:2'/><sm xmlns='urn:xmpp:sm:3'/>")
                    + CAPS + "</stream:features>");
        } else if (text.startsWith("<auth")) {
            String[] plain;
            try {
                plain = new String(Base64.getDecoder().decode(text.replaceAll("^<auth[^>]*>|</auth>$", "")),
                        StandardCharsets.UTF_8).split("\0", -1);
            } catch (IllegalArgumentException e) {
                plain = new String[0];
            }
            if (plain.length == 3 && !plain[1].isEmpty() && plain[2].equals(accounts.get(plain[1]))) {
                s.user = plain[1];
                conn.send("<success xmlns='" + SASL + "'/>");
            } else {
                conn.send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
            }
        } else if (s.user == null) {
            conn.send("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
            conn.close();
        } else if (text.startsWith("<iq")) {
            String head = "<iq id='" + attr(text, "id", "") + "' type='result'";
            if (text.contains("urn:ietf:params:xml:ns:xmpp-bind")) {
                Matcher m = Pattern.compile("<resource>([^<]*)</resource>").matcher(text);
                s.resource = m.find() ? m.group(1) : UUID.randomUUID().toString();
                conn.send(head + "><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + s.jid() + "</jid></bind></iq>");
            } else if (text.contains("jabber:iq:roster")) {
                conn.send(head + "><query xmlns='jabber:iq:roster'/></iq>");
            } else {
                conn.send(head + "/>");
            }
        } else if (text.startsWith("<presence")) {
            String room = bare(attr(text, "to", ""));
            if ("unavailable".equals(attr(text, "type", ""))) {
                s.rooms.remove(room);
            } else if (!room.isEmpty()) {
                s.rooms.add(room);
            }
        } else if (text.startsWith("<message")) {
            int end = text.indexOf('>');
            String head = text.substring("<message".length(), end).replaceFirst("\\sfrom=(['\"])[^'\"]*\\1", "");
            send(bare(attr(text, "to", "")), "<message from='" + s.jid() + "'" + head + text.substring(end));
        }
    }

    /** The value of an attribute of the first element, quoted either way. */
    private static String attr(String text, String name, String fallback) {
        Matcher m = Pattern.compile("^<[^>]*?\\s" + name + "=(['\"])([^'\"]*)\\1").matcher(text);
        return m.find() ? m.group(2) : fallback;
    }

    private static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("chat server: " + ex);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
