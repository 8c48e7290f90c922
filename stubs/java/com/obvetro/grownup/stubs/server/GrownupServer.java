/*
 * Stand-in for the app's own server, which can't be had: one small HTTP server (JDK httpserver + Gson)
 * that answers the calls of api/UserApiService, api/DataSyncApiService, network/ApiService,
 * network/VipService and service/VerificationCodeService, in the shapes those classes read.
 * - user accounts (api/users/...): keeps users with id, token, nickname, avatar, phone and VIP fields;
 * - sync (api/user-attr, batch-get, list-item): keeps each user's data in memory while it runs;
 * - system parameters (api/sys-params/clientsByApplicationAndTime) from a table it holds;
 * - sign-in by SMS: a plain sign-in stand-in; the code it "sends" is written to its log (stdout);
 * - VIP packages and orders: a plain billing stand-in; every order is answered unpaid;
 * - the AI text service (api/ai-roles/chatCache): no model; the text is built from the role and prompt.
 * The app reaches it when the system property grownup.server.url names it (e.g. http://127.0.0.1:8080/).
 * Start: main(port), or start(port) / stop() in-process (port 0 = a free port).
 */
package com.obvetro.grownup.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GrownupServer {
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final Map<Long, JsonObject> userData = new HashMap<>();   // per user: attribute or list name -> value
    private final Map<String, String> smsCodes = new HashMap<>();     // country code + phone -> code
    private final List<JsonObject> sysParams = new ArrayList<>();
    private final List<JsonObject> packages = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private long nextUserId = 10001;
    private HttpServer http;

    public GrownupServer() {
        long now = System.currentTimeMillis();
        addSysParam("I_AM_NPC", "FREE_DEEP_READ_TIMES", "3", now);
        addPackage(1, 18.0, 1, "月", "月度会员");
        addPackage(2, 45.0, 3, "月", "季度会员");
        addPackage(3, 128.0, 12, "月", "年度会员");
    }

    public static void main(String[] args) throws IOException {
        GrownupServer server = new GrownupServer();
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Server stand-in on http://127.0.0.1:" + port + "/ (set -Dgrownup.server.url to it)");
    }

    /** Starts on the port (0 = a free one) and returns the port it listens on. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void addSysParam(String application, String name, String value, long time) {
        JsonObject p = new JsonObject();
        p.addProperty("application", application);
        p.addProperty("paramName", name);
        p.addProperty("paramValue", value);
        p.addProperty("updateTime", time);
        sysParams.add(p);
    }

    private void addPackage(int id, double amount, int months, String unit, String title) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("application", "I_AM_NPC");
        p.addProperty("payAmount", amount);
        p.addProperty("monthDuration", months);
        p.addProperty("trailDays", 0);
        p.addProperty("coinCount", 0);
        p.addProperty("unit", unit);
        p.addProperty("topText", title);
        p.addProperty("bottomStrikeout", false);
        p.addProperty("trialAmount", 0.0);
        p.addProperty("discountAmount", amount);
        packages.add(p);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement reply;
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            String method = ex.getRequestMethod();
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                reply = route(method, p, body, query(ex.getRequestURI().getRawQuery()));
            }
            if (reply == null) {
                status = 404;
                reply = envelope("404", "no such call: " + method + " " + ex.getRequestURI().getPath());
            }
        } catch (NotFound e) {
            status = 404;
            reply = envelope("404", "unknown user");
        } catch (RuntimeException e) {
            status = 400;
            reply = envelope("400", "bad request: " + e.getMessage());
        }
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer of one call, or null when no call has that method and path. */
    private JsonElement route(String method, String[] p, JsonObject body, Map<String, String> query) {
        String path = String.join("/", p);
        boolean post = method.equals("POST");
        if (p.length < 2 || !p[0].equals("api")) return null;
        switch (p[1]) {
            case "users":
                if (post && path.equals("api/users/createAndUpd")) return createOrUpdate(body);
                if (post && path.equals("api/users/loginUser")) return login(body);
                if (post && path.equals("api/users/updateInfo")) return updateInfo(body);
                if (post && path.equals("api/users/unbindPhone")) return unbindPhone(body);
                if (post && path.equals("api/users/loginBySMS")) return loginBySms(body);
                if (post && p.length == 5 && p[2].equals("logout")) return logout(Long.parseLong(p[3]), p[4]);
                if (!post && p.length == 3) return found(users.get(Long.parseLong(p[2])));
                return null;
            case "user-attr":
                if (!post) return null;
                if (p.length == 2) return putAttributes(body);
                if (path.equals("api/user-attr/batch-get")) return batchGet(body);
                if (path.equals("api/user-attr/list-item")) return listItem(body);
                return null;
            case "sys-params":
                return !post && path.equals("api/sys-params/clientsByApplicationAndTime") ? sysParams(query) : null;
            case "verify-sms-codes":
                if (post || p.length != 6) return null;
                if (p[2].equals("get")) return sendSmsCode(p[3], p[4]);
                if (!p[2].equals("verify")) return null;
                return p[5].equals(smsCodes.get(p[3] + p[4])) ? envelope("0", "ok") : envelope("1", "wrong or expired code");
            case "sell-package-renews":
                if (post || !path.startsWith("api/sell-package-renews/list/")) return null;
                JsonObject list = envelope("0", "ok");
                list.add("obj", gson.toJsonTree(packages));
                return list;
            case "orders":
                return post && path.equals("api/orders/pay") ? pay(body) : null;
            case "ai-roles":
                return post && path.equals("api/ai-roles/chatCache") ? chat(body) : null;
            default:
                return null;
        }
    }

    // ---- user accounts ----

    private JsonObject newUser(String application) {
        JsonObject u = new JsonObject();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        u.addProperty("id", nextUserId++);
        u.addProperty("application", application);
        u.addProperty("vip", false);
        u.addProperty("trialed", false);
        u.addProperty("recharged", false);
        u.addProperty("migration", false);
        u.addProperty("renewStatus", "NONE");
        u.addProperty("totalPayAmount", 0.0);
        u.addProperty("createTime", now);
        u.addProperty("remoteIp", "127.0.0.1");
        u.addProperty("nickName", "用户" + u.get("id").getAsLong());
        for (String key : new String[] {"enableGetPoint", "freeCount", "diamonds", "raffleCount", "fansCount",
                "followersCount", "likedCount", "releaseCount", "paintSameCount"}) u.addProperty(key, 0);
        for (String key : new String[] {"language", "countryCode", "regSubChannel", "loginSubChannel", "osVersion",
                "clientVersion", "deviceModel", "regChannel", "loginChannel", "mobileBrand"}) u.addProperty(key, "");
        users.put(u.get("id").getAsLong(), u);
        return u;
    }

    /** Copies the request's non-empty device fields onto the user; the token is the device's register UUID. */
    private JsonObject copyDevice(JsonObject user, JsonObject body) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (e.getKey().equals("id") || !e.getValue().isJsonPrimitive() || e.getValue().getAsString().isEmpty()) continue;
            user.add(e.getKey(), e.getValue());
        }
        user.addProperty("lastLoginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return user;
    }

    private JsonObject byRegisterUuid(String uuid) {
        if (uuid == null || uuid.isEmpty()) return null;
        for (JsonObject u : users.values()) {
            if (u.has("registerUuid") && uuid.equals(u.get("registerUuid").getAsString())) return u;
        }
        return null;
    }

    private JsonObject createOrUpdate(JsonObject body) {
        JsonObject user = byRegisterUuid(str(body, "registerUuid"));
        if (user == null) user = newUser(str(body, "application"));
        return copyDevice(user, body);
    }

    private JsonObject login(JsonObject body) {
        String id = str(body, "id");
        JsonObject user = id == null || id.isEmpty() ? byRegisterUuid(str(body, "registerUuid")) : users.get(Long.parseLong(id));
        return copyDevice(found(user), body);
    }

    private JsonObject logout(long id, String token) {
        JsonObject user = users.get(id);
        if (user == null) return envelope("404", "unknown user");
        boolean known = token.equals(str(user, "registerUuid")) || token.equals(str(user, "deviceToken"));
        return known ? envelope("0", "ok") : envelope("401", "wrong token");
    }

    private JsonObject withUser(JsonObject user) {
        JsonObject reply = envelope("0", "ok");
        reply.add("obj", user);
        return reply;
    }

    private JsonObject updateInfo(JsonObject body) {
        JsonObject user = users.get(body.get("id").getAsLong());
        if (user == null) return envelope("404", "unknown user");
        for (String key : new String[] {"headImgUrl", "gender", "address", "nickName", "personalSign", "birthday"}) {
            if (body.has(key)) user.add(key, body.get(key));
        }
        String image = str(body, "headImgData");
        if (image != null && !body.has("headImgUrl")) {
            user.addProperty("headImgUrl", image.startsWith("data:") ? image : "data:image/jpeg;base64," + image);
        }
        return withUser(user);
    }

    private JsonObject unbindPhone(JsonObject body) {
        JsonObject user = users.get(body.get("id").getAsLong());
        if (user == null) return envelope("404", "unknown user");
        user.remove("phoneNumber");
        return withUser(user);
    }

    // ---- sign-in by SMS ----

    private JsonObject sendSmsCode(String countryCode, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(countryCode + phone, code);
        System.out.println("[sms] code for +" + countryCode + " " + phone + ": " + code);
        return envelope("0", "ok");
    }

    private JsonObject loginBySms(JsonObject body) {
        String phone = str(body, "phoneNumber");
        String key = phone == null ? "" : phone.replace("+", "");
        String code = str(body, "code");
        if (code == null || !code.equals(smsCodes.get(key))) return envelope("1", "wrong or expired code");
        smsCodes.remove(key);
        JsonObject user = users.get(body.get("id").getAsLong());
        if (user == null) return envelope("404", "unknown user");
        for (JsonObject other : users.values()) {
            // The phone belongs to another account: the device moves to it and restores its data.
            if (other != user && phone.equals(str(other, "phoneNumber"))) {
                JsonObject moved = other.deepCopy();
                moved.addProperty("migration", true);
                return withUser(moved);
            }
        }
        user.addProperty("phoneNumber", phone);
        return withUser(user);
    }

    // ---- sync ----

    private JsonObject dataOf(JsonObject body) {
        JsonElement id = body.get("userId");
        if (id == null || !users.containsKey(id.getAsLong())) return null;
        return userData.computeIfAbsent(id.getAsLong(), k -> new JsonObject());
    }

    /** POST api/user-attr: each key beside userId is one attribute, kept whole; userId alone reads them. */
    private JsonObject putAttributes(JsonObject body) {
        JsonObject data = dataOf(body);
        if (data == null) return envelope("404", "unknown user");
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!e.getKey().equals("userId")) data.add(e.getKey(), e.getValue());
        }
        JsonObject reply = envelope("0", "ok");
        reply.add("obj", data);
        return reply;
    }

    private JsonObject batchGet(JsonObject body) {
        JsonObject data = dataOf(body);
        if (data == null) return envelope("404", "unknown user");
        JsonObject found = new JsonObject();
        if (!body.has("query") || body.get("query").isJsonNull()) {
            found = data;
        } else {
            for (JsonElement name : body.getAsJsonArray("query")) {
                if (data.has(name.getAsString())) found.add(name.getAsString(), data.get(name.getAsString()));
            }
        }
        JsonObject reply = envelope("0", "ok");
        reply.add("obj", found);
        return reply;
    }

    /** add appends the item; update merges it into the items whose fields match (or adds it); delete drops them. */
    private JsonObject listItem(JsonObject body) {
        JsonObject data = dataOf(body);
        if (data == null) return envelope("404", "unknown user");
        String name = str(body, "list");
        String operate = str(body, "operate");
        JsonObject item = body.has("item") ? body.getAsJsonObject("item") : null;
        JsonObject fields = body.has("fields") ? body.getAsJsonObject("fields") : null;
        if (name == null || operate == null) return envelope("400", "list and operate are required");
        if (!data.has(name)) data.add(name, new JsonArray());
        JsonArray items = data.getAsJsonArray(name);
        switch (operate) {
            case "add":
                if (item == null) return envelope("400", "add needs an item");
                items.add(item);
                return envelope("0", "ok");
            case "update":
                if (item == null || fields == null) return envelope("400", "update needs item and fields");
                boolean matched = false;
                for (JsonElement e : items) {
                    if (!matches(e.getAsJsonObject(), fields)) continue;
                    item.entrySet().forEach(f -> e.getAsJsonObject().add(f.getKey(), f.getValue()));
                    matched = true;
                }
                if (!matched) {
                    JsonObject added = fields.deepCopy();
                    item.entrySet().forEach(f -> added.add(f.getKey(), f.getValue()));
                    items.add(added);
                }
                return envelope("0", "ok");
            case "delete":
                if (fields == null) return envelope("400", "delete needs fields");
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (matches(items.get(i).getAsJsonObject(), fields)) items.remove(i);
                }
                return envelope("0", "ok");
            default:
                return envelope("400", "unknown operate: " + operate);
        }
    }

    private static boolean matches(JsonObject item, JsonObject fields) {
        for (Map.Entry<String, JsonElement> f : fields.entrySet()) {
            if (!f.getValue().equals(item.get(f.getKey()))) return false;
        }
        return true;
    }

    // ---- system parameters ----

    /** The parameters of the application changed after "time" (ms); needUpdate says whether there are any. */
    private JsonObject sysParams(Map<String, String> query) {
        long since;
        try {
            since = Long.parseLong(query.getOrDefault("time", "0"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        JsonArray changed = new JsonArray();
        long latest = since;
        for (JsonObject p : sysParams) {
            if (!p.get("application").getAsString().equals(query.get("application"))) continue;
            long time = p.get("updateTime").getAsLong();
            if (time <= since) continue;
            changed.add(p);
            latest = Math.max(latest, time);
        }
        JsonObject reply = envelope("0", "ok");
        reply.addProperty("needUpdate", changed.size() > 0);
        reply.addProperty("latestUpdateTime", String.valueOf(latest));
        reply.add("obj", changed);
        return reply;
    }

    // ---- billing and AI text ----

    private JsonObject pay(JsonObject body) {
        JsonObject reply = new JsonObject();
        int packageId = body.get("sellPackageId").getAsInt();
        if (packages.stream().noneMatch(p -> p.get("id").getAsInt() == packageId)) {
            reply.addProperty("code", "404");
            reply.addProperty("msg", "unknown package " + packageId);
            return reply;
        }
        JsonObject order = body.deepCopy();
        order.addProperty("orderId", orders.size() + 1);
        order.addProperty("status", "UNPAID");
        orders.add(order);
        // A billing stand-in: the order is held, no payment is ever made or offered (no WX or ALIPAY data).
        reply.addProperty("code", "0");
        reply.addProperty("msg", "order " + orders.size() + " UNPAID");
        return reply;
    }

    /** No model: the text is built from the role ("character") and the prompt it was sent. */
    private JsonObject chat(JsonObject body) {
        String character = str(body, "character");
        String prompt = str(body, "prompt");
        if (character == null || prompt == null || prompt.isBlank()) return envelope("1", "character and prompt are required");
        String role = character.replaceFirst("^我是NPC-", "");
        StringBuilder md = new StringBuilder();
        if (role.endsWith("题")) {
            // Question roles are answered with a JSON array of {"A": scenario, "B": options}.
            JsonArray questions = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                JsonObject q = new JsonObject();
                q.addProperty("A", prompt + " (" + i + ")");
                JsonArray options = new JsonArray();
                for (char c = 'A'; c <= 'C'; c++) options.add(role + " " + i + c);
                q.add("B", options);
                questions.add(q);
            }
            md.append("```json\n").append(gson.toJson(questions)).append("\n```");
        } else {
            md.append("## ").append(prompt).append("\n\n**").append(role).append("**\n\n");
            for (String part : prompt.split("[\\s,，。；;、]+")) {
                if (!part.isEmpty()) md.append("- ").append(part).append('\n');
            }
        }
        JsonObject reply = envelope("0", "ok");
        reply.addProperty("obj", md.toString());
        return reply;
    }

    // ---- helpers ----

    /** Calls that answer a bare user answer an unknown one with HTTP 404. */
    private static final class NotFound extends RuntimeException {
    }

    private static JsonObject found(JsonObject user) {
        if (user == null) throw new NotFound();
        return user;
    }

    private static JsonObject envelope(String code, String reason) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("reason", reason);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }
}
