package com.rentavik.clinical.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The small replacement of the app's backend: JSON over HTTP on localhost, with in-memory state
 * seeded from seed.json. Every answer is computed from the request and the stored state. Each
 * area of the app registers its routes from a class of its own.
 */
public final class StubServer {

    /** One route's work. */
    public interface Route {
        Answer handle(Call call) throws JSONException;
    }

    /** A request as a route sees it. */
    public static final class Call {
        public final Matcher path;
        public final Map<String, String> query;
        public final JSONObject body;
        /** The user whose token came with the request, or null. */
        public final JSONObject user;
        public final String language;

        Call(Matcher path, Map<String, String> query, JSONObject body, JSONObject user, String language) {
            this.path = path;
            this.query = query;
            this.body = body;
            this.user = user;
            this.language = language;
        }

        public int intParam(String name, int defValue) {
            String value = query.get(name);
            return value == null ? defValue : Integer.parseInt(value);
        }
    }

    /** An HTTP status and its JSON body, or other content (an image) in its place. */
    public static final class Answer {
        public final int status;
        public final JSONObject body;
        public byte[] bytes;
        public String type = "application/json; charset=utf-8";

        public Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    /** The stored state: the seed's arrays by name, changed by the routes. */
    public final JSONObject data;
    private final List<Entry> routes = new ArrayList<>();
    private final HttpServer http;

    private StubServer(int port) throws IOException, JSONException {
        data = new JSONObject(read(StubServer.class.getResourceAsStream("/seed.json")));
        AccountRoutes.register(this);
        TalkRoutes.register(this);
        ContentRoutes.register(this);
        HomeRoutes.register(this);
        SearchRoutes.register(this);
        SignupRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * @param port the port to listen on, 0 for a free one
     */
    public static StubServer start(int port) throws IOException, JSONException {
        return new StubServer(port);
    }

    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String method, String pathPattern, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathPattern), route));
    }

    public JSONArray table(String name) {
        return data.optJSONArray(name);
    }

    /** @return the row of the table whose field has the value, or null */
    public JSONObject find(String table, String field, String value) {
        JSONArray rows = table(table);
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (value != null && value.equals(row.optString(field, null))) {
                return row;
            }
        }
        return null;
    }

    public static Answer ok(JSONObject body) throws JSONException {
        return new Answer(200, body.put("success", true));
    }

    public static Answer error(int status, String message) throws JSONException {
        return new Answer(status, new JSONObject().put("success", false).put("message", message));
    }

    private synchronized Answer dispatch(String method, String path, Map<String, String> query, JSONObject body,
                                         String token, String language) throws JSONException {
        boolean pathKnown = false;
        for (Entry entry : routes) {
            Matcher m = entry.pattern.matcher(path);
            if (m.matches()) {
                pathKnown = true;
                if (entry.method.equals(method)) {
                    JSONObject user = token == null ? null : find("users", "token", token);
                    return entry.route.handle(new Call(m, query, body, user, language));
                }
            }
        }
        return pathKnown ? error(405, "Method not allowed") : error(404, "Not found: " + path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            String raw = read(exchange.getRequestBody());
            JSONObject body = raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String path = exchange.getRequestURI().getPath().substring(1);
            answer = dispatch(exchange.getRequestMethod(), path, parseQuery(exchange.getRequestURI().getRawQuery()),
                    body, token, exchange.getRequestHeaders().getFirst("Accept-Language"));
        } catch (JSONException | RuntimeException e) {
            answer = new Answer(400, new JSONObject());
        }
        byte[] bytes = answer.bytes != null ? answer.bytes : answer.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
