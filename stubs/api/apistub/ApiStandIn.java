package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's API server, for runs and tests on this machine: an HTTP server on 127.0.0.1 that
 * answers POST /method/&lt;name&gt; (form parameters, access_token) with {"response": …} or
 * {"error": {"error_code", "error_msg"}}. Its data lives in memory in {@link #db}, seeded from the JSON files
 * in stubs/api/seed (each top-level key a table); the methods of each area work on it for real.
 */
public class ApiStandIn {
    /** One API method. */
    public interface Method {
        Object call(Call call) throws Exception;
    }

    /** A received call: its parameters and the user its token belongs to. */
    public static class Call {
        public final Map<String, String> params;
        public final int uid;

        Call(Map<String, String> params, int uid) {
            this.params = params;
            this.uid = uid;
        }

        public String str(String key) {
            return params.get(key);
        }

        public int intParam(String key, int fallback) {
            String v = params.get(key);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }
    }

    /** An API error answer. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public final JSONObject db = new JSONObject();
    public final Map<String, Method> methods = new HashMap<>();
    /** Methods that answer with an error until removed (for tests of failure paths). */
    public final Set<String> failing = new HashSet<>();
    /** Every call received, as {"method", "params"}. */
    public final List<JSONObject> received = new ArrayList<>();
    private final HttpServer server;

    public ApiStandIn() throws Exception {
        File[] seeds = new File("stubs/api/seed").listFiles();
        for (File f : seeds == null ? new File[0] : seeds) {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String k : iterable(o.keys())) db.put(k, o.get(k));
        }
        BoardMethods.register(this);
        StatsMethods.register(this);
        ImMethods.register(this);
        FriendsMethods.register(this);
        AppsMethods.register(this);
        BroadcastMethods.register(this);
        ProfileMethods.register(this);
        MusicMethods.register(this);
        CatalogMethods.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/method/", this::answer);
        UploadMethods.register(this);
        MasksMethods.register(this);
        PostingMethods.register(this);
        ArticlesMethods.register(this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows of a table (created empty when missing). */
    public JSONArray table(String name) throws JSONException {
        if (!db.has(name)) db.put(name, new JSONArray());
        return db.optJSONArray(name);
    }

    /** The first row of a table whose field holds that value, or null. */
    public JSONObject find(String table, String field, Object value) throws JSONException {
        for (JSONObject row : rows(table)) if (String.valueOf(value).equals(row.optString(field))) return row;
        return null;
    }

    public List<JSONObject> rows(String table) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) out.add(t.optJSONObject(i));
        return out;
    }

    /** One more than the largest id of a table. */
    public int nextId(String table) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) max = Math.max(max, row.optInt("id"));
        return max + 1;
    }

    public void remove(String table, JSONObject row) throws JSONException {
        JSONArray t = table(table);
        for (int i = 0; i < t.length(); i++) if (t.opt(i) == row) t.remove(i);
    }

    /** The calls of one method received so far, as their parameters. */
    public synchronized List<JSONObject> received(String method) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : received) if (c.optString("method").equals(method)) out.add(c.optJSONObject("params"));
        return out;
    }

    private void answer(HttpExchange exchange) throws IOException {
        try {
            reply(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void reply(HttpExchange exchange) throws IOException, JSONException {
        String name = exchange.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> params = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only the form body is parsed here. The real API also reads parameters from the query
        // string, which this code ignores.
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        JSONObject answer = new JSONObject();
        synchronized (this) {
            received.add(new JSONObject().put("method", name).put("params", new JSONObject(params)));
            try {
                JSONObject account = find("accounts", "token", params.get("access_token"));
                Method method = methods.get(name);
                if (account == null) throw new Fail(5, "User authorization failed");
                if (method == null) throw new Fail(3, "Unknown method passed");
                if (failing.contains(name)) throw new Fail(10, "Internal server error");
                answer.put("response", method.call(new Call(params, account.optInt("uid"))));
            } catch (Fail f) {
                answer.put("error", new JSONObject().put("error_code", f.code).put("error_msg", f.getMessage()));
            } catch (Exception e) {
                // Every other exception becomes code 1 with the exception's text as the message.
                answer.put("error", new JSONObject().put("error_code", 1).put("error_msg", String.valueOf(e)));
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static <T> Iterable<T> iterable(java.util.Iterator<T> it) {
        return () -> it;
    }

    /** Serves other paths than the API's (images, files) with that handler. */
    public void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(path, handler);
    }
}
