/*
 * Serves HTTP on the loopback address from a JSON document that is read once from the data file,
 * with each {base} in it replaced by the server's own URL before parsing. Every request goes
 * through handle. It answers 405 when the method does not match the path's entry in POST_PATHS.
 * Otherwise it merges the query and body parameters and runs route while holding the server's
 * lock, so one request at a time reads or changes the in-memory data. Tests reach the same data
 * through user and setPaymentMaintenance, which take that lock, while markPaid writes to a
 * concurrent set instead. A RuntimeException raised while a request is handled becomes a 500 reply
 * in the same status/message/data JSON envelope that wrap builds.
 */
package stubserver;

import com.google.gson.Gson;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's REST server and for its payment gateway, neither of which can be had
 * here. It serves every endpoint of the app's RetrofitAPI (same paths, methods and parameter
 * names) from the data in stubs/server/data.json, kept in memory while it runs: users are
 * created, updated and made premium for real. The gateway part serves the payment config, a pay
 * page and the transaction status, which is PENDING for every transaction unless a test's own
 * call to markPaid says otherwise. Covers under booksimages/ are plain placeholder images.
 */
public class ApiServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final Set<String> POST_PATHS = Set.of("user/sync", "cancelpremiumuser", "setadultpasscode",
            "toggleadultcontent", "episode/play", "buypremium");

    private final HttpServer http;
    private final String base;
    private final JsonObject data;
    private final Set<String> paidTransactions = ConcurrentHashMap.newKeySet();
    private final Gson gson = new Gson();

    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort() + "/";
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-api-server");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
    }

    /**
     * Starts a server and points the app's settings (system properties) at it.
     */
    public static ApiServer startForApp(int port) throws IOException {
        ApiServer server = new ApiServer(port);
        System.setProperty("audiobook.api", server.base);
        System.setProperty("audiobook.media", server.base + "booksimages/");
        System.setProperty("audiobook.payment.config", server.base + "payment/config");
        System.setProperty("audiobook.payment.fallback", server.base + "payment/config");
        return server;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The payment gateway's answer for this transaction becomes COMPLETED. Only tests call this.
     */
    public void markPaid(String transactionId) {
        paidTransactions.add(transactionId);
    }

    public synchronized void setPaymentMaintenance(boolean on) {
        data.getAsJsonObject("payment").addProperty("maintenance_mode", on);
    }

    /**
     * A copy of the user with this Firebase uid, or null.
     */
    public synchronized JsonObject user(String firebaseUid) {
        JsonObject user = find("users", "firebaseUid", firebaseUid);
        return user != null ? user.deepCopy() : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            if (POST_PATHS.contains(path) != exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain", "Method not allowed");
                return;
            }
            Map<String, String> params = params(exchange);
            synchronized (this) {
                route(exchange, path, params);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", wrap(false, e.toString(), null));
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        JsonObject user;
        switch (path) {
            case "user/sync":
                user = find("users", "firebaseUid", p.get("firebaseUid"));
                if (user == null) {
                    user = newUser(p.get("firebaseUid"), p.get("email"));
                    data.getAsJsonArray("users").add(user);
                }
                user.addProperty("email", p.get("email"));
                JsonObject synced = user.deepCopy();
                synced.add("_id", synced.remove("id"));
                json(exchange, 200, wrap(true, "User synced", synced));
                break;
            case "getuserbyfirebaseuid":
                user = find("users", "firebaseUid", p.get("firebaseUid"));
                json(exchange, 200, wrap(user != null, user != null ? "User found" : "User not found", user));
                break;
            case "cancelpremiumuser":
                user = find("users", "id", p.get("userid"));
                boolean ended = user != null && user.get("isPremium").getAsBoolean() && !premiumInForce(user);
                if (ended) {
                    user.addProperty("isPremium", false);
                    user.addProperty("planType", 0);
                }
                json(exchange, 200, wrap(ended, ended ? "Premium expired and ended" : "Nothing to end", null));
                break;
            case "setadultpasscode":
                user = find("users", "firebaseUid", p.get("firebaseUid"));
                if (user != null) user.addProperty("accessPasscode", p.get("passcode"));
                json(exchange, 200, wrap(user != null, user != null ? "Passcode set" : "User not found", null));
                break;
            case "toggleadultcontent":
                user = find("users", "firebaseUid", p.get("firebaseUid"));
                if (user != null) user.addProperty("isAdultContentEnabled", "true".equals(p.get("isenabled")));
                json(exchange, 200, wrap(user != null, user != null ? "Adult content updated" : "User not found", null));
                break;
            case "episode/play":
                JsonObject episode = find("episodes", "id", p.get("episodeId"));
                user = find("users", "firebaseUid", p.get("firebaseUid"));
                if (episode == null) {
                    json(exchange, 404, wrap(false, "Episode not found", null));
                } else if (episode.get("isFree").getAsBoolean() || (user != null && premiumInForce(user))) {
                    JsonObject stream = new JsonObject();
                    stream.addProperty("streamingUrl", base + "media/" + episode.get("id").getAsString() + ".mp3");
                    json(exchange, 200, wrap(true, "Streaming URL", stream));
                } else {
                    json(exchange, 403, wrap(false, "Premium required", null));
                }
                break;
            case "buypremium":
                user = find("users", "id", p.get("userId"));
                JsonObject plan = find("plans", "id", p.get("planId"));
                if (user != null && plan != null) {
                    long now = System.currentTimeMillis();
                    int days = plan.get("duration").getAsInt();
                    user.addProperty("isPremium", true);
                    user.addProperty("planType", days);
                    user.addProperty("planStartDate", String.valueOf(now));
                    user.addProperty("planExpiryDate", String.valueOf(now + TimeUnit.DAYS.toMillis(days)));
                }
                boolean bought = user != null && plan != null;
                json(exchange, 200, wrap(bought, bought ? "Plan bought" : "User or plan not found", gson.toJsonTree(bought)));
                break;
            case "searchbooks":
                String query = p.getOrDefault("query", "").toLowerCase();
                json(exchange, 200, filter("books", b -> b.get("title").getAsString().toLowerCase().contains(query)
                        || b.get("author").getAsString().toLowerCase().contains(query)));
                break;
            case "episodes-user":
                json(exchange, 200, wrap(true, "Episodes", episodes(e -> true)));
                break;
            case "episodes-user-by-bookid":
                json(exchange, 200, wrap(true, "Episodes", episodes(e -> e.get("bookId").getAsString().equals(p.get("id")))));
                break;
            case "books-by-categoryid":
                json(exchange, 200, wrap(true, "Books", filter("books", b -> b.get("categoryId").getAsString().equals(p.get("id")))));
                break;
            case "getallhomebooks":
                json(exchange, 200, data.get("books"));
                break;
            case "getsliderbooks":
                JsonArray slider = data.getAsJsonArray("sliderBooks");
                json(exchange, 200, filter("books", b -> slider.contains(b.get("id"))));
                break;
            case "gethomecategory":
                json(exchange, 200, data.get("homeCategories"));
                break;
            case "getbooksbyhomecategoryid":
                JsonElement homeId = gson.toJsonTree(p.get("id"));
                json(exchange, 200, filter("books", b -> b.getAsJsonArray("homeCategories").contains(homeId)));
                break;
            case "getpremiumplans":
                json(exchange, 200, data.get("plans"));
                break;
            case "getappconfig":
                json(exchange, 200, wrap(true, "App config", data.get("appConfig")));
                break;
            case "getcategories":
                json(exchange, 200, data.get("categories"));
                break;
            case "payment/config":
                JsonObject config = data.getAsJsonObject("payment").deepCopy();
                config.addProperty("pay_url", base + "payment/pay");
                config.addProperty("callback_url", base + "payment/callback");
                config.addProperty("transaction_check_url", base + "payment/status");
                config.addProperty("success_url", base + "payment/success");
                json(exchange, 200, config);
                break;
            case "payment/pay":
                send(exchange, 200, "text/html", "<html><body><h1>Pay ₹ " + escape(p.get("amount")) + "</h1><p>Plan "
                        + escape(p.get("plan")) + ", transaction " + escape(p.get("transactionId")) + "</p></body></html>");
                break;
            case "payment/status":
                JsonObject state = new JsonObject();
                state.addProperty("state", paidTransactions.contains(p.get("transactionId")) ? "COMPLETED" : "PENDING");
                json(exchange, 200, state);
                break;
            case "payment/callback":
            case "payment/success":
                send(exchange, 200, "text/plain", "OK");
                break;
            default:
                if (path.startsWith("booksimages/")) {
                    sendImage(exchange, path);
                } else {
                    send(exchange, 404, "text/plain", "Not found");
                }
        }
    }

    private static JsonObject newUser(String firebaseUid, String email) {
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        user.addProperty("firebaseUid", firebaseUid);
        user.addProperty("name", email != null ? email.split("@")[0] : "");
        user.addProperty("phoneNumber", "");
        user.addProperty("gender", "");
        user.addProperty("isAdultContentEnabled", false);
        user.addProperty("accessPasscode", "");
        user.addProperty("isPremium", false);
        user.addProperty("planType", 0);
        user.addProperty("planExpiryDate", "");
        user.addProperty("planStartDate", "");
        user.addProperty("isAccountActivated", true);
        user.addProperty("accountCreatedAt", System.currentTimeMillis());
        user.addProperty("refreshToken", "");
        return user;
    }

    private static boolean premiumInForce(JsonObject user) {
        try {
            return user.get("isPremium").getAsBoolean()
                    && Long.parseLong(user.get("planExpiryDate").getAsString()) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private JsonArray filter(String list, Predicate<JsonObject> keep) {
        JsonArray result = new JsonArray();
        for (JsonElement item : data.getAsJsonArray(list)) {
            if (keep.test(item.getAsJsonObject())) result.add(item);
        }
        return result;
    }

    /**
     * Episodes as the app lists them: id, name and whether they are free.
     */
    private JsonArray episodes(Predicate<JsonObject> keep) {
        JsonArray result = new JsonArray();
        for (JsonElement item : filter("episodes", keep)) {
            JsonObject episode = item.getAsJsonObject().deepCopy();
            episode.remove("bookId");
            result.add(episode);
        }
        return result;
    }

    private String wrap(boolean status, String message, JsonElement data) {
        JsonObject response = new JsonObject();
        response.addProperty("status", status);
        response.addProperty("message", message);
        response.add("data", data);
        return gson.toJson(response);
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String source : new String[]{query, body}) {
            if (source == null || source.isEmpty()) continue;
            for (String pair : source.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A plain square in a colour of the image's own, so that covers differ.
     */
    private static void sendImage(HttpExchange exchange, String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private void json(HttpExchange exchange, int code, Object body) throws IOException {
        send(exchange, code, "application/json", body instanceof String ? (String) body : gson.toJson((JsonElement) body));
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
