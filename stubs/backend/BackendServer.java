// Stand-in for the game's backend (not rebuilt here): a small HTTP server on 127.0.0.1 that answers the
// JSON API the app calls (/comm/start, logins, ticker, prize list, play status, join check, login bonus,
// user points, purchase save), serves plain web pages and placeholder images. Every answer is worked out
// from the request and the data file stubs/backend/backend.json (users, balances, machines, prizes,
// statuses); tests and the start command may change that data while the server runs.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnorex.rakuten.utils.ApiCrypter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BackendServer {

    public static final String DATA_FILE = "stubs/backend/backend.json";

    /** The data the answers come from; callers may change it while the server runs. */
    public final JsonObject data;
    /** Every request as "METHOD path?query-or-form", in order. */
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public BackendServer() throws IOException {
        this(DATA_FILE);
    }

    public BackendServer(String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points every machine's control socket at the given port of this machine. */
    public void setControllerPort(int port) {
        for (JsonElement m : data.getAsJsonArray("machine_info_list")) {
            m.getAsJsonObject().addProperty("controller_port", String.valueOf(port));
        }
    }

    public JsonObject user(int userId) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsInt() == userId) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userBy(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonElement v = u.getAsJsonObject().get(field);
            if (v != null && value.equals(v.getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = params(ex);
        requests.add(ex.getRequestMethod() + " " + path + " " + p);
        String body;
        String type = "application/json; charset=utf-8";
        byte[] bytes = null;
        switch (path) {
            case "/comm/start": body = marketStatus(p); break;
            case "/ggp/member/login": body = login(p); break;
            case "/ggp/ticker": body = ticker(p); break;
            case "/ggp/service/list": body = serviceList(p); break;
            case "/comm/dai_play_status": body = playStatus(); break;
            case "/valnorex/join_dai_check": body = joinDaiCheck(p); break;
            case "/ggp/member/login-bonus": body = loginBonus(p); break;
            case "/ggp/userpoint": body = userPoint(p); break;
            case "/api/purchase/google": body = savePurchase(p); break;
            default:
                if (path.startsWith("/api/login/")) {
                    body = snsLogin(path.substring("/api/login/".length()), p);
                } else if (path.startsWith("/img/")) {
                    body = null;
                    type = "image/png";
                    bytes = png(path);
                } else {
                    type = "text/html; charset=utf-8";
                    body = "<html><head><title>" + path + "</title></head><body><h1>" + path + "</h1></body></html>";
                }
        }
        if (bytes == null) bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (bo.size() > 0 && (ct == null || ct.contains("form"))) parse(bo.toString(StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String reply(int result, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o.toString();
    }

    private String marketStatus(Map<String, String> p) {
        JsonObject m = data.getAsJsonObject("market").deepCopy();
        for (JsonElement d : data.getAsJsonArray("blocked_devices")) {
            if (d.getAsString().equals(p.get("uuid"))) m.addProperty("user_status", 1);
        }
        return reply(200, "", m);
    }

    /** E-mail login (user_email and user_pass, which must be the user's password as the app encrypts it) or simple key. */
    private String login(Map<String, String> p) {
        // the app URL-encodes the address itself before the form encoding, so it arrives encoded once more
        String email = p.get("user_email") == null ? null : URLDecoder.decode(p.get("user_email"), StandardCharsets.UTF_8);
        JsonObject u = p.containsKey("user_key") ? userBy("user_key", p.get("user_key")) : userBy("user_email", email);
        if (u != null && !p.containsKey("user_key")
                && !(u.has("user_pass") && encrypted(u.get("user_pass").getAsString()).equals(p.get("user_pass")))) u = null;
        return loginReply(u);
    }

    /** A password as the app sends it: AES/CBC with ApiCrypter's local key and IV, in hex. */
    private static String encrypted(String password) {
        try {
            return ApiCrypter.bytesToHex(new ApiCrypter().encrypt(password));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String snsLogin(String provider, Map<String, String> p) {
        String token = p.containsKey("token") && !p.get("token").isEmpty() ? p.get("token") : p.get("access_token");
        JsonObject found = null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject sns = e.getAsJsonObject().getAsJsonObject("sns");
            if (sns != null && sns.has(provider) && sns.get(provider).getAsString().equals(token)) found = e.getAsJsonObject();
        }
        if (found == null) return reply(2005, "not joined", null);
        return loginReply(found);
    }

    private String loginReply(JsonObject u) {
        if (u == null) return reply(801, "invalid user", null);
        if (u.has("banned") && u.get("banned").getAsBoolean()) return reply(2040, "account suspended", null);
        JsonObject d = data.getAsJsonObject("intro").deepCopy();
        d.add("news_list", data.get("news_list"));
        d.add("login_bonus", u.has("login_bonus") ? u.get("login_bonus") : new JsonArray());
        JsonArray agreements = u.has("agreement_list") ? u.getAsJsonArray("agreement_list") : new JsonArray();
        d.add("agreement_list", agreements);
        JsonObject info = u.deepCopy();
        info.remove("sns");
        info.remove("user_pass");
        info.remove("banned");
        info.remove("agreement_list");
        info.remove("login_bonus");
        info.remove("login_result");
        JsonArray infos = new JsonArray();
        infos.add(info);
        d.add("user_info", infos);
        // "login_result" in a user's data makes the server answer that result code (e.g. 2020, 2021, 1301)
        if (u.has("login_result")) return reply(u.get("login_result").getAsInt(), "", d);
        return reply(agreements.size() > 0 ? 2030 : 200, "", d);
    }

    private String ticker(Map<String, String> p) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 200);
        o.addProperty("message", "");
        o.add("news_list", data.get("news_list"));
        return o.toString();
    }

    private String absolute(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    private String serviceList(Map<String, String> p) {
        JsonObject d = new JsonObject();
        JsonArray banners = data.getAsJsonArray("banner_list").deepCopy();
        for (JsonElement b : banners) b.getAsJsonObject().addProperty("img_url", absolute(b.getAsJsonObject().get("img_url").getAsString()));
        JsonArray services = data.has("service_list") ? data.getAsJsonArray("service_list").deepCopy() : new JsonArray();
        for (JsonElement s : services) {
            JsonObject o = s.getAsJsonObject();
            for (String k : new String[]{"service_image", "playtype_icon"}) {
                if (o.has(k) && !o.get(k).isJsonNull()) o.addProperty(k, absolute(o.get(k).getAsString()));
            }
            for (JsonElement t : o.getAsJsonArray("tags")) {
                if (t.isJsonObject() && t.getAsJsonObject().has("icon_image")) {
                    t.getAsJsonObject().addProperty("icon_image", absolute(t.getAsJsonObject().get("icon_image").getAsString()));
                }
            }
        }
        d.add("banner_list", banners);
        if (data.has("service_list")) d.add("service_list", services); // a list may come without it
        d.add("machine_info_list", data.get("machine_info_list"));
        d.add("category_list", data.get("category_list"));
        return reply(200, "", d);
    }

    private String playStatus() {
        JsonObject o = new JsonObject();
        o.addProperty("result", 200);
        o.addProperty("message", "");
        o.add("data", data.get("play_status"));
        o.addProperty("market_status", data.getAsJsonObject("market").get("market_status").getAsInt());
        o.add("up_date_service_list", data.get("up_date_service_list"));
        return o.toString();
    }

    private String joinDaiCheck(Map<String, String> p) {
        String code = p.getOrDefault("service_code", "");
        for (JsonElement m : data.getAsJsonArray("machine_info_list")) {
            JsonObject o = m.getAsJsonObject();
            if (o.get("service_code").getAsString().equals(code)) {
                String no = o.get("no").getAsString().replace("dai_", "");
                JsonObject checks = data.getAsJsonObject("join_dai_check");
                return reply(200, checks.has(no) ? checks.get(no).getAsString() : "busy", null);
            }
        }
        return reply(200, "unknown machine", null);
    }

    private String loginBonus(Map<String, String> p) {
        JsonObject u = userBy("user_key", p.get("user_key"));
        JsonObject d = new JsonObject();
        d.add("login_bonus", u != null && u.has("login_bonus") ? u.get("login_bonus") : new JsonArray());
        return reply(u == null ? 801 : 200, "", d);
    }

    private String userPoint(Map<String, String> p) {
        JsonObject u = userBy("user_key", p.get("user_key"));
        if (u == null) return reply(801, "invalid user", null);
        JsonObject o = new JsonObject();
        o.addProperty("result", 200);
        o.addProperty("message", "");
        o.add("user_point", u.get("user_point"));
        o.add("play_ticket", u.get("play_ticket"));
        return o.toString();
    }

    /** Checks the receipt's product and user against the data, credits the points once per order. */
    private String savePurchase(Map<String, String> p) {
        JsonObject u;
        try {
            u = user(Integer.parseInt(p.getOrDefault("user_id", "")));
        } catch (NumberFormatException e) {
            u = null;
        }
        if (u == null) return reply(801, "invalid user", null);
        // an order the store has voided (listed in "cancelled_orders") is answered 302, without credit
        for (JsonElement o : data.has("cancelled_orders") ? data.getAsJsonArray("cancelled_orders") : new JsonArray()) {
            if (o.getAsString().equals(p.get("order_id"))) return reply(302, "cancelled", null);
        }
        JsonObject products = data.getAsJsonObject("products");
        String productId = p.get("product_id");
        if (productId == null || !products.has(productId)) return reply(300, "unknown product", null);
        if ("1".equals(p.get("is_pending"))) return reply(301, "pending", null);
        if (!data.has("orders")) data.add("orders", new JsonArray());
        String token = p.getOrDefault("token", "");
        for (JsonElement o : data.getAsJsonArray("orders")) {
            if (o.getAsString().equals(token)) return reply(200, "already credited", null);
        }
        data.getAsJsonArray("orders").add(token);
        u.addProperty("user_point", u.get("user_point").getAsInt() + products.get(productId).getAsInt());
        return reply(200, "", null);
    }

    /** A solid 8x8 PNG whose colour comes from the image's name. */
    static byte[] png(String name) throws IOException {
        int h = name.hashCode();
        byte[] rgb = {(byte) (64 + (h & 0x7f)), (byte) (64 + ((h >> 8) & 0x7f)), (byte) (64 + ((h >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) raw.write(rgb);
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[1024];
        int n = d.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 8, 0, 0, 0, 8, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(t);
        out.write(body);
        CRC32 c = new CRC32();
        c.update(t);
        c.update(body);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) c.getValue()).array());
    }
}
