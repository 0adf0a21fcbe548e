/*
 * Stand-in for the study portal's API server, which cannot be reached from here. It serves, on the
 * loopback address only, the endpoints the app calls, from the data in portal.json:
 *   POST /api/account/<uid>/          account details (name, phone, email, profile_pic_url, validity)
 *   POST /api/account/<uid>/update/   change the account's name, email or phone
 *   GET  /api/subjects/[?browse=<university>/<branch>/<semester>]   subject list, optionally filtered
 *   POST /api/library/add/            add a subject to the account's library
 *   POST /api/lessons/                a subject's lessons; answers past the first two questions of
 *                                     each lesson are "locked::" for accounts whose validity passed
 * POST requests carry a form field "data" holding an HS256 JWT (claims uid, client_id and maybe
 * name, email, phone or subject_id) signed with the data file's secret. Changes live in memory only.
 */
package portal;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class PortalServer {

    private static PortalServer instance;

    private final HttpServer http;
    private JsonObject data; // guarded by this

    private PortalServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per JVM and (re)loads its data from the file named by portal.data. */
    public static synchronized PortalServer start() {
        try {
            if (instance == null) {
                instance = new PortalServer(Integer.getInteger("portal.port", 8765));
            }
            String file = System.getProperty("portal.data", "stubs/portal/portal.json");
            JsonObject loaded = JsonParser.parseString(
                    new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
            synchronized (instance) {
                instance.data = loaded;
            }
            return instance;
        } catch (IOException e) {
            throw new IllegalStateException("portal server could not start: " + e, e);
        }
    }

    /** Stops the server, so that the app finds the portal unreachable until the next start(). */
    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://localhost:" + port();
    }

    public static void main(String[] args) {
        System.out.println("Study portal stand-in listening on " + start().url());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.endsWith("/")) path += "/";
            String[] p = path.substring(1).split("/");
            boolean post = "POST".equals(ex.getRequestMethod());
            boolean get = "GET".equals(ex.getRequestMethod());
            if (path.equals("/api/subjects/")) {
                if (get) send(ex, 200, subjects(param(ex.getRequestURI().getRawQuery(), "browse")));
                else sendText(ex, 405, "Method not allowed");
            } else if (path.equals("/api/library/add/") || path.equals("/api/lessons/")
                    || (p.length == 3 && p[0].equals("api") && p[1].equals("account"))
                    || (p.length == 4 && p[0].equals("api") && p[1].equals("account") && p[3].equals("update"))) {
                if (!post) {
                    sendText(ex, 405, "Method not allowed");
                    return;
                }
                String token = param(readBody(ex.getRequestBody()), "data");
                synchronized (this) {
                    try {
                        if (path.equals("/api/library/add/")) addToLibrary(ex, token);
                        else if (path.equals("/api/lessons/")) lessons(ex, token);
                        else if (p.length == 3) account(ex, p[2], token);
                        else update(ex, p[2], token);
                    } catch (Refused r) {
                        send(ex, 200, error(r.getMessage()));
                    }
                }
            } else {
                sendText(ex, 404, "Not found");
            }
        } catch (RuntimeException e) {
            sendText(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    /** Why a request is not carried out; the JSON endpoints answer it as {"error": why}. */
    private static final class Refused extends Exception {
        Refused(String why) {
            super(why);
        }
    }

    private void account(HttpExchange ex, String uid, String token) throws IOException {
        JsonObject acc;
        try {
            verify(token, uid);
            acc = account(uid);
        } catch (Refused r) {
            sendText(ex, 403, r.getMessage());
            return;
        }
        JsonObject out = new JsonObject();
        for (String k : new String[]{"name", "phone", "email", "profile_pic_url", "validity"}) {
            out.addProperty(k, str(acc, k));
        }
        send(ex, 200, out);
    }

    private void update(HttpExchange ex, String uid, String token) throws IOException, Refused {
        DecodedJWT jwt = verify(token, uid);
        JsonObject acc = account(uid);
        String field = null;
        for (String k : new String[]{"name", "email", "phone"}) {
            if (jwt.getClaim(k).asString() != null) field = k;
        }
        if (field == null) throw new Refused("Nothing to update");
        String value = jwt.getClaim(field).asString().trim();
        if (field.equals("email") && !value.isEmpty()) {
            for (Map.Entry<String, JsonElement> other : accounts().entrySet()) {
                if (!other.getKey().equals(uid)
                        && value.equalsIgnoreCase(str(other.getValue().getAsJsonObject(), "email"))) {
                    throw new Refused("Email already in use");
                }
            }
        }
        acc.addProperty(field, value);
        send(ex, 200, new JsonObject());
    }

    private JsonArray subjects(String browse) {
        String[] f = browse == null ? new String[0] : browse.split("/");
        String[] keys = {"university", "branch", "semester"};
        JsonArray out = new JsonArray();
        synchronized (this) {
            for (JsonElement e : data.getAsJsonArray("subjects")) {
                JsonObject s = e.getAsJsonObject();
                boolean match = true;
                for (int i = 0; i < keys.length; i++) {
                    String want = i < f.length && !f[i].isEmpty() ? f[i] : "all";
                    String have = str(s, keys[i]);
                    match &= want.equals("all") || have.equals("all") || want.equals(have);
                }
                if (!match) continue;
                JsonObject row = new JsonObject();
                for (String k : new String[]{"id", "title", "author", "introduction", "thumbnail"}) {
                    row.addProperty(k, str(s, k));
                }
                out.add(row);
            }
        }
        return out;
    }

    private void addToLibrary(HttpExchange ex, String token) throws IOException, Refused {
        DecodedJWT jwt = verify(token, null);
        JsonObject acc = account(jwt.getClaim("uid").asString());
        String subjectId = jwt.getClaim("subject_id").asString();
        if (subject(subjectId) == null) throw new Refused("Subject not found");
        if (!acc.has("library")) acc.add("library", new JsonArray());
        JsonArray library = acc.getAsJsonArray("library");
        for (JsonElement e : library) {
            if (e.getAsString().equals(subjectId)) throw new Refused("Already in your library");
        }
        library.add(subjectId);
        send(ex, 200, new JsonObject());
    }

    private void lessons(HttpExchange ex, String token) throws IOException, Refused {
        DecodedJWT jwt = verify(token, null);
        JsonObject acc = account(jwt.getClaim("uid").asString());
        JsonObject subject = subject(jwt.getClaim("subject_id").asString());
        if (subject == null) throw new Refused("Subject not found");
        boolean free;
        try {
            free = Long.parseLong(str(acc, "validity")) < System.currentTimeMillis();
        } catch (NumberFormatException e) {
            free = true;
        }
        JsonArray out = new JsonArray();
        for (JsonElement l : subject.getAsJsonArray("lessons")) {
            JsonObject lesson = new JsonObject();
            lesson.addProperty("title", str(l.getAsJsonObject(), "title"));
            JsonArray questions = new JsonArray();
            for (JsonElement q : l.getAsJsonObject().getAsJsonArray("questions")) {
                JsonObject copy = q.getAsJsonObject().deepCopy();
                if (free && questions.size() >= 2) copy.addProperty("answer", "locked::");
                questions.add(copy);
            }
            lesson.add("questions", questions);
            out.add(lesson);
        }
        send(ex, 200, out);
    }

    // ---- tokens and data ----

    /** The token, signed with the secret, naming our client and (if given) the uid; else refused. */
    private DecodedJWT verify(String token, String pathUid) throws Refused {
        if (token == null || token.isEmpty()) throw new Refused("Missing token");
        DecodedJWT jwt;
        try {
            jwt = JWT.require(Algorithm.HMAC256(str(data, "secret"))).acceptLeeway(60).build().verify(token);
        } catch (JWTVerificationException e) {
            throw new Refused("Invalid token");
        }
        if (!str(data, "client_id").equals(jwt.getClaim("client_id").asString())) throw new Refused("Invalid client");
        String uid = jwt.getClaim("uid").asString();
        if (uid == null || uid.isEmpty()) throw new Refused("Invalid token");
        if (pathUid != null && !pathUid.equals(uid)) throw new Refused("Token does not match account");
        return jwt;
    }

    private JsonObject account(String uid) throws Refused {
        JsonObject acc = accounts().getAsJsonObject(uid);
        if (acc == null) throw new Refused("Account not found");
        return acc;
    }

    private JsonObject accounts() {
        return data.getAsJsonObject("accounts");
    }

    private JsonObject subject(String id) {
        if (id == null) return null;
        for (JsonElement e : data.getAsJsonArray("subjects")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    // ---- HTTP helpers ----

    /** The decoded value of a field in an application/x-www-form-urlencoded string (body or query). */
    private static String param(String form, String name) {
        if (form == null) return null;
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields.get(name);
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, JsonElement body) throws IOException {
        write(ex, status, "application/json; charset=utf-8", body.toString());
    }

    private static void sendText(HttpExchange ex, int status, String body) throws IOException {
        write(ex, status, "text/plain; charset=utf-8", body);
    }

    private static void write(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
