/*
 * SdkServer: a plain stand-in for the game SDK's own server (sign-in and billing).
 * The real service cannot be reached here, so this small in-memory HTTP server on
 * 127.0.0.1 answers the same wire protocol for Robolectric tests and the example run.
 * It is not the real server and keeps nothing on disk.
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public final class SdkServer {
    public static final int PORT = 18765;

    private static final byte[] KEY = "spsdk-aes-key-16".getBytes(StandardCharsets.UTF_8);
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static SdkServer instance;

    private static final class Account {
        String password;
        String phone;
        Account(String password) { this.password = password; }
    }

    private static final class Order {
        final String id;
        final String username;
        final BigDecimal amount;
        boolean paid;
        Order(String id, String username, BigDecimal amount) {
            this.id = id;
            this.username = username;
            this.amount = amount;
        }
    }

    private static final class Reply {
        String type = TEXT;
        byte[] body;
        String cookie;
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, JSONObject> requests = new HashMap<>();
    private long orderCounter;
    private String buoy, nativeStatus, loginSwift, downloadUrl, obtained;
    private boolean payOpen;

    private SdkServer() {
        reset();
    }

    public static synchronized SdkServer start() {
        if (instance != null) {
            return instance;
        }
        SdkServer s = new SdkServer();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sdk-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        instance = s;
        return s;
    }

    public synchronized void reset() {
        accounts.clear();
        codes.clear();
        sessions.clear();
        orders.clear();
        requests.clear();
        orderCounter = 0;
        setConfig("0", "1", "0", "");
        obtained = "0";
        payOpen = false;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + PORT + path;
    }

    public synchronized void setConfig(String buoy, String nativeStatus, String loginSwift, String downloadUrl) {
        this.buoy = buoy;
        this.nativeStatus = nativeStatus;
        this.loginSwift = loginSwift;
        this.downloadUrl = downloadUrl;
    }

    public synchronized void setObtainedStatus(String ext1) {
        this.obtained = ext1;
    }

    public synchronized void setPayOpen(boolean open) {
        this.payOpen = open;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized JSONObject lastRequest(String method) {
        return requests.get(method);
    }

    public synchronized void markPaid(String orderId) {
        for (Order o : orders) {
            if (o.id.equals(orderId)) {
                o.paid = true;
            }
        }
    }

    public synchronized void addAccount(String username, String password) {
        accounts.put(username, new Account(password));
    }

    public synchronized String passwordOf(String username) {
        Account a = accounts.get(username);
        return a == null ? null : a.password;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String verb = ex.getRequestMethod();
            if ("POST".equals(verb) && "/api".equals(path)) {
                handleApi(ex);
            } else if ("GET".equals(verb) && path.startsWith("/h5/") && path.endsWith(".html")) {
                String title = pageTitle(path.substring(4, path.length() - 5));
                if (title == null) {
                    send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8), null);
                } else {
                    send(ex, 200, HTML, page(title, title).getBytes(StandardCharsets.UTF_8), null);
                }
            } else if ("GET".equals(verb) && path.startsWith("/download/")) {
                byte[] apk = new byte[4096];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) (i * 31 + 7);
                }
                send(ex, 200, "application/vnd.android.package-archive", apk, null);
            } else {
                send(ex, 404, TEXT, "not found".getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            send(ex, 500, TEXT, ("error: " + e).getBytes(StandardCharsets.UTF_8), null);
        } finally {
            ex.close();
        }
    }

    private static String pageTitle(String name) {
        switch (name) {
            case "login": return "登录";
            case "idcard": return "实名认证";
            case "get_password": return "找回密码";
            case "agreement": return "用户协议";
            default: return null;
        }
    }

    private static String page(String title, String line) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><p>" + esc(line) + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void handleApi(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject req;
        try {
            req = decodeBody(body);
        } catch (Exception e) {
            send(ex, 400, TEXT, "bad request".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Reply r = dispatch(req, cookieSession(ex));
        send(ex, 200, r.type, r.body, r.cookie);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String cookie) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", cookie);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String cookieSession(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) {
            return null;
        }
        for (String h : headers) {
            for (String part : h.split(";")) {
                String p = part.trim();
                if (p.startsWith("sp_session=")) {
                    return p.substring("sp_session=".length());
                }
            }
        }
        return null;
    }

    // ---- crypto and decoding ----

    private static JSONObject decodeBody(String body) throws Exception {
        String trimmed = body.trim();
        String data = null;
        if (trimmed.startsWith("{")) {
            data = new JSONObject(trimmed).getString("data");
        } else {
            for (String pair : trimmed.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && "data".equals(pair.substring(0, eq))) {
                    data = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        if (data == null) {
            throw new IllegalArgumentException("no data");
        }
        data = data.trim();
        return new JSONObject(data.startsWith("[") ? decrypt(data) : data);
    }

    private static String decrypt(String blob) throws Exception {
        JSONArray arr = new JSONArray(blob);
        Base64.Decoder dec = Base64.getDecoder();
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(dec.decode(arr.getString(0))));
        return new String(c.doFinal(dec.decode(arr.getString(1))), StandardCharsets.UTF_8);
    }

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            Base64.Encoder enc = Base64.getEncoder();
            return new JSONArray().put(enc.encodeToString(iv)).put(enc.encodeToString(ct)).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- methods ----

    private synchronized Reply dispatch(JSONObject req, String sid) {
        String method = req.optString("method", "");
        requests.put(method, req);
        Reply reply = new Reply();
        String signedIn = sid == null ? null : sessions.get(sid);
        JSONObject ans;
        try {
            ans = answer(method, req, signedIn, reply);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (reply.body == null) {
            reply.body = encrypt(ans.toString()).getBytes(StandardCharsets.UTF_8);
        }
        return reply;
    }

    private JSONObject answer(String m, JSONObject q, String user, Reply reply) throws JSONException {
        String username = q.optString("username", "");
        switch (m) {
            case "user.register": {
                String pw = q.optString("password", "");
                if (username.isEmpty() || pw.isEmpty()) return fail(1, "账号或密码不能为空");
                if (accounts.containsKey(username)) return fail(2, "该账号已被注册");
                accounts.put(username, new Account(pw));
                return ok("注册成功").put("username", username);
            }
            case "user.login": {
                Account a = accounts.get(username);
                if (a == null) return fail(3, "账号不存在");
                if (!a.password.equals(q.optString("password", ""))) return fail(4, "密码错误");
                return loginAnswer(username, reply);
            }
            case "user.phone_login": {
                if (q.has("send_captcha")) {
                    if (!PHONE.matcher(username).matches()) return fail(5, "手机号格式错误");
                    makeCode(username);
                    return ok("验证码已发送");
                }
                if (!codeMatches(username, q.optString("captcha", ""))) return fail(6, "验证码错误");
                codes.remove(username);
                if (!accounts.containsKey(username)) {
                    Account a = new Account(hex(8));
                    a.phone = username;
                    accounts.put(username, a);
                }
                return loginAnswer(username, reply);
            }
            case "user.get_password": {
                Account a = accounts.get(username);
                if (a == null) {
                    for (Account c : accounts.values()) {
                        if (username.equals(c.phone)) a = c;
                    }
                }
                if (a == null) return fail(3, "账号不存在");
                String phone = a.phone != null ? a.phone : username;
                if ("1".equals(q.optString("step"))) {
                    if (!codeMatches(phone, q.optString("captcha", ""))) return fail(6, "验证码错误");
                    return ok("验证通过");
                }
                if (!codeMatches(phone, q.optString("code", ""))) return fail(6, "验证码错误");
                String pw = q.optString("password", "");
                if (pw.isEmpty()) return fail(1, "账号或密码不能为空");
                a.password = pw;
                codes.remove(phone);
                return ok("密码已重置");
            }
            case "user.change_password": {
                Account a = user == null ? null : accounts.get(user);
                if (a == null) return fail(7, "请先登录");
                if (!a.password.equals(q.optString("old_password", ""))) return fail(4, "原密码错误");
                String pw = q.optString("password", "");
                if (pw.isEmpty()) return fail(1, "账号或密码不能为空");
                a.password = pw;
                return ok("密码修改成功");
            }
            case "user.binding_phone": {
                Account a = user == null ? null : accounts.get(user);
                if (a == null) return fail(7, "请先登录");
                String phone = q.optString("binding_phone", "");
                if (!codeMatches(phone, q.optString("binding_code", ""))) return fail(6, "验证码错误");
                a.phone = phone;
                codes.remove(phone);
                return ok("绑定成功");
            }
            case "user.real_name": {
                if (q.optString("name", "").isEmpty() || !ID_CARD.matcher(q.optString("id_card", "")).matches()) {
                    return fail(8, "身份信息有误");
                }
                return ok("认证成功");
            }
            case "device.active":
                return ok("激活成功");
            case "sdk.config":
                if (buoy == null) return new JSONObject().put("status", 0); // setConfig(null, ...): a reply without config
                return new JSONObject().put("status", 0).put("config", new JSONObject()
                        .put("buoy", buoy).put("native", nativeStatus)
                        .put("login_swift", loginSwift).put("download_url", downloadUrl));
            case "sdk.filter_switch":
                return new JSONObject().put("status", 0)
                        .put("items", new JSONArray().put(new JSONObject().put("ext1", obtained)));
            case "sdk.pay_switch":
                return new JSONObject().put("status", 0).put("bool", payOpen);
            case "combine.login": {
                String cp = q.optString("cp", "");
                JSONObject data = q.optJSONObject("data");
                String uid = data == null ? "" : data.optString("uid", "");
                String token = data == null ? "" : data.optString("token", "");
                if (cp.isEmpty() || uid.isEmpty() || token.isEmpty()) return fail(9, "渠道登录校验失败");
                String name = cp + "_" + uid;
                boolean isNew = !accounts.containsKey(name);
                if (isNew) accounts.put(name, new Account(hex(8)));
                JSONObject login = loginAnswer(name, reply);
                return ok("登录成功").put("username", name)
                        .put("token", login.getJSONObject("user").getString("token"))
                        .put("timestamp", login.getLong("timestamp")).put("is_register", isNew);
            }
            case "combine.pay": {
                Object res = newOrder(username, q.optString("amount", ""));
                if (res instanceof JSONObject) return (JSONObject) res;
                Order o = (Order) res;
                return ok("下单成功").put("order_id", o.id).put("amount", amountNumber(o.amount));
            }
            case "pay.submit": {
                Object res = newOrder(username, q.optString("amount", ""));
                String html;
                if (res instanceof JSONObject) {
                    html = page("支付失败", ((JSONObject) res).getString("msg"));
                } else {
                    Order o = (Order) res;
                    html = page("订单已提交", "订单号：" + o.id + "，金额：" + o.amount.toPlainString());
                }
                reply.type = HTML;
                reply.body = html.getBytes(StandardCharsets.UTF_8);
                return null;
            }
            case "game.enter":
                return ok("上报成功");
            case "pay.status": {
                String who = user != null ? user : username;
                Order last = null;
                for (Order o : orders) {
                    if (o.username.equals(who)) last = o;
                }
                if (last == null) return fail(11, "没有订单");
                return new JSONObject().put("status", 0).put("order_id", last.id)
                        .put("amount", last.amount.toPlainString()).put("result", last.paid ? "1" : "0");
            }
            default:
                return fail(404, "unknown method");
        }
    }

    /** Returns the new Order, or a failure answer object. */
    private Object newOrder(String username, String amountText) throws JSONException {
        if (username.isEmpty()) return fail(7, "请先登录");
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (NumberFormatException e) {
            return fail(10, "金额错误");
        }
        if (amount.signum() <= 0) return fail(10, "金额错误");
        amount = amount.stripTrailingZeros();
        if (amount.scale() < 0) amount = amount.setScale(0);
        Order o = new Order("SP" + System.currentTimeMillis() + (++orderCounter), username, amount);
        orders.add(o);
        return o;
    }

    private static Object amountNumber(BigDecimal a) {
        return a.scale() <= 0 ? (Object) a.longValue() : (Object) a.doubleValue();
    }

    private JSONObject loginAnswer(String username, Reply reply) throws JSONException {
        String sid = hex(16);
        String token = hex(16);
        sessions.put(sid, username);
        reply.cookie = "sp_session=" + sid + "; Path=/";
        return ok("登录成功").put("session_id", sid).put("timestamp", System.currentTimeMillis() / 1000)
                .put("user", new JSONObject().put("username", username).put("token", token));
    }

    private void makeCode(String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + ": " + code);
    }

    private boolean codeMatches(String phone, String code) {
        String c = codes.get(phone);
        return c != null && c.equals(code);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static JSONObject ok(String msg) throws JSONException {
        return new JSONObject().put("status", 0).put("msg", msg);
    }

    private static JSONObject fail(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }
}
