/*
 * Stand-in for the app's HTTP API server and fixed URLs (none of them exists here). It listens on
 * 127.0.0.1:80, and for https on 127.0.0.1:443 with the test certificate in stubs/standin.p12
 * (which surefire also gives the JVM as its trust store); stubs/hosts, given to the JVM as
 * jdk.net.hosts.file, points the app's host names at it. Every answer is computed from the
 * request and a data file (stubs/data.json, or the file named by -Dstandin.data; a test may load
 * its own). The device authorization always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both listeners hand every request to handle, which adds it to calls before answering, so a test
 * can read callsTo once the app has acted. start can run before each test: it reloads the data and
 * clears calls every time but binds the ports only on the first call. Answers read the current
 * data, so load changes them for later requests. An unknown path gets 404 with {}, and a body that
 * isn't JSON, or data without a key the path needs, gets 400 with the parser's message.
 */
public class ApiServer {

    /** One request as received: its path, its body ("" when it had none) and whether it came over TLS. */
    public static class Call {
        public final String path;
        public final String body;
        public final boolean secure;

        Call(String path, String body, boolean secure) {
            this.path = path;
            this.body = body;
            this.secure = secure;
        }
    }

    private static HttpServer server;
    private static JSONObject data;
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    /** Starts the server once per JVM and (re)loads the default data file; clears the calls. */
    public static synchronized void start() throws IOException {
        load(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data", "stubs/data.json"))),
                StandardCharsets.UTF_8));
        calls.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/", ApiServer::handle);
            server.start();
            HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
            tls.createContext("/", ApiServer::handle);
            tls.start();
        }
    }

    private static SSLContext tlsContext() throws IOException {
        char[] password = "standin".toCharArray();
        try (FileInputStream in = new FileInputStream("stubs/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Replaces the data that the answers are computed from. */
    public static synchronized void load(String json) {
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The calls received on a path, oldest first. */
    public static List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<>();
        synchronized (calls) {
            for (Call c : calls) {
                if (c.path.equals(path)) found.add(c);
            }
        }
        return found;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        calls.add(new Call(path, body, ex instanceof HttpsExchange));
        String answer;
        int status = 200;
        try {
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/api/v3/Authorization/":
                case "/api/v2/Authorization/":
                    answer = refuse(req).toString();
                    break;
                case "/updates/refresh.txt":
                    answer = String.valueOf(data.getInt("refresh"));
                    break;
                case "/updates/api_update.json":
                    answer = data.getJSONObject("update").toString();
                    break;
                case "/api/v2/smartlist/":
                    answer = smartList(req).toString();
                    break;
                case "/api/v2/epg/":
                    answer = epg(req).toString();
                    break;
                case "/api/v2/stats/":
                    System.out.println("[stand-in] stats record: " + body);
                    answer = "{}";
                    break;
                case "/":
                    answer = "ok";
                    break;
                default:
                    status = 404;
                    answer = "{}";
            }
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The subscription check: the device is never registered, whatever the request says. */
    private static JSONObject refuse(JSONObject req) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("data", JSONObject.NULL);
        answer.put("errorMessage", "Device " + req.optString("DeviceId", "?") + " is not registered.");
        answer.put("isExpired", false);
        answer.put("isActive", false);
        answer.put("isError", false);
        answer.put("apiKey", "");
        return answer;
    }

    /** With a Flag: one category's items, else the messages; filtered, sorted and paged. */
    private static JSONObject smartList(JSONObject req) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        int limit = req.optInt("Limit", 20);
        if (req.has("Flag")) {
            String category = new JSONObject(req.getString("JsonObject")).getString("Id");
            String term = req.optString("SearchTerm", "").toLowerCase(Locale.ROOT);
            JSONArray items = data.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (item.getString("category").equals(category) && item.getString("flag").equals(req.getString("Flag"))
                        && item.getString("title").toLowerCase(Locale.ROOT).contains(term)) {
                    rows.add(item);
                }
            }
            if (req.has("OrderBy")) {
                final String key = req.getString("OrderBy").equals("date") ? "date" : "title";
                rows.sort(Comparator.comparing((JSONObject o) -> o.optString(key)));
                if ("desc".equals(req.optString("OrderDir"))) Collections.reverse(rows);
            }
        } else {
            JSONArray messages = data.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) rows.add(messages.getJSONObject(i));
        }
        int page = Math.max(1, req.optInt("Page", 1));
        JSONArray pageRows = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(rows.size(), page * limit); i++) pageRows.put(rows.get(i));
        JSONObject meta = new JSONObject();
        meta.put("totalPages", (rows.size() + limit - 1) / limit);
        meta.put("currentPage", page);
        meta.put("showCronomagicLogo", data.optBoolean("showLogo"));
        JSONObject answer = new JSONObject();
        answer.put("metaData", meta);
        answer.put("data", pageRows);
        return answer;
    }

    /** A channel's programmes laid end to end from now, at most "limit" of them. */
    private static JSONArray epg(JSONObject req) throws JSONException {
        JSONArray programmes = data.getJSONObject("epg").optJSONArray(String.valueOf(req.getInt("Id")));
        JSONArray answer = new JSONArray();
        SimpleDateFormat clock = new SimpleDateFormat("hh:mm aa", Locale.US);
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        // The API gives EndTime and each Title's clock in wall-clock time 5 hours behind UTC.
        clock.setTimeZone(TimeZone.getTimeZone("GMT-05:00"));
        stamp.setTimeZone(clock.getTimeZone());
        long start = System.currentTimeMillis();
        for (int i = 0; programmes != null && i < programmes.length() && i < req.getInt("limit"); i++) {
            JSONObject p = programmes.getJSONObject(i);
            long end = start + p.getInt("minutes") * 60000L;
            JSONObject entry = new JSONObject();
            entry.put("Id", req.getInt("Id") * 1000 + i);
            entry.put("Title", clock.format(new Date(start)) + " " + p.getString("Title"));
            entry.put("EndTime", stamp.format(new Date(end)));
            answer.put(entry);
            start = end;
        }
        return answer;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }
}
