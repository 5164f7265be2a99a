/*
 * Stand-in for the app's own server and for the Baidu BOS object store, which cannot be had here.
 * A small JDK HTTP server on loopback answers the requests of UserHttp, FeedbackHttp, AdHttps
 * (form posts, replies in the {code, error, data} envelope) and BaiduBosHelper (object PUT).
 * Sign-in and billing are plain stand-ins: an SMS code is kept here instead of being sent, an
 * order never becomes a payment, and a member term stays 0 (unpaid) unless setMemberTerm is
 * called. start() points the app at it through the system property ApiConfig.SERVER_PROPERTY.
 */
package com.syvivel.stub.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvivel.masterofformat.core.config.ApiConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {

    /** Member plans: order type and price in fen, in the order the app reads them. */
    private static final int[][] PRICES = {{1, 1800}, {3, 2800}};

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();     // phone -> code
    private final Map<String, Long> memberTerms = new ConcurrentHashMap<>();   // phone -> term (ms, -1 permanent)
    private final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final Set<String> adApproved = ConcurrentHashMap.newKeySet();      // app|channel|version
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();     // bucket/key -> bytes

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free loopback port and points the app at it. */
    public static AppServer start() throws IOException {
        return start(0);
    }

    public static AppServer start(int port) throws IOException {
        AppServer appServer = new AppServer(port);
        System.setProperty(ApiConfig.SERVER_PROPERTY, appServer.getAddress());
        return appServer;
    }

    /** Runs until killed; the port is the first argument (default 8080). */
    public static void main(String[] args) throws IOException {
        AppServer appServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-D" + ApiConfig.SERVER_PROPERTY + "=" + appServer.getAddress());
    }

    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        System.clearProperty(ApiConfig.SERVER_PROPERTY);
    }

    // ---------------------------------------------------------------------------------------- for tests

    /** The last code "sent" to the phone. */
    public String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Sets a user's member term; the only way a member state changes here. */
    public void setMemberTerm(String phone, long term) {
        memberTerms.put(phone, term);
    }

    public boolean hasUser(String phone) {
        return memberTerms.containsKey(phone);
    }

    public List<Map<String, String>> getOrders() {
        return orders;
    }

    public List<Map<String, String>> getFeedback() {
        return feedback;
    }

    public void approveAd(String appName, String channel, String version) {
        adApproved.add(appName + "|" + channel + "|" + version);
    }

    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    // ---------------------------------------------------------------------------------------- requests

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod()) && path.startsWith("/v1/")) {
            putObject(exchange, path.substring(4), body);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        String phone = params.get("phone");
        Object data;
        switch (path) {
            case ApiConfig.SEND_SMS:
            case ApiConfig.SEND_DELETE_SMS:
                if (phone == null || !phone.matches("1\\d{10}")) { error(exchange, "手机号格式错误"); return; }
                smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                data = true;
                break;
            case ApiConfig.LOGIN:
                if (!checkCode(phone, params.get("code"))) { error(exchange, "验证码错误"); return; }
                memberTerms.putIfAbsent(phone, 0L);
                data = user(phone);
                break;
            case ApiConfig.MEMBER_PRICE:
                List<Map<String, Object>> prices = new ArrayList<>();
                for (int[] price : PRICES) {
                    Map<String, Object> entity = new LinkedHashMap<>();
                    entity.put("type", price[0]);
                    entity.put("realPrice", price[1]);
                    prices.add(entity);
                }
                data = prices;
                break;
            case ApiConfig.MEMBER_ORDER:
                if (!hasUser(phone)) { error(exchange, "请先登录"); return; }
                Integer price = null;
                for (int[] p : PRICES) {
                    if (String.valueOf(p[0]).equals(params.get("type"))) { price = p[1]; }
                }
                if (price == null) { error(exchange, "套餐不存在"); return; }
                data = order(phone, params.get("type"), price);
                break;
            case ApiConfig.MEMBER_STATE:
                if (!hasUser(phone)) { error(exchange, "用户不存在"); return; }
                data = user(phone);
                break;
            case ApiConfig.DELETE_USER:
                if (!hasUser(phone) || !checkCode(phone, params.get("code"))) { error(exchange, "验证码错误"); return; }
                memberTerms.remove(phone);
                data = true;
                break;
            case ApiConfig.FEEDBACK:
                if (params.get("content") == null || params.get("content").isEmpty()) { error(exchange, "反馈内容为空"); return; }
                feedback.add(params);
                data = true;
                break;
            case ApiConfig.AD_CHECK:
                data = adApproved.contains(params.get("appName") + "|" + params.get("channel") + "|" + params.get("version"));
                break;
            default:
                reply(exchange, 404, envelope(404, "接口不存在", null));
                return;
        }
        reply(exchange, 200, envelope(0, null, data));
    }

    /** A code is good once. */
    private boolean checkCode(String phone, String code) {
        return phone != null && code != null && smsCodes.remove(phone, code);
    }

    private Map<String, Object> user(String phone) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userPhone", phone);
        user.put("geshiMemberTerm", memberTerms.get(phone));
        return user;
    }

    /** A WeChat-Pay-shaped order, signed over its sorted fields; nothing ever pays it. */
    private Map<String, String> order(String phone, String type, int price) {
        Map<String, String> order = new TreeMap<>();
        order.put("appId", "YOUR_WECHAT_APP_ID");
        order.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        order.put("prepayid", "wx" + Long.toHexString(random.nextLong()));
        order.put("packageVal", "Sign=WXPay");
        order.put("nonceStr", Long.toHexString(random.nextLong()));
        order.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sign = new StringBuilder();
        // The string ends in '&' and has no merchant key, unlike WeChat Pay's sign. The sign only
        // gives the field a stable value and would not pass WeChat Pay's check.
        order.forEach((k, v) -> sign.append(k).append('=').append(v).append('&'));
        order.put("sign", md5(sign.toString().getBytes(StandardCharsets.UTF_8)).toUpperCase());
        Map<String, String> record = new HashMap<>(order);
        record.put("phone", phone);
        record.put("type", type);
        record.put("price", String.valueOf(price));
        orders.add(record);
        return order;
    }

    /**
     * No Authorization header is checked, unlike BOS, which checks the signature of a put before
     * it keeps the object.
     */
    private void putObject(HttpExchange exchange, String bucketKey, byte[] body) throws IOException {
        objects.put(URLDecoder.decode(bucketKey, StandardCharsets.UTF_8), body);
        exchange.getResponseHeaders().add("ETag", md5(body));
        exchange.getResponseHeaders().add("x-bce-request-id", Long.toHexString(random.nextLong()));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String envelope(int code, String error, Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("error", error);
        envelope.put("data", data);
        return new Gson().toJson(envelope);
    }

    private static void error(HttpExchange exchange, String error) throws IOException {
        reply(exchange, 200, envelope(1, error, null));
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) { return map; }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
