package org.ox.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the one-key login library's (org.ox) own server: the JDK HTTP server on 127.0.0.1,
 * everything in memory. The library's API paths are not known here: requests are told apart by
 * what they carry. It answers the server list, fetchConfig (with the one path the library's own
 * paths lack, prepare_login's, a path of this stand-in's) and init (with the channel config
 * closed in the library's own key), exchanges carrier tokens for an access_token or a number,
 * runs the SMS verify actions (the code is printed, not sent), hands out the log command a test
 * sets and keeps the log files uploaded for it. For China Mobile's "financialshield" channel it also
 * gives the one-key config, the prepare_login number and, as the carrier's gateway at that config's
 * supplier_url, the session (a carrier token) for the number the cellular connection belongs to.
 * <p>
 * On its own: java -cp target/classes:&lt;android-all jar, for org.json&gt; org.ox.stub.OxServer
 * &lt;port&gt; [&lt;app id&gt; &lt;app secret&gt;]
 */
public final class OxServer {
    /**
     * The library's own key (CryptoUtils), which its server shares.
     */
    private static final String LIBRARY_KEY = "Ox7kq2Lm9Rt4vW1z";
    private static final String[] OPERATORS = {"cmcc", "cucc", "ctcc"};
    /**
     * The financialshield config's supplier_url path: this stand-in's own, not one of the library's.
     */
    private static final String SESSION_PATH = "/cmcc/session";
    /**
     * The number each access_token issued stands for, as the SDK's server asks for it (numberOf).
     */
    private static final Map<String, String> ACCESS_TOKEN_NUMBERS = new ConcurrentHashMap<>();

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String[]> smsOrders = new ConcurrentHashMap<>();
    private final List<String> uploadedLogs = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> channelTags = new ConcurrentHashMap<>();
    private volatile String command = "";
    private volatile String cellularNumber;

    private static final class Session {
        final String appId;
        final String appToken;
        final String aesKey;

        Session(String appId, String appToken, String aesKey) {
            this.appId = appId;
            this.appToken = appToken;
            this.aesKey = aesKey;
        }
    }

    private OxServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free one (see getPort).
     */
    public static OxServer start(int port) throws IOException {
        return new OxServer(port);
    }

    public static void main(String[] args) throws IOException {
        OxServer server = start(Integer.parseInt(args[0]));
        if (args.length >= 3) {
            server.addApp(args[1], args[2]);
        }
        System.out.println("OxServer on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * An app the server knows, by the id and secret the library is initialised with.
     */
    public void addApp(String appId, String appSecret) {
        apps.put(appId, appSecret);
    }

    /**
     * The channel_tag the init answer gives an operator ("cmcc", "cucc" or "ctcc"); "" until set.
     */
    public void setChannelTag(String operator, String tag) {
        channelTags.put(operator, tag);
    }

    /**
     * The number of the SIM whose cellular connection the requests come over, as a carrier's
     * gateway knows it (a server cannot read it off the device); null for none.
     */
    public void setCellularNumber(String number) {
        cellularNumber = number;
    }

    /**
     * The number an access_token this server issued stands for, or null.
     */
    public static String numberOf(String accessToken) {
        return accessToken == null ? null : ACCESS_TOKEN_NUMBERS.get(accessToken);
    }

    /**
     * The next command poll asks for the logs last modified in [begin, end] (ms) of a log folder
     * ("" for the default one).
     */
    public void requestLogs(long begin, long end, String logType) {
        Map<String, Object> order = new HashMap<>();
        order.put("begin_time", begin);
        order.put("end_time", end);
        order.put("log_type", logType);
        command = new JSONObject(order).toString();
    }

    /**
     * The log lines uploaded so far, opened.
     */
    public List<String> uploadedLogs() {
        return new ArrayList<>(uploadedLogs);
    }

    /**
     * The SMS code of a verify order, as the server would have sent it.
     */
    public String smsCode(String verifyOrderId) {
        String[] order = smsOrders.get(verifyOrderId);
        return order == null ? null : order[1];
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("GET".equals(exchange.getRequestMethod())) {
                answer = exchange.getRequestURI().getPath().endsWith("/server_list.html")
                        ? serverList(exchange) : json("code", "00000", "sdk_status", json("sdk_status", "1"),
                        "path", json("path_prepare_login", "/cmcc/prepare_login"));
            } else if (SESSION_PATH.equals(exchange.getRequestURI().getPath())) {
                String token = CarrierTokens.issue(exchange.getRequestHeaders().getFirst("appId"), cellularNumber);
                answer = token == null ? json("msg", "no number") : json("data", json("sessionId", token));
            } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
                answer = uploadLog(contentType, body);
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                boolean encrypted = query != null && query.contains("encrypt=1");
                JSONObject request = open(new String(body, StandardCharsets.UTF_8), encrypted);
                answer = request == null ? json("code", "10112") : answer(request, encrypted);
            }
        } catch (Exception e) {
            answer = json("code", "-1", "msg", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject serverList(HttpExchange exchange) throws JSONException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return json("code", "00000", "server_address_list", json("svc_verification", "http://" + host));
    }

    /**
     * The request's JSON; an encrypted body is the uid followed by the JSON closed with that
     * session's aes_key.
     */
    private JSONObject open(String text, boolean encrypted) {
        try {
            if (!encrypted) {
                return new JSONObject(text);
            }
            for (Map.Entry<String, Session> entry : sessions.entrySet()) {
                if (text.startsWith(entry.getKey())) {
                    return new JSONObject(aes(Cipher.DECRYPT_MODE, text.substring(entry.getKey().length()),
                            entry.getValue().aesKey));
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    private JSONObject answer(JSONObject request, boolean encrypted) throws Exception {
        if (request.has("app_signature")) {
            return init(request);
        }
        Session session = sessions.get(request.optString("uid"));
        if (session == null || !session.appToken.equals(request.optString("app_token"))) {
            return json("code", "15001", "msg", "app_token invalid");
        }
        if (request.has("verify_code")) {
            // a failure report of the library: nothing to answer
            return json("code", "00000");
        }
        if (request.has("dev_token")) {
            return exchangeToken(session, request);
        }
        if ("FinancialShield_Onekey_Cmcc".equals(request.optString("supplier_tag"))) {
            JSONObject config = json("supplier_url", "http://127.0.0.1:" + getPort() + SESSION_PATH,
                    "supplier_app_id", "cmcc-" + session.appId, "supplier_cust_id", "cust-" + session.appId,
                    "supplier_app_key", md5("cmcc" + apps.get(session.appId)));
            return json("code", "00000", "result", aes(Cipher.ENCRYPT_MODE, config.toString(), LIBRARY_KEY),
                    "is_prepare_login", "1");
        }
        if (encrypted && !request.has("request_id")) {
            // prepare_login: the number of the connection, masked and closed in the library's key
            return cellularNumber == null ? json("code", "45018") : json("code", "00000",
                    "text", aes(Cipher.ENCRYPT_MODE, CarrierTokens.mask(cellularNumber), LIBRARY_KEY));
        }
        if (!request.has("request_id")) {
            String next = command;
            command = "";
            return json("code", "00000", "command", next);
        }
        return verifyBySms(request);
    }

    private JSONObject init(JSONObject request) throws Exception {
        String appId = request.optString("app_id");
        String secret = apps.get(appId);
        if (secret == null) {
            return json("code", "11117", "msg", "The app service has not been opened.");
        }
        String signature = md5(appId + secret + request.optString("current_time"));
        if (!signature.equalsIgnoreCase(request.optString("app_signature"))) {
            return json("code", "00031", "msg", "verify failed.");
        }
        String uid = request.optString("uid");
        if (!sessions.containsKey(uid)) {
            uid = "u" + randomText(10);
        }
        Session session = new Session(appId, randomText(32), randomText(16));
        sessions.put(uid, session);
        JSONObject answer = json("code", "00000", "app_token", session.appToken, "uid", uid, "is_c", 1,
                "active_time", 7200, "server_time", System.currentTimeMillis() / 1000,
                "risk_code", "0", "risk_level", "0");
        JSONObject extra = request.optJSONObject("extra");
        if (extra != null && "1".equals(extra.optString("fetch_channel_info"))) {
            JSONArray list = new JSONArray();
            for (String operator : OPERATORS) {
                list.put(json("operator_type", operator, "channel_app_id", operator + "-" + appId,
                        "channel_app_key", md5(operator + secret).substring(0, 16),
                        "channel_app_secret", md5(secret + operator).substring(0, 16),
                        "supplier_tag", operator + "_onekey", "channel_tag", channelTags.getOrDefault(operator, "")));
            }
            answer.put("onekey_info", aes(Cipher.ENCRYPT_MODE,
                    json("aes_key", session.aesKey, "list", list).toString(), LIBRARY_KEY));
        }
        return answer;
    }

    /**
     * A carrier token becomes the number (verify_type 0) or an access_token; the token
     * must have been issued to one of this app's channel app ids, and a secure_phone sent with it
     * (not null) must be the number as masked.
     */
    private JSONObject exchangeToken(Session session, JSONObject request) throws JSONException {
        String[] token = CarrierTokens.open(request.optString("dev_token"));
        String securePhone = request.isNull("secure_phone") ? "" : request.optString("secure_phone");
        if (token == null || !token[0].endsWith("-" + session.appId)
                || !securePhone.isEmpty() && !securePhone.equals(CarrierTokens.mask(token[1]))) {
            return json("code", "00031", "msg", "verify failed.");
        }
        if (request.optInt("verify_type") == 0) {
            return json("code", "00000", "tel", token[1]);
        }
        String accessToken = randomText(32);
        ACCESS_TOKEN_NUMBERS.put(accessToken, token[1]);
        return json("code", "00000", "access_token", accessToken);
    }

    /**
     * The start carries "tel" and gets a verify_order_id; the check carries that order id and the
     * "sms_code", and gets the tel.
     */
    private JSONObject verifyBySms(JSONObject request) throws JSONException {
        String orderId = request.optString("verify_order_id");
        if (!orderId.isEmpty()) {
            String[] order = smsOrders.get(orderId);
            if (order == null || !order[1].equals(request.optString("sms_code"))) {
                return json("code", "00031", "msg", "verify failed.");
            }
            smsOrders.remove(orderId);
            return json("code", "00000", "tel", order[0]);
        }
        String tel = request.optString("tel");
        if (tel.isEmpty()) {
            return json("code", "00001", "msg", "Missing key parameters or parameter error.");
        }
        orderId = randomText(20);
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsOrders.put(orderId, new String[]{tel, code});
        System.out.println("OxServer: SMS code " + code + " for " + tel);
        return json("code", "00000", "verify_order_id", orderId);
    }

    /**
     * A multipart log upload: the text parts carry the session, each file part a log line closed
     * in the library's own key around its Base64.
     */
    private JSONObject uploadLog(String contentType, byte[] body) throws Exception {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        List<String> files = new ArrayList<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                files.add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                fields.put(name, content);
            }
        }
        Session session = sessions.get(fields.get("uid"));
        if (session == null || !session.appToken.equals(fields.get("app_token"))) {
            return json("code", "15001", "msg", "app_token invalid");
        }
        for (String file : files) {
            uploadedLogs.add(new String(Base64.getDecoder().decode(aes(Cipher.DECRYPT_MODE, file, LIBRARY_KEY)),
                    StandardCharsets.UTF_8));
        }
        return json("code", "00000");
    }

    /**
     * AES/ECB/PKCS5Padding with a text key, the cipher text in hex, as the library writes it.
     */
    private static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String randomText(int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        }
        return text.toString();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
