/*
 * Stand-in for the SDK's own server (the "easily-plus-server" that EPSDK, ApiManager, the login
 * dialogs, the user centre, the pay and real-name classes call). It is not that server: a plain
 * in-memory replacement on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps accounts, tokens,
 * SMS codes, orders, notices, gift bags and real-name records for one game, so that the SDK's
 * jobs run against it. Nothing is persisted; SMS codes are printed instead of sent.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.ox.stub.OxServer;

/**
 * The SDK's server for one game. Tests start it with {@link #start(int)}, point the SDK at
 * {@link #baseUrl()}, shape it through the public methods and stop it; {@link #main} runs it alone.
 * Every SDK path answers HTTP 200 with {"status", "msg", "data"}.
 */
public class EpServer {
    private static final String ROOT = "/easily-plus-server/";
    private static final long CODE_MILLIS = 5 * 60 * 1000L;
    /** Minutes a minor (or an account without a real-name record) may play. */
    private static final int MINOR_MINUTES = 90;
    private static final String[] FAQ_GROUPS = {"rechargeIssue", "giftBagIssue", "realNameIssue", "loginIssue"};
    private static final String[] FAQ_TITLES = {"充值问题", "礼包问题", "实名问题", "登录问题"};

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private String appId = "10001";
    private String masterId = "1";
    private final JSONObject gameConfig = new JSONObject();
    private final JSONObject realNameConfig = new JSONObject();
    private int initStatus;
    private String initMsg;
    private int orderStatus;
    private String orderMsg;
    private String qqGroup = "123456789";
    private JSONObject version;
    private int nextUserId = 100001;
    private int nextOrder = 1;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** mobileToken -> userId. */
    private final Map<String, String> tokens = new HashMap<>();
    /** "fast:" device id, "tap:" kid -> userId. */
    private final Map<String, String> linked = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final JSONArray notices = new JSONArray();
    private final JSONArray products = new JSONArray();
    private final JSONArray giftBags = new JSONArray();
    private final JSONObject faq = new JSONObject();

    private static class Account {
        String userId, userName, password, phone, nickName, createTime;
        int platformMoney;
        String banCause, unblockTime;
        long playedMillis, sessionStart;
        Person person;
        Map<String, String> role;
        final List<String> ruleTypes = new ArrayList<>();
        final Map<Integer, String> redeemCodes = new LinkedHashMap<>();
    }

    private static class Person {
        String realName, idCard, gender, pi, birth;
    }

    private static class Sms {
        String code;
        long time;
        boolean used;
    }

