package com.renrovan.aics.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import chatserver.FlushingWebSocketServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the customer-service server, which is not rebuilt. On localhost it serves, from
 * the data a test or example puts in faqLists and questionnaires, what the screens call:
 * GET /faq/list, GET /questionnaire (can_commit and reason worked out from end_time and the
 * submissions), POST /questionnaire/submit (refused with "time is out" after end_time and with
 * "player has commit questionnaire" for a second submit of the same questionnaire, distribution
 * and udid), GET /servers (its own address) and the reports and log uploads (kept in requests,
 * answered {}). The chat websocket (/ws, Java-WebSocket's server, on its own port) greets each
 * connection with a connect-success frame; send() hands frames to the clients.
 */
public class AicsStandInServer {
    /** Category id to the faq_list object: {"title","items":[{"title","url"}]}. */
    public final Map<String, JSONObject> faqLists = new ConcurrentHashMap<>();
    /** Questionnaire id to {"title","version","language_code","display_question_number","display_question_tag","info","end_time"(ms, optional)}. */
    public final Map<String, JSONObject> questionnaires = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** Game name sent in the connect-success frame. */
    public volatile String gameName = "";
    /** Handshake resource (path and query) of every websocket connection opened. */
    public final List<String> wsConnections = new CopyOnWriteArrayList<>();
    private final Set<String> submitted = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private FlushingWebSocketServer ws;

    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public void start() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        CountDownLatch started = new CountDownLatch(1);
        ws = new FlushingWebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                wsConnections.add(handshake.getResourceDescriptor());
                conn.send("{\"type\":\"connect_success\",\"success\":true,\"server_timestamp\":" + System.currentTimeMillis()
                        + ",\"game_name\":" + JSONObject.quote(gameName) + "}");
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        ws.start();
        started.await(10, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        http.stop(0);
        ws.stop(1000);
    }

    /** The customer-service base URL (ConstantUtil.InitParams.aicsUrl) of the HTTP endpoints. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The base URL whose /ws is the chat websocket. */
    public String wsUrl() {
        return "http://127.0.0.1:" + ws.getPort();
    }

    /** Sends a frame to every connected client. */
    public void send(String frame) {
        ws.broadcast(frame);
    }

    /** Closes every websocket connection, as a server restart would. */
    public void closeConnections() {
        for (WebSocket conn : ws.getConnections()) {
            conn.close(1001, "going away");
        }
    }

    /** The last request to a path, or null. */
    public Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> params = parse(query);
        if (path.equals("/log")) {
            params.put("body", body);
        } else {
            params.putAll(parse(body));
        }
        requests.add(new Request(path, params));
        int code = 200;
        JSONObject reply = new JSONObject();
        try {
            switch (path) {
                case "/faq/list":
                    JSONObject list = faqLists.get(String.valueOf(params.get("faq_category_id")));
                    if (list == null) {
                        reply.put("error_msg", "faq category not found");
                    } else {
                        reply.put("faq_list", list.toString());
                    }
                    break;
                case "/questionnaire":
                    reply = questionnaire(params);
                    break;
                case "/questionnaire/submit":
                    JSONObject questionnaire = questionnaires.get(String.valueOf(params.get("questionnaire_id")));
                    if (questionnaire == null) {
                        reply.put("error_msg", "questionnaire not found");
                    } else if (expired(questionnaire)) {
                        reply.put("error_msg", "time is out");
                    } else if (!submitted.add(submitKey(params))) {
                        reply.put("error_msg", "player has commit questionnaire");
                    }
                    break;
                case "/servers":
                    JSONObject aics = new JSONObject().put("schema", "http").put("host", "127.0.0.1")
                            .put("https_port", String.valueOf(http.getAddress().getPort())).put("path", "");
                    reply.put("servers", new JSONObject().put("aics", aics).put("collector", new JSONObject(aics.toString()).put("path", "/log")));
                    break;
                default:
                    if (!exchange.getRequestMethod().equals("POST")) {
                        code = 404;
                        reply.put("error_msg", "not found");
                    }
            }
        } catch (Exception e) {
            code = 500;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject questionnaire(Map<String, String> params) throws Exception {
        JSONObject questionnaire = questionnaires.get(String.valueOf(params.get("questionnaire_id")));
        if (questionnaire == null) {
            return new JSONObject().put("error_msg", "questionnaire not found").put("error_code", 404);
        }
        JSONObject reply = new JSONObject(questionnaire.toString());
        String reason = expired(questionnaire) ? "1" : submitted.contains(submitKey(params)) ? "2" : "";
        return reply.put("can_commit", reason.isEmpty()).put("reason", reason);
    }

    private static boolean expired(JSONObject questionnaire) {
        return questionnaire.has("end_time") && System.currentTimeMillis() > questionnaire.optLong("end_time");
    }

    private static String submitKey(Map<String, String> params) {
        return params.get("questionnaire_id") + "|" + params.get("distribute_id") + "|" + params.get("udid");
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new ConcurrentHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
