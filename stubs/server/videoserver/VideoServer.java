/*
 * Small working replacement for the video management server (written here from the plug-in's
 * calls, not the vendor's code). It listens on loopback and answers the calls the plug-in makes
 * of both server generations: Stratus (REST under /api/call/..., API 1.5 and below) and JetStream
 * (GraphQL at /api/graphql plus some /api/call/... calls, API above 1.5). It computes every answer
 * from its own data (users, cameras, events; see videoserver.json beside this file) and the
 * request, and keeps what clients send (events, password changes, verifications) while it runs.
 *
 * Settings: --port N (0 picks a free one), --api VERSION (answered at /api/call/version),
 * --data FILE, --host ADDRESS (default 127.0.0.1).
 */
package videoserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class VideoServer {
    static final String UNVERIFIED = "Session not verified";
    static final String EXPIRED = "Password expired";

    final double apiVersion;
    private final HttpServer http;
    private final String mediaHost;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Camera> cameras = new LinkedHashMap<>();
    final List<Event> events = new ArrayList<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> mediaAuth = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextEventId = 1;

    public VideoServer(String host, int port, double apiVersion, String dataFile) throws IOException {
        this.apiVersion = apiVersion;
        load(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject());
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
        mediaHost = host + ":" + getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> settings = new HashMap<>();
        settings.put("--host", "127.0.0.1");
        settings.put("--port", "8080");
        settings.put("--api", "1.5");
        settings.put("--data", "stubs/server/videoserver.json");
        for (int i = 0; i + 1 < args.length; i += 2) settings.put(args[i], args[i + 1]);
        VideoServer server = new VideoServer(settings.get("--host"), Integer.parseInt(settings.get("--port")),
                Double.parseDouble(settings.get("--api")), settings.get("--data"));
        System.out.println("Video server replacement on " + settings.get("--host") + ":" + server.getPort()
                + ", API " + server.apiVersion + ", users " + server.users.keySet());
    }

    private void load(JsonObject data) {
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("name").getAsString(), u.get("password").getAsString());
            user.verificationCode = u.has("verificationCode") ? u.get("verificationCode").getAsString() : null;
            user.passwordExpired = u.has("passwordExpired") && u.get("passwordExpired").getAsBoolean();
            users.put(user.name, user);
        }
        for (JsonElement e : data.getAsJsonArray("cameras")) {
            JsonObject c = e.getAsJsonObject();
            cameras.put(c.get("objid").getAsString(), new Camera(c.get("objid").getAsString(), c.get("name").getAsString(),
                    c.get("description").getAsString(), c.get("lat").getAsDouble(), c.get("long").getAsDouble(),
                    c.get("status").getAsString()));
        }
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            long from = now - ev.get("startedAgo").getAsLong();
            Long to = ev.has("lasts") ? from + ev.get("lasts").getAsLong() : null;
            addEvent(ev.get("objid").getAsString(), ev.get("msg").getAsString(),
                    ev.has("note") ? ev.get("note").getAsString() : "", from, to);
        }
    }

    synchronized Event addEvent(String objid, String msg, String note, long from, Long to) {
        Event event = new Event(nextEventId++, objid, msg, note, from, to);
        events.add(event);
        return event;
    }

    // ---------------------------------------------------------------- requests

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange);
        Reply reply;
        try {
            reply = route(request);
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Bad request: " + e.getMessage());
        }
        for (String cookie : reply.cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie + "; path=/");
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply route(Request request) {
        switch (request.path) {
            case "/api/call/version":
                JsonObject version = new JsonObject();
                version.addProperty("api", apiVersion);
                return Reply.json(version);
            case "/api/call/getLoginInfo":
                return loginInfo(request);
            case "/api/call/login":
                return request.isJson() ? jsonLogin(request, request.json())
                        : login(request, request.form().get("name"), request.form().get("credentials"));
            case "/api/call/logout":
                return logout(request);
            case "/api/call/verify":
                return verify(request, request.json().get("code").getAsString());
            case "/api/call/changePassword":
                JsonObject change = request.json();
                Reply changed = changePassword(request, change.get("currentPassword").getAsString(), change.get("newPassword").getAsString());
                return apiVersion > 1.5 ? graphqlError(changed) : changed;
            case "/api/call/getObjectList":
                return authorized(request, s -> objectList(request.query.get("objid"), request.query.get("type")));
            case "/api/call/getMultiEvents":
                return authorized(request, s -> multiEvents(request));
            case "/api/call/submitAction":
                return authorized(request, s -> submitAction(request.form()));
            case "/api/call/authorizationManager":
                return authorized(request, s -> authorizationManager(request.query));
            case "/snapshot":
                return snapshot(request.query.get("objid"), request.query.get("authid"));
            case "/api/graphql":
                return authorized(request, s -> request.isJson() ? graphql(request.json()) : submitAction(request.form()));
            case "/api/snapshot":
                return authorized(request, s -> cameras.containsKey(request.query.get("objid")) ? image(request.query.get("objid"))
                        : Reply.error(404, "No object " + request.query.get("objid")));
            default:
                return Reply.error(404, "Unknown call " + request.path);
        }
    }

    private Reply loginInfo(Request request) {
        Session session = request.session();
        if (session == null) {
            session = new Session(randomHex(16));
            sessions.put(session.id, session);
        }
        session.key = randomHex(32);
        JsonObject info = new JsonObject();
        info.addProperty("encryptionKey", session.key);
        JsonObject answer = new JsonObject();
        answer.add("loginInfo", info);
        return Reply.json(answer).cookie("PHPSESSID=" + session.id);
    }

    /** Stratus sends sha512(key + sha512(password) + key) with the session's key. */
    private Reply login(Request request, String name, String credentials) {
        Session session = request.session();
        User user = users.get(name);
        if (session == null || session.key == null || user == null
                || !sha512(session.key + sha512(user.password) + session.key).equals(credentials)) {
            return Reply.error(401, "Wrong user name or password");
        }
        return startSession(session, user);
    }

    /** JetStream sends the name and the plain password as JSON, with no key. */
    private Reply jsonLogin(Request request, JsonObject body) {
        User user = users.get(body.get("name").getAsString());
        if (user == null || !body.has("credentials") || !user.password.equals(body.get("credentials").getAsString())) {
            return Reply.error(401, "Wrong user name or password");
        }
        Session session = request.session() != null ? request.session() : new Session(randomHex(16));
        sessions.put(session.id, session);
        return startSession(session, user);
    }

    Reply startSession(Session session, User user) {
        session.user = user;
        session.token = randomHex(16);
        sessions.put(session.token, session);
        Reply reply = user.verificationCode != null ? Reply.error(601, UNVERIFIED)
                : user.passwordExpired ? Reply.error(600, EXPIRED) : Reply.json(success());
        return reply.cookie("token=" + session.token).cookie("PHPSESSID=" + session.id);
    }

    private Reply logout(Request request) {
        Session session = request.session();
        if (session != null) {
            sessions.remove(session.id);
            if (session.token != null) sessions.remove(session.token);
        }
        return Reply.json(success());
    }

    Reply verify(Request request, String code) {
        Session session = request.session();
        if (session == null || session.user == null) return Reply.error(401, "Not logged in");
        User user = session.user;
        synchronized (user) {
            if (user.verificationCode != null && !user.verificationCode.equals(code)) {
                return Reply.error(403, "Wrong verification code");
            }
            user.verificationCode = null;
        }
        return Reply.json(success());
    }

    Reply changePassword(Request request, String current, String newPassword) {
        Session session = request.session();
        if (session == null || session.user == null) return Reply.error(401, "Not logged in");
        User user = session.user;
        synchronized (user) {
            if (!user.password.equals(current)) return Reply.error(403, "Current password is wrong");
            if (newPassword.equals(current)) return Reply.error(403, "New password must differ from the current one");
            user.password = newPassword;
            user.passwordExpired = false;
        }
        return Reply.json(success());
    }

    /** Data calls need a signed-in session that owes neither a code nor a new password. */
    Reply authorized(Request request, java.util.function.Function<Session, Reply> call) {
        Session session = request.session();
        if (session == null || session.user == null) return Reply.error(401, "Not logged in");
        if (session.user.verificationCode != null) return Reply.error(601, UNVERIFIED);
        if (session.user.passwordExpired) return Reply.error(600, EXPIRED);
        return call.apply(session);
    }

    private Reply objectList(String objid, String type) {
        JsonArray list = new JsonArray();
        for (Camera camera : cameras.values()) {
            if (objid != null && !objid.equals(camera.objid)) continue;
            if (type != null && !type.equalsIgnoreCase("camera")) continue;
            JsonObject item = new JsonObject();
            item.addProperty("obj", camera.objid);
            item.addProperty("name", camera.name);
            item.addProperty("description", camera.description);
            item.addProperty("otype", "D");
            item.addProperty("type", "camera");
            JsonObject attributes = new JsonObject();
            attributes.addProperty("CAM_GEO_LAT", String.valueOf(camera.lat));
            attributes.addProperty("CAM_GEO_LONG", String.valueOf(camera.lon));
            attributes.addProperty("TYPE", "camera");
            attributes.addProperty("STATUS", camera.status);
            item.add("attributes", attributes);
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Reply.json(answer);
    }

    /** Events of the objects in objList that were open at some time between beginTime and endTime. */
    private Reply multiEvents(Request request) {
        List<String> objects = new ArrayList<>();
        for (String id : request.query.get("objList").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty()) objects.add(id);
        }
        long begin = Long.parseLong(request.query.get("beginTime"));
        long end = request.query.containsKey("endTime") ? Long.parseLong(request.query.get("endTime")) : System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        for (Event event : eventsOpen(objects, begin, end)) {
            JsonObject item = new JsonObject();
            item.addProperty("eventid", String.valueOf(event.id));
            item.addProperty("objid", event.objid);
            item.addProperty("msg", event.msg);
            item.addProperty("note", event.note);
            item.addProperty("utc_from", format(event.from, "yyyy-MM-dd HH:mm:ss"));
            item.addProperty("utc_when", format(event.lastModified(end), "yyyy-MM-dd HH:mm:ss"));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Reply.json(answer);
    }

    /** The events of these objects that were open at some time between begin and end, in seconds. */
    synchronized List<Event> eventsOpen(List<String> objects, long begin, long end) {
        List<Event> open = new ArrayList<>();
        for (Event event : events) {
            if (objects.contains(event.objid) && event.from <= end && (event.to == null || event.to >= begin)) open.add(event);
        }
        return open;
    }

    private Reply submitAction(Map<String, String> form) {
        if (!"create".equals(form.get("name"))) return Reply.error(400, "Unknown action " + form.get("name"));
        JsonObject parameters = JsonParser.parseString(form.get("parameters")).getAsJsonObject();
        String objid = parameters.get("objid").getAsString();
        if (!cameras.containsKey(objid)) return Reply.error(404, "No object " + objid);
        long now = System.currentTimeMillis() / 1000;
        long from = seconds(parameters, "from", now);
        Event event = addEvent(objid, parameters.get("msg").getAsString(), "", from, Math.max(from, seconds(parameters, "to", now)));
        JsonObject answer = success();
        answer.addProperty("eventid", event.id);
        return Reply.json(answer);
    }

    /** A media item for the camera: live, archive (time_start, time_end) or snapshot. */
    private Reply authorizationManager(Map<String, String> query) {
        String objid = query.get("objid");
        Camera camera = cameras.get(objid);
        if (camera == null) return Reply.error(404, "No object " + objid);
        String streamType = query.getOrDefault("streamtype", "live");
        String authid = randomHex(12);
        mediaAuth.put(authid, objid);
        String url;
        switch (streamType) {
            case "live":
                url = "rtsp://" + mediaHost + "/live/" + objid + "?stream=" + query.getOrDefault("streamnum", "1");
                break;
            case "archive":
                url = "rtsp://" + mediaHost + "/archive/" + objid + "?stream=" + query.getOrDefault("streamnum", "1")
                        + "&start=" + query.getOrDefault("time_start", "") + "&end=" + query.getOrDefault("time_end", "");
                break;
            case "snapshot":
                url = "http://" + mediaHost + "/snapshot?objid=" + objid;
                break;
            default:
                return Reply.error(400, "Unknown stream type " + streamType);
        }
        JsonObject param = new JsonObject();
        param.addProperty("MEDIA_TRANSPORT", url.substring(0, url.indexOf(':')));
        param.addProperty("DEVICE_TYPE", "camera");
        param.addProperty("TIME_ZONE", "UTC");
        JsonObject result = new JsonObject();
        result.addProperty("authid", authid);
        result.addProperty("url", url);
        result.add("param", param);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return Reply.json(answer);
    }

    /** The snapshot URL that authorizationManager hands out, with its authid. */
    Reply snapshot(String objid, String authid) {
        if (objid == null || authid == null || !objid.equals(mediaAuth.get(authid))) {
            return Reply.error(403, "Not authorized for this snapshot");
        }
        return image(objid);
    }

    /** A small image of the camera's current frame: its own colour, brighter each second. */
    Reply image(String objid) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int shade = (int) (System.currentTimeMillis() / 1000 % 8) * 16;
        int rgb = new Color((objid.hashCode() * 53 & 0x7f) + shade, (objid.hashCode() * 97 & 0x7f) + shade, 90 + shade).getRGB();
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return Reply.error(500, e.getMessage());
        }
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ---------------------------------------------------------------- JetStream GraphQL

    /** The operations the plug-in sends, each answered with the fields its query names. */
    private Reply graphql(JsonObject body) {
        JsonObject variables = body.has("variables") ? body.getAsJsonObject("variables") : new JsonObject();
        JsonObject data = new JsonObject();
        switch (body.get("operationName").getAsString()) {
            case "getObjects":
                JsonArray devices = new JsonArray();
                for (Camera camera : cameras.values()) devices.add(device(camera));
                data.add("devicesByAspectTypes", devices);
                break;
            case "getObject":
                Camera camera = cameras.get(variables.get("id").getAsString());
                if (camera == null) return graphqlError("No device " + variables.get("id").getAsString());
                data.add("device", device(camera));
                break;
            case "getEvents":
                data.add("auditEntries", auditEntries(variables.getAsJsonObject("filter")));
                break;
            default:
                return graphqlError("Unknown operation " + body.get("operationName").getAsString());
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return Reply.json(answer);
    }

    private JsonObject device(Camera camera) {
        JsonObject device = new JsonObject();
        device.addProperty("id", camera.objid);
        device.addProperty("name", camera.name);
        device.addProperty("location", camera.lat + "," + camera.lon);
        device.addProperty("enabled", !"OFF".equals(camera.status));
        device.addProperty("healthStatus", camera.status);
        return device;
    }

    /** Events of the witnesses that were open at some time between from and to. */
    private JsonArray auditEntries(JsonObject filter) {
        long begin = filter.has("from") ? isoSeconds(filter.get("from").getAsString()) : 0;
        long end = filter.has("to") ? isoSeconds(filter.get("to").getAsString()) : System.currentTimeMillis() / 1000;
        List<String> witnesses = new ArrayList<>();
        if (filter.has("witnesses")) for (JsonElement id : filter.getAsJsonArray("witnesses")) witnesses.add(id.getAsString());
        JsonArray entries = new JsonArray();
        for (Event event : eventsOpen(witnesses, begin, end)) {
            JsonObject witness = new JsonObject();
            witness.addProperty("id", event.objid);
            witness.addProperty("name", cameras.get(event.objid).name);
            witness.addProperty("type", "camera");
            JsonArray witnessList = new JsonArray();
            witnessList.add(witness);
            JsonObject snapshot = new JsonObject();
            snapshot.addProperty("snapshot", "/api/snapshot?objid=" + event.objid);
            JsonArray snapshots = new JsonArray();
            snapshots.add(snapshot);
            JsonObject entry = new JsonObject();
            entry.addProperty("context", String.valueOf(event.id));
            entry.addProperty("message", event.msg);
            entry.addProperty("note", event.note);
            entry.addProperty("triggeredAt", format(event.from, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            entry.addProperty("modifiedAt", format(event.lastModified(end), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            entry.add("witnesses", witnessList);
            entry.add("snapshots", snapshots);
            entries.add(entry);
        }
        return entries;
    }

    /** A GraphQL-style error, answered with 200 as {"error":{"error":"text"}}. */
    static Reply graphqlError(String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("error", message);
        JsonObject error = new JsonObject();
        error.add("error", inner);
        return Reply.json(error);
    }

    /** A call's error in the GraphQL shape; successes pass unchanged. */
    static Reply graphqlError(Reply reply) {
        if (reply.status == 200) return reply;
        return graphqlError(JsonParser.parseString(new String(reply.body, StandardCharsets.UTF_8)).getAsJsonObject().get("error").getAsString());
    }

    // ---------------------------------------------------------------- helpers

    static long isoSeconds(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text);
        }
    }

    private static long seconds(JsonObject json, String key, long otherwise) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : otherwise;
    }

    static JsonObject success() {
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        return ok;
    }

    /** A time in seconds, in UTC in this pattern. */
    static String format(long seconds, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    static String sha512(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> values = new LinkedHashMap<>();
        if (query == null) return values;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    static final class User {
        final String name;
        volatile String password;
        volatile String verificationCode;
        volatile boolean passwordExpired;

        User(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    static final class Camera {
        final String objid, name, description, status;
        final double lat, lon;

        Camera(String objid, String name, String description, double lat, double lon, String status) {
            this.objid = objid;
            this.name = name;
            this.description = description;
            this.lat = lat;
            this.lon = lon;
            this.status = status;
        }
    }

    static final class Event {
        final int id;
        final String objid, msg, note;
        final long from;
        final Long to;

        Event(int id, String objid, String msg, String note, long from, Long to) {
            this.id = id;
            this.objid = objid;
            this.msg = msg;
            this.note = note;
            this.from = from;
            this.to = to;
        }

        /** When the event last changed, as seen at end: its close, or end while it is still open. */
        long lastModified(long end) {
            return Math.max(from, to != null ? Math.min(to, end) : end);
        }
    }

    static final class Session {
        final String id;
        volatile String key;
        volatile String token;
        volatile User user;

        Session(String id) {
            this.id = id;
        }
    }

    /** One request: path, query, cookies and body. */
    final class Request {
        final String path;
        final Map<String, String> query;
        final Map<String, String> cookies = new HashMap<>();
        final String body;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            query = parseQuery(exchange.getRequestURI().getRawQuery());
            String header = exchange.getRequestHeaders().getFirst("Cookie");
            if (header != null) {
                for (String cookie : header.split(";")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0) cookies.put(cookie.substring(0, eq).trim(), cookie.substring(eq + 1).trim());
                }
            }
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        boolean isJson() {
            return body.trim().startsWith("{");
        }

        Map<String, String> form() {
            return parseQuery(body);
        }

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /** The session named by the PHPSESSID cookie, else by the token cookie. */
        Session session() {
            Session session = sessions.get(cookies.getOrDefault("PHPSESSID", ""));
            return session != null ? session : sessions.get(cookies.getOrDefault("token", ""));
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement json) {
            return json(200, json);
        }

        static Reply json(int status, JsonElement json) {
            return new Reply(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** An error as Stratus gives it: {"error":"text","code":N}. */
        static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            error.addProperty("code", status);
            return json(status, error);
        }

        Reply cookie(String cookie) {
            cookies.add(cookie);
            return this;
        }
    }
}