    private static class Order {
        String orderId, userId, productId, productName, createTime;
        int payType, price;
        boolean paid;
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static EpServer start(int port) throws IOException {
        EpServer server = new EpServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            server.fillCatalogues();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        EpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18600);
        System.out.println("[EpServer] listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- What tests set and read ----

    /** The one game this server knows. */
    public synchronized void setGame(String appId, String masterId) {
        this.appId = appId;
        this.masterId = masterId;
    }

    /**
     * Sets one key of the init answer: a realNameConfig key (realNameSwitch, antiAddictionSwitch,
     * realNameDelay, realNameType) goes there, any other key into gameConfig.
     */
    public synchronized void setConfig(String key, Object value) {
        try {
            (realNameConfig.has(key) ? realNameConfig : gameConfig).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes initialization answer this status and msg; status 0 answers normally again. */
    public synchronized void failInit(int status, String msg) {
        initStatus = status;
        initMsg = msg;
    }

    /** Makes createOrder refuse with this status (the SDK shows msg above 5000); 0 accepts again. */
    public synchronized void refuseOrders(int status, String msg) {
        orderStatus = status;
        orderMsg = msg;
    }

    /** Creates an account (phone may be null) and returns its user id. */
    public synchronized String addAccount(String userName, String password, String phone) {
        if (byName(userName) != null) {
            throw new IllegalArgumentException("user name taken: " + userName);
        }
        Account account = newAccount(userName);
        account.password = password;
        account.phone = phone;
        return account.userId;
    }

    /** The user id of an account, or null when there is none under that name. */
    public synchronized String userIdOf(String userName) {
        Account account = byName(userName);
        return account == null ? null : account.userId;
    }

    /** Bans an account: its logins answer 451 with this cause and unblock time. */
    public synchronized void ban(String userId, String banCause, String unblockTime) {
        Account account = accounts.get(userId);
        account.banCause = banCause;
        account.unblockTime = unblockTime;
    }

    /** The last code made for a phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        Sms sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** Adds a notice; popUpPosition is beforeLogin, afterLogin or notPopUp. */
    public synchronized void addNotice(int id, String title, String content, String popUpPosition,
            boolean popUpClose) {
        try {
            notices.put(json("popUpPosition", popUpPosition, "popUpClose", popUpClose,
                    "messageTitle", title, "id", id, "messageContent", content));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the newest version that gameVersionUpdate reports (versionCode dotted, e.g. "1.2.0"). */
    public synchronized void setVersion(String versionCode, String packageUrl, boolean forceUpdate,
            String updateContent, String packageName) {
        try {
            version = json("versionCode", versionCode, "packageUrl", packageUrl,
                    "forceUpdate", forceUpdate, "updateContent", updateContent, "packageName", packageName);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The id of the order made last, or null. */
    public synchronized String lastOrderId() {
        String last = null;
        for (String orderId : orders.keySet()) {
            last = orderId;
        }
        return last;
    }

    /** Adds an unpaid order (price in fen, paid by Alipay) for an account and returns its id. */
    public synchronized String addOrder(String userId, String productId, String productName, int price) {
        Order order = new Order();
        order.orderId = "EP" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        order.userId = userId;
        order.productId = productId;
        order.productName = productName;
        order.price = price;
        order.payType = 1;
        order.createTime = now();
        orders.put(order.orderId, order);
        return order.orderId;
    }

    /** Marks an order paid; an order for a platform-coin product credits its coins. */
    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        order.paid = true;
        Account account = accounts.get(order.userId);
        for (int i = 0; i < products.length() && account != null; i++) {
            JSONObject product = products.optJSONObject(i);
            if (String.valueOf(product.optInt("id")).equals(order.productId)
                    && product.optInt("productPrice") * 100 == order.price) {
                account.platformMoney += product.optInt("platformMoney");
            }
        }
    }

    /** What createOrder recorded for an order: productId, productName, price (fen) and payType. */
    public synchronized Map<String, String> order(String orderId) {
        Order order = orders.get(orderId);
        return Map.of("productId", order.productId, "productName", order.productName,
                "price", String.valueOf(order.price), "payType", String.valueOf(order.payType));
    }

    /** Records a real-name person for an account, as verifyUserRealName does; returns its msg. */
    public synchronized String verifyRealName(String userId, String realName, String idCard) {
        try {
            return verifyUserRealName(accounts.get(userId), realName, idCard).getString("msg");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Sets the minutes an account has played; a running session counts on from now. */
    public synchronized void setPlayedMinutes(String userId, int minutes) {
        Account account = accounts.get(userId);
        account.playedMillis = minutes * 60_000L;
        if (account.sessionStart > 0) {
            account.sessionStart = System.currentTimeMillis();
        }
    }

    /** The last role that reportUserRole recorded for an account (its request fields), or null. */
    public synchronized Map<String, String> role(String userId) {
        Account account = accounts.get(userId);
        return account == null ? null : account.role;
    }

    /** The ruleType of each queryAntiAddiction an account sent, in order. */
    public synchronized List<String> ruleTypes(String userId) {
        return new ArrayList<>(accounts.get(userId).ruleTypes);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String body;
        String type = "application/json; charset=UTF-8";
        int code = 200;
        try {
            synchronized (this) {
                if (path.startsWith(ROOT + "esdkmobileh5/")) {
                    body = page(path.substring(path.lastIndexOf('/') + 1), params);
                    type = "text/html; charset=UTF-8";
                } else {
                    JSONObject answer = path.startsWith(ROOT) ? answer(path.substring(ROOT.length()), params, auth) : null;
                    body = answer == null ? null : answer.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = "server error";
            code = 500;
        }
        if (body == null) {
            body = "not found";
            code = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> p, String auth) throws JSONException {
        if (path.equals("mobile/epsdklogin/initialization")) {
            return initialization(p);
        }
        if ((p.containsKey("gameAppId") && !appId.equals(p.get("gameAppId")))
                || (p.containsKey("subMasterId") && !masterId.equals(p.get("subMasterId")))) {
            return reply(400, "游戏不存在", null);
        }
        switch (path) {
            case "mobile/epsdklogin/loginOAuth":
                return loginOAuth(p);
            case "mobile/epsdklogin/loginToken":
                return loginToken(p);
            case "mobile/epsdklogin/sendSms":
                if (!signed(p, "gameAppId", "phone", "timeStamp")) {
                    return reply(400, "签名错误", null);
                }
                return sendSms(p.get("phone"));
            case "mobile/epsdklogin/forgetPassword":
                return forgetPassword(p);
            case "mobile/epsdklogin/messageNoticeList":
                return signed(p, "gameAppId", "timeStamp") ? reply(200, "成功", notices) : reply(400, "签名错误", null);
            case "mobile/epsdklogin/gameVersionUpdate":
                if (!signed(p, "gameAppId", "platformType", "timeStamp")) {
                    return reply(400, "签名错误", null);
                }
                return reply(200, "成功", version == null ? JSONObject.NULL : version);
            case "mobile/epsdklogin/logout":
                return logout(p, auth);
            default:
                if (!path.startsWith("mobile/epsdk/") && !path.startsWith("mobile/order/")) {
                    return null;
                }
                break;
        }
        Account account = auth == null ? null : accounts.get(tokens.get(auth));
        if (account == null) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "mobile/epsdk/userrole/reportUserRole":
                account.role = new HashMap<>(p);
                return reply(200, "上报成功", null);
            case "mobile/epsdk/usercenter/getUserInfo":
                return reply(200, "成功", json("phone", account.phone == null ? JSONObject.NULL : account.phone,
                        "createTime", account.createTime, "nickName", account.nickName, "avatar", "",
                        "userName", account.userName, "userId", account.userId,
                        "platformMoney", account.platformMoney));
            case "mobile/epsdk/usercenter/sendSmsVerifyCode":
                return sendSms(p.get("phone"));
            case "mobile/epsdk/usercenter/updateUserInfo":
                return updateUserInfo(account, p);
            case "mobile/epsdk/usercenter/cancelUserAccount":
                return cancelUserAccount(account, p.get("verifyCode"));
            case "mobile/epsdk/usercenter/getUserOrderList":
                return orderList(account);
            case "mobile/epsdk/usercenter/getPlatformProductList":
                return reply(200, "成功", products);
            case "mobile/epsdk/giftbag/giftBagList":
            case "mobile/epsdk/giftbag/userGiftBagList":
                return giftBagList(account, path.endsWith("userGiftBagList"));
            case "mobile/epsdk/giftbag/receiveGiftBag":
                return receiveGiftBag(account, p.get("giftBagId"));
            case "mobile/epsdk/customerservice/faqList":
                return reply(200, "成功", faq);
            case "mobile/order/createOrder":
                return createOrder(account, p);
            case "mobile/order/queryOrder":
                Order order = orders.get(p.get("orderId"));
                if (order == null || !order.userId.equals(account.userId)) {
                    return reply(400, "订单不存在", null);
                }
                return order.paid ? reply(200, "支付成功", json("orderId", order.orderId)) : reply(400, "订单未支付", null);
            case "mobile/epsdk/realname/queryUserRealName":
                return account.person == null ? reply(400, "未实名认证", null) : reply(200, "成功", realNameData(account));
            case "mobile/epsdk/realname/verifyUserRealName":
                return verifyUserRealName(account, p.get("realName"), p.get("idCard"));
            case "mobile/epsdk/realname/queryAntiAddiction":
                return queryAntiAddiction(account, p.get("ruleType"));
            default:
                return null;
        }
    }

    private static JSONObject reply(int status, String msg, Object data) throws JSONException {
        return json("status", status, "msg", msg, "data", data == null ? new JSONObject() : data);
    }

    private static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /** Rebuilds the JSON the SDK signed (these keys, this order, the sent values) and checks "sign". */
    private static boolean signed(Map<String, String> p, String... keys) throws JSONException {
        JSONObject object = new JSONObject();
        for (String key : keys) {
            object.put(key, p.get(key));
        }
        return md5(object.toString()).equals(p.get("sign"));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- Init and login ----

    private JSONObject initialization(Map<String, String> p) throws JSONException {
        if (initStatus != 0) {
            return reply(initStatus, initMsg, null);
        }
        if (!appId.equals(p.get("gameAppId")) || !masterId.equals(p.get("subMasterId"))) {
            return reply(400, "游戏不存在", null);
        }
        if (!signed(p, "gameAppId", "subMasterId")) {
            return reply(400, "签名错误", null);
        }
        return reply(200, "成功", json("gameConfig", gameConfig, "realNameConfig", realNameConfig));
    }

    private JSONObject loginOAuth(Map<String, String> p) throws JSONException {
        if (!signed(p, "gameAppId", "subMasterId", "timeStamp")) {
            return reply(400, "签名错误", null);
        }
        JSONObject ext;
        try {
            ext = new JSONObject(p.getOrDefault("loginExtension", "{}"));
        } catch (JSONException e) {
            return reply(400, "登录参数错误", null);
        }
        String type = String.valueOf(p.get("loginOauthType"));
        Account account;
        String password = null;
        switch (type) {
            case "normalLogin":
                account = byName(ext.optString("userName"));
                if (account == null || account.password == null || !account.password.equals(ext.optString("password"))) {
                    return reply(400, "用户名或密码错误", null);
                }
                break;
            case "smsLogin":
                String phone = ext.optString("phone");
                String error = codeError(phone, ext.optString("verifyCode"));
                if (error != null) {
                    return reply(400, error, null);
                }
                account = phoneAccount(phone);
                break;
            case "fastLogin":
                String deviceId = ext.optString("fastObjectId");
                if (deviceId.isEmpty() || !md5(deviceId + ext.optString("fastTimeStamp")).equals(ext.optString("fastSign"))) {
                    return reply(400, "签名错误", null);
                }
                boolean firstTime = !linked.containsKey("fast:" + deviceId);
                account = linkedAccount("fast:" + deviceId);
                if (firstTime) {
                    account.password = "pw" + (100000 + random.nextInt(900000));
                    password = account.password;
                }
                break;
            case "taptapLogin":
                String kid = ext.optString("kid");
                // TapTap login is checked only against the MD5 of kid + ":tap" that the
                // AccessToken stub puts in mac_key. No access token is verified with TapTap's
                // servers.
                if (kid.isEmpty() || !md5(kid + ":tap").equals(ext.optString("macKey"))) {
                    return reply(400, "TapTap授权校验失败", null);
                }
                account = linkedAccount("tap:" + kid);
                break;
            case "oneKeyLogin":
                // numberOf reads OxServer's static in-memory map, so one-key login works only when
                // OxServer runs in the same JVM and issued this access token. Any other token
                // gives 400 一键登录授权失败.
                String number = OxServer.numberOf(ext.optString("accessToken"));
                if (number == null) {
                    return reply(400, "一键登录授权失败", null);
                }
                account = phoneAccount(number);
                break;
            default:
                return reply(400, "不支持的登录方式", null);
        }
        if (account.banCause != null) {
            return banned(account);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account.userId);
        JSONObject data = loginData(account, token);
        if (password != null) {
            data.put("mobilePassword", password);
        }
        return reply(200, "登录成功", data);
    }

    private JSONObject loginToken(Map<String, String> p) throws JSONException {
        if (!signed(p, "gameAppId", "mobileUserId", "timeStamp")) {
            return reply(400, "签名错误", null);
        }
        String token = p.get("mobileToken");
        Account account = token == null ? null : accounts.get(tokens.get(token));
        if (account == null || !account.userId.equals(p.get("mobileUserId"))) {
            return reply(400, "登录已过期，请重新登录", null);
        }
        return account.banCause != null ? banned(account) : reply(200, "登录成功", loginData(account, token));
    }

    private JSONObject loginData(Account account, String token) throws JSONException {
        if (account.sessionStart == 0) {
            account.sessionStart = System.currentTimeMillis();
        }
        return json("mobileToken", token, "mobileUserName", account.userName,
                "mobileUserId", account.userId, "mobileNickName", account.nickName);
    }

    private JSONObject banned(Account account) throws JSONException {
        return reply(451, "账号已被封禁", json("unblockTime", account.unblockTime, "banCause", account.banCause,
                "userId", account.userId, "qqGroup", qqGroup));
    }

    private JSONObject logout(Map<String, String> p, String auth) throws JSONException {
        if (!signed(p, "mobileUserId", "timeStamp")) {
            return reply(400, "签名错误", null);
        }
        Account account = auth == null ? null : accounts.get(tokens.remove(auth));
        if (account == null) {
            return reply(401, "登录已失效，请重新登录", null);
        }
        tokens.remove(p.get("mobileToken"));
        endSession(account);
        return reply(200, "退出成功", null);
    }

    private Account newAccount(String userName) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.userName = userName != null ? userName : "ep" + account.userId;
        account.nickName = "玩家" + account.userId;
        account.createTime = now();
        accounts.put(account.userId, account);
        return account;
    }

    /** The account the phone is bound to, made bound to it on first use. */
    private Account phoneAccount(String phone) {
        Account account = byPhone(phone);
        if (account == null) {
            account = newAccount(null);
            account.phone = phone;
        }
        return account;
    }

    /** The account tied to an outside identity (guest device, TapTap kid), made on first use. */
    private Account linkedAccount(String key) {
        Account account = accounts.get(linked.get(key));
        if (account == null) {
            account = newAccount(null);
            linked.put(key, account.userId);
        }
        return account;
    }

    private Account byName(String userName) {
        for (Account account : accounts.values()) {
            if (account.userName.equals(userName)) {
                return account;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        for (Account account : accounts.values()) {
            if (phone != null && phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    // ---- SMS codes and the account's own data ----

    private JSONObject sendSms(String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply(400, "手机号格式不正确", null);
        }
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1_000_000));
        sms.time = System.currentTimeMillis();
        smsCodes.put(phone, sms);
        System.out.println("[EpServer] SMS code for " + phone + ": " + sms.code);
        return reply(200, "验证码已发送", null);
    }

    /** Null when the code is the live one sent to the phone (it is then used up), else the reason. */
    private String codeError(String phone, String code) {
        Sms sms = phone == null ? null : smsCodes.get(phone);
        if (sms == null || sms.used || !sms.code.equals(code)) {
            return "验证码错误";
        }
        if (System.currentTimeMillis() - sms.time > CODE_MILLIS) {
            return "验证码已过期";
        }
        sms.used = true;
        return null;
    }

    private JSONObject forgetPassword(Map<String, String> p) throws JSONException {
        if (!signed(p, "gameAppId", "phone", "timeStamp")) {
            return reply(400, "签名错误", null);
        }
        Account account = byPhone(p.get("phone"));
        if (account == null) {
            return reply(400, "该手机号未绑定账号", null);
        }
        String error = codeError(account.phone, p.get("verifyCode"));
        if (error != null) {
            return reply(400, error, null);
        }
        account.password = p.get("newPassword");
        return reply(200, "密码已重置", json("mobileUserName", account.userName));
    }

    private JSONObject updateUserInfo(Account account, Map<String, String> p) throws JSONException {
        String newUserName = p.get("newUserName");
        String newPassword = p.get("newPassword");
        String newPhone = p.get("newPhone");
        String newNickName = p.get("newNickName");
        if (newUserName == null && newPassword == null && newPhone == null && newNickName == null) {
            return reply(400, "没有要修改的内容", null);
        }
        if (newUserName != null && byName(newUserName) != null) {
            return reply(400, "用户名已存在", null);
        }
        if (newPassword != null && account.phone == null) {
            return reply(400, "请先绑定手机号", null);
        }
        Account other = byPhone(newPhone);
        if (other != null && other != account) {
            return reply(400, "该手机号已绑定其他账号", null);
        }
        if (newPassword != null || newPhone != null) {
            String error = codeError(newPhone != null ? newPhone : account.phone, p.get("verifyCode"));
            if (error != null) {
                return reply(400, error, null);
            }
        }
        if (newUserName != null) {
            account.userName = newUserName;
        }
        if (newPassword != null) {
            account.password = newPassword;
        }
        if (newPhone != null) {
            account.phone = newPhone;
        }
        if (newNickName != null) {
            account.nickName = newNickName;
        }
        return reply(200, "修改成功", json("nickName", account.nickName, "userName", account.userName));
    }

    private JSONObject cancelUserAccount(Account account, String verifyCode) throws JSONException {
        if (account.phone == null) {
            return reply(400, "请先绑定手机号", null);
        }
        String error = codeError(account.phone, verifyCode);
        if (error != null) {
            return reply(400, error, null);
        }
        accounts.remove(account.userId);
        tokens.values().removeIf(account.userId::equals);
        linked.values().removeIf(account.userId::equals);
        return reply(200, "注销成功", null);
    }

    private JSONObject orderList(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (Order order : orders.values()) {
            if (order.userId.equals(account.userId)) {
                list.put(json("orderId", order.orderId, "productName", order.productName,
                        "payType", payTypeName(order.payType), "createTime", order.createTime,
                        "orderStatus", order.paid ? "已支付" : "未支付", "orderPrice", order.price));
            }
        }
        return reply(200, "成功", list);
    }

    private static String payTypeName(int payType) {
        switch (payType) {
            case 1:
            case 7:
                return "支付宝";
            case 2:
            case 6:
                return "微信";
            case 4:
                return "平台币";
            default:
                return "其他";
        }
    }

    private JSONObject giftBagList(Account account, boolean claimed) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < giftBags.length(); i++) {
            JSONObject bag = giftBags.getJSONObject(i);
            String code = account.redeemCodes.get(bag.getInt("giftBagId"));
            if (!claimed && code == null) {
                list.put(bag);
            } else if (claimed && code != null) {
                list.put(json("giftBagName", bag.get("giftBagName"), "giftBagType", bag.get("giftBagType"),
                        "redeemCode", code));
            }
        }
        return reply(200, "成功", list);
    }

    private JSONObject receiveGiftBag(Account account, String giftBagId) throws JSONException {
        for (int i = 0; i < giftBags.length(); i++) {
            int id = giftBags.getJSONObject(i).getInt("giftBagId");
            if (String.valueOf(id).equals(giftBagId)) {
                if (account.redeemCodes.containsKey(id)) {
                    return reply(400, "您已领取过该礼包", null);
                }
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
                account.redeemCodes.put(id, code);
                return reply(200, "领取成功", json("redeemCode", code));
            }
        }
        return reply(400, "礼包不存在", null);
    }

    // ---- Orders ----

    private JSONObject createOrder(Account account, Map<String, String> p) throws JSONException {
        if (orderStatus != 0) {
            return reply(orderStatus, orderMsg, null);
        }
        Order order = new Order();
        try {
            order.price = (int) Math.round(Double.parseDouble(p.get("orderPrice")));
            order.payType = Integer.parseInt(p.get("payType"));
        } catch (RuntimeException e) {
            return reply(400, "订单参数错误", null);
        }
        if (order.price <= 0) {
            return reply(400, "订单金额错误", null);
        }
        order.orderId = "EP" + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        order.userId = account.userId;
        order.productId = p.getOrDefault("productId", "");
        order.productName = p.getOrDefault("productName", "");
        order.createTime = now();
        orders.put(order.orderId, order);
        // The Alipay order string here carries only out_trade_no, total_amount in yuan (a price of
        // 600 fen gives 6.0) and the URL-encoded subject, with no app id or signature, unlike the
        // order string Alipay's app payment takes, so the Alipay SDK cannot pay with it.
        String orderInfo = "out_trade_no=" + order.orderId + "&total_amount=" + order.price / 100.0
                + "&subject=" + URLEncoder.encode(order.productName, StandardCharsets.UTF_8);
        // WeChat H5 pay (payType 6) is pointed at this server's own m_wxpay.html page instead of a
        // WeChat pay URL, and every other payType gets an empty orderExtra.
        String orderExtra = order.payType == 6
                ? baseUrl() + ROOT + "esdkmobileh5/m_wxpay.html?orderId=" + order.orderId : "";
        return reply(200, "下单成功", json("orderId", order.orderId, "orderInfo", orderInfo, "orderExtra", orderExtra));
    }

    /** The WeChat H5 pay page, its callback page and the agreement pages. */
    private String page(String name, Map<String, String> p) {
        String text;
        switch (name) {
            // Both pages only show the order and a button that calls
            // window.platform.wxPayResult(). Nothing here charges or marks the order paid, so
            // queryOrder answers 400 订单未支付 until a test calls markPaid.
            case "m_wxpay.html":
            case "m_wxcallback.html":
                Order order = orders.get(p.get("orderId"));
                text = (order == null ? "" : "<p>订单号：" + order.orderId + "</p><p>金额：" + order.price / 100.0 + "元</p>")
                        + "<button onclick=\"window.platform.wxPayResult()\">支付完成</button>";
                break;
            case "agreement.html":
                text = "<p>用户协议</p>";
                break;
            case "privacy.html":
                text = "<p>隐私政策</p>";
                break;
            default:
                return null;
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>EP</title></head><body>"
                + text + "</body></html>";
    }

    // ---- Real name and anti-addiction ----

    private JSONObject verifyUserRealName(Account account, String realName, String idCard) throws JSONException {
        if (account.person != null) {
            return reply(400, "该账号已实名认证", null);
        }
        if (realName == null || realName.trim().isEmpty()) {
            return reply(400, "请输入真实姓名", null);
        }
        String id = idCard == null ? "" : idCard.trim().toUpperCase();
        // Only the ID number goes through the check, and the name is never matched against it. Any
        // non-blank name passes with a number the check accepts.
        String error = IdCard.error(id);
        if (error != null) {
            return reply(400, error, null);
        }
        Person person = new Person();
        person.realName = realName.trim();
        person.idCard = id;
        person.gender = (id.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        person.birth = id.substring(6, 14);
        person.pi = md5(id);
        account.person = person;
        return reply(200, "实名认证成功", realNameData(account));
    }

    private JSONObject realNameData(Account account) throws JSONException {
        Person person = account.person;
        return json("userId", account.userId, "realNameState", true, "realName", person.realName,
                "gender", person.gender, "age", IdCard.age(person.birth), "pi", person.pi);
    }

    /**
     * ruleType "1" (the rule check): an adult gets 200; a minor, or an account with no real-name
     * record, gets 4100 + the minutes played this far while under the limit, and 4000 with the reason
     * once past it. ruleType "0" (logout) adds the session to the minutes played. Any other
     * ruleType ("" with orderPrice: pay) refuses accounts with no record and minors, and answers
     * adults 200.
     */
    private JSONObject queryAntiAddiction(Account account, String ruleType) throws JSONException {
        account.ruleTypes.add(ruleType);
        boolean adult = account.person != null && IdCard.age(account.person.birth) >= 18;
        if ("0".equals(ruleType)) {
            endSession(account);
            return reply(200, "已记录游戏时长", null);
        }
        if ("1".equals(ruleType)) {
            if (adult) {
                return reply(200, "成年用户不受防沉迷限制", null);
            }
            // playedMillis lives only in memory and the server never clears it itself. Minutes
            // keep adding up across sessions until setPlayedMinutes sets them again.
            long millis = account.playedMillis + (account.sessionStart > 0 ? System.currentTimeMillis() - account.sessionStart : 0);
            // Whole minutes, at least 1: the SDK takes only a status above 4100 as "may go on".
            int minutes = (int) Math.max(1, millis / 60_000);
            if (minutes >= MINOR_MINUTES) {
                return reply(4000, "您今日累计游戏已满" + MINOR_MINUTES + "分钟，根据防沉迷规定，请下线休息", null);
            }
            return reply(4100 + minutes, "您是未成年用户，今日已游戏" + minutes + "分钟，还可游戏"
                    + (MINOR_MINUTES - minutes) + "分钟", null);
        }
        if (account.person == null) {
            return reply(400, "请先完成实名认证", null);
        }
        return adult ? reply(200, "成功", null) : reply(400, "根据防沉迷规定，未成年用户暂不支持充值", null);
    }

    private static void endSession(Account account) {
        if (account.sessionStart > 0) {
            account.playedMillis += System.currentTimeMillis() - account.sessionStart;
            account.sessionStart = 0;
        }
    }

    // ---- Configuration and catalogues ----

    private void fillCatalogues() throws JSONException {
        String h5 = baseUrl() + ROOT + "esdkmobileh5/";
        Object[] game = {"debugSwitch", false, "loginType", "normalLogin",
                "accountLoginSwitch", true, "smsLoginSwitch", true, "oneKeyLoginSwitch", false,
                "tapTapLoginSwitch", false, "fastLoginSwitch", true, "switchAccountSwitch", true,
                "floatBallSwitch", true, "giftSwitch", true, "messageNoticeSwitch", true,
                "accountCheckSwitch", false, "updateSwitch", false,
                "themeColor", "#FF7A00", "primaryColor", "#FF7A00", "secondaryColor", "#FFB366",
                "textColor", "#333333", "hintColor", "#999999", "lineColor", "#E5E5E5",
                "normalColor", "#666666", "mainColor", "#FF7A00", "backgroundColor", "#FFFFFF",
                "uncheckedColor", "#CCCCCC", "iconColor", "#FF7A00",
                "userAgreementUrl", h5 + "agreement.html", "privacyPolicyUrl", h5 + "privacy.html", "iconUrl", "",
                "authAppId", "ep-onekey-app", "authSecret", "ep-onekey-secret",
                "tapClientId", "ep-tap-client", "tapClientSecret", "ep-tap-secret",
                "sandbox", true, "referer", "http://127.0.0.1"};
        for (int i = 0; i < game.length; i += 2) {
            gameConfig.put((String) game[i], game[i + 1]);
        }
        realNameConfig.put("realNameSwitch", false).put("antiAddictionSwitch", false)
                .put("realNameDelay", 0).put("realNameType", "1");
        int[][] coins = {{1, 6, 60}, {2, 30, 300}, {3, 98, 980}};
        for (int[] coin : coins) {
            products.put(json("id", coin[0], "companyName", "EP游戏平台", "productName", coin[2] + "平台币",
                    "productStatus", true, "productPrice", coin[1], "platformMoney", coin[2]));
        }
        String[][] bags = {{"新手礼包", "普通礼包"}, {"每日礼包", "每日礼包"}, {"充值礼包", "VIP礼包"}};
        for (int i = 0; i < bags.length; i++) {
            giftBags.put(json("giftBagId", i + 1, "giftBagName", bags[i][0], "giftBagType", bags[i][1],
                    "giftBagIcon", ""));
        }
        JSONObject titles = new JSONObject();
        JSONObject lists = new JSONObject();
        for (int i = 0; i < FAQ_GROUPS.length; i++) {
            titles.put(FAQ_GROUPS[i], FAQ_TITLES[i]);
            lists.put(FAQ_GROUPS[i], new JSONArray().put(json("id", i + 1, "faqTitle", FAQ_TITLES[i] + "怎么办？",
                    "faqType", FAQ_GROUPS[i], "faqContent", "<p>请联系客服QQ群：" + qqGroup + "</p>",
                    "publishTime", "2024-01-01 00:00:00")));
        }
        faq.put("groupFaq", titles).put("groupFaqList", lists);
    }
}
