/*
 * Stand-in for the app's backend (notes/api.md) and for the outside services the app signs in and
 * uploads through: SMS codes (printed as "SMS to <phone>: <code>"), one-tap number tokens, WeChat's
 * token and user-info calls, Qiniu's form upload and the third-party sharing page. JDK HttpServer +
 * Gson; users and their records, friends, clubs, rooms, summaries and wishes are kept in memory for
 * the life of the server, each user known by the openId the app sends. `sign` is not checked.
 */
package com.qualevex.msjz.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.Cryptor;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The server behind every route: start binds a JDK HttpServer whose single "/" context sends each
 * exchange to handle, which looks the path up in mRoutes and runs the route while holding this
 * object's monitor. The synchronized test hooks take the same lock, so the in-memory maps and
 * counters below are only read or changed by one thread at a time.
 */
public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Fixed-width fields, so comparing two formatted update_time strings as text orders them by
     * time; getSummaryList relies on that.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * The first of the three colon-separated parts of the upload token built in getQiniuToken.
     */
    private static final String QINIU_ACCESS_KEY = "standin";
    /** The privacy policy; the app's third-party list is the part between the SDK markers. */
    private static final String YINSI_PAGE = """
            <html><head><meta charset="utf-8"><title>隐私政策</title></head><body>
            <h2>麻将记账隐私政策</h2>
            <h3>1、我们收集的信息</h3>
            <p>为了提供登录服务，我们会使用您的手机号或您授权的第三方账号信息（昵称、头像、性别）。
            为了记录牌局、管理麻友和统计数据，我们会在您登录后保存您填写的牌局、麻友、经验总结和愿望。</p>
            <p>为实现部分功能，本应用接入了下列第三方SDK，仅在使用对应功能时向其提供必要的信息。</p>
            <!-- 我们合作的第三方SDK start -->
            <h3>2、我们合作的第三方SDK收集的个人信息说明</h3>
            <p><b>七牛云存储SDK</b><br>用途：上传反馈中的图片<br>收集的信息：所选图片、网络类型</p>
            <p><b>微信开放平台SDK</b><br>用途：微信登录<br>收集的信息：微信授权的昵称、头像、性别</p>
            <p><b>QQ互联SDK</b><br>用途：QQ登录<br>收集的信息：QQ授权的昵称、头像、性别</p>
            <p><b>号码认证SDK</b><br>用途：本机号码一键登录、绑定手机号<br>收集的信息：本机号码、运营商信息、网络类型</p>
            <!-- 我们合作的第三方SDK end -->
            <h3>3、信息的使用与共享</h3>
            <p>您的信息仅用于向您提供本应用的服务。未经您的同意，我们不会向第三方提供您的个人信息，法律法规另有规定的除外。</p>
            <h3>4、您的权利</h3>
            <p>您可以在“我的资料”中修改个人信息、退出登录或申请注销账号。</p>
            </body></html>
            """;
    /**
     * Served as HTML at /api/msjz/mjzs.html, through the String branch of handle.
     */
    private static final String MJZS_PAGE = """
            <html><head><meta charset="utf-8"><title>麻将知识</title></head><body>
            <h2>怎样记好每一局</h2>
            <p>每局结束后记下时间、地点和同桌的麻友，再记下每位麻友的输赢金额。</p>
            <p>一局的输赢加起来应当为零：自己赢的，正是别人输的。</p>
            <p>常和同一群人打牌，可以建一个俱乐部，把牌局记在俱乐部的房间里。</p>
            <p>隔一段时间看看数据统计，写下经验总结，想想哪些牌打得好、哪些可以更稳。</p>
            </body></html>
            """;

    /** What a route answers: a JsonElement is sent as JSON, a String as HTML, a Reply as is. */
    private interface Route {
        /**
         * Runs under the server lock. Throwing Failed refuses with its message, and any other
         * exception becomes a generic FAILED answer; either way the HTTP status stays 200.
         */
        Object answer(Request request) throws Exception;
    }

    /** A JSON answer with another status than 200 (the Qiniu upload's errors, unknown paths). */
    private record Reply(int status, JsonElement json) {
    }

    /** Refuses a request with {"status":"FAILED","value":message}. */
    private static class Failed extends RuntimeException {
        /**
         * The message becomes the "value" of the FAILED envelope that handle sends.
         */
        Failed(String message) {
            super(message);
        }
    }

    /**
     * info is the user's ModelUserInfo JSON, sent back by every login. Each list holds this user's
     * items, whose ids all come from the shared mNextId counter.
     */
    private static class User {
        final JsonObject info;
        final List<JsonObject> records = new ArrayList<>();
        final List<JsonObject> friends = new ArrayList<>();
        final List<JsonObject> clubs = new ArrayList<>();
        final List<JsonObject> rooms = new ArrayList<>();
        final List<JsonObject> summaries = new ArrayList<>();
        final List<JsonObject> wishes = new ArrayList<>();
        /**
         * Set by applyCancelAccount and only read back through cancelApplied; the user stays in
         * mUsers.
         */
        boolean cancelApplied;

        User(JsonObject info) {
            this.info = info;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * A fresh signing secret for each server instance, so upload tokens issued by an earlier run
     * fail the signature check. It depends on mRandom, which is declared above and so is
     * initialised before this field.
     */
    private final byte[] mQiniuSecret = randomHex(32).getBytes(UTF_8);
    /**
     * Keyed by openId. Insertion order is kept, so userWith scans users from oldest to newest and
     * the oldest match wins.
     */
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    /**
     * Phone to its latest SMS code: sendCode overwrites it and useCode removes it once it matches.
     */
    private final Map<String, String> mSmsCodes = new HashMap<>();
    /**
     * One-tap token to phone; usePhoneToken removes the entry, so each token works once.
     */
    private final Map<String, String> mPhoneTokens = new HashMap<>();
    /**
     * WeChat access_token to the code it was issued for, so weiXinUserInfo can derive the same ids
     * again.
     */
    private final Map<String, String> mWeiXinTokens = new HashMap<>();
    /**
     * Insertion order is kept so the config object in getAppOnlineConfig lists its keys in the
     * order they were put.
     */
    private final Map<String, String> mConfig = new LinkedHashMap<>();
    private final List<String> mCrashLogs = new ArrayList<>();
    private final List<String> mAppEvents = new ArrayList<>();
    private final List<String> mJingJiaLogs = new ArrayList<>();
    private final List<Map<String, String>> mReports = new ArrayList<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    /**
     * Null until setUpdate is called, and until then checkAppUpdate always answers hasUpate false.
     */
    private JsonObject mUpdate;
    /**
     * Starts at 1, so the first user gets userId 1 and msNumber "100001".
     */
    private int mNextUserId = 1;
    /**
     * One counter across all users and all item kinds, so no two items share an id, and 0 is never
     * issued, which find treats as "no id".
     */
    private int mNextId = 1;

    private StandInServer(HttpServer server) {
        mServer = server;
        // Defaults for getAppOnlineConfig; setConfig can replace any of them at run time.
        mConfig.put("qqLogin", "0");
        mConfig.put("addAppEvent", "true");
        mConfig.put("pardon", "true");
        mConfig.put("pardonMinute", "30");
        mConfig.put("kpMinute", "14400");
        mConfig.put("titleTags", "og:title###twitter:title");
        mConfig.put("secondPriceType", "0");
        mConfig.put("yjPriceRate", "0.85");
        mConfig.put("mtPriceRate", "0.90");

        // account
        mRoutes.put("/api/msjz/getPhoneCodeLogin.php", r -> sendCode(r.crypt()));
        mRoutes.put("/api/msjz/loginByPhoneCode.php", this::loginByPhoneCode);
        mRoutes.put("/api/msjz/app/loginByPhoneToken.php", this::loginByPhoneToken);
        mRoutes.put("/api/msjz/login.php", this::login);
        mRoutes.put("/api/msjz/thirdLogin.php", this::thirdLogin);
        // Sends info as a Cryptor-encoded string inside the envelope, not in the OBJ encoding the
        // login answers use.
        mRoutes.put("/api/msjz/getMyInfo.php", r -> ok(Cryptor.encode(user(r.query("openId")).info.toString())));
        // Only checks that the user exists; no server state changes.
        mRoutes.put("/api/msjz/unBindAccount.php", r -> {
            user(r.query("openId"));
            return ok("已退出登录");
        });
        mRoutes.put("/api/updateUserInfo.php", this::updateUserInfo);
        mRoutes.put("/api/updateUserHead.php", this::updateUserHead);
        mRoutes.put("/api/msjz/applyCancelAccount.php", this::applyCancelAccount);
        // Same code sending as above, but the Cryptor body must name a known user of this app.
        mRoutes.put("/Novel/v3/getPhoneCodeV1.php", r -> sendCode(userCrypt(r)));
        mRoutes.put("/Novel/v3/bindPhoneViaCode.php", this::bindPhoneViaCode);
        mRoutes.put("/Novel/v3/bindPhoneViaToken.php", this::bindPhoneViaToken);
        // Always an empty object.
        mRoutes.put("/Novel/v3/getPhoneCodeHistory.php", r -> ok(new JsonObject()));
        // sign-in services
        mRoutes.put("/gateway/token", this::gatewayToken);
        mRoutes.put("/sns/oauth2/access_token", this::weiXinToken);
        mRoutes.put("/sns/userinfo", this::weiXinUserInfo);
        // records, clubs, rooms, friends, summaries, wishes
        mRoutes.put("/api/msjz/addRecord.php", this::addRecord);
        mRoutes.put("/api/msjz/getPlayRecordList.php", this::getPlayRecordList);
        mRoutes.put("/api/msjz/getPlayRecordDetail.php", r -> ok(obj(owned(user(r.form("openId")).records,
                r.form("recordId"), "牌局不存在或已删除"))));
        mRoutes.put("/api/msjz/deleteRecord.php", r -> delete(user(r.form("openId")).records, r.form("recordId"),
                "牌局不存在或已删除"));
        mRoutes.put("/api/msjz/getUserClubList.php", r -> ok(obj(user(r.form("openId")).clubs)));
        mRoutes.put("/api/msjz/addClub.php", this::addClub);
        mRoutes.put("/api/msjz/getUserClubRoomList.php", this::getUserClubRoomList);
        mRoutes.put("/api/msjz/addClubRoom.php", this::addClubRoom);
        mRoutes.put("/api/msjz/getUserFriendList.php", r -> ok(obj(user(r.form("openId")).friends)));
        mRoutes.put("/api/msjz/addUserFriend.php", this::addUserFriend);
        mRoutes.put("/api/msjz/deleteFriend.php", r -> delete(user(r.form("openId")).friends, r.form("friendId"),
                "麻友不存在或已删除"));
        mRoutes.put("/api/msjz/getSummaryList.php", this::getSummaryList);
        mRoutes.put("/api/msjz/addSummary.php", this::addSummary);
        mRoutes.put("/api/msjz/deleteSummary.php", r -> delete(user(r.form("openId")).summaries,
                r.form("summaryId"), "总结不存在或已删除"));
        mRoutes.put("/api/msjz/getUserWishList.php", this::getUserWishList);
        mRoutes.put("/api/msjz/addUserWish.php", this::addUserWish);
        // plumbing
        mRoutes.put("/BestNovel/getAppOnlineConfig.php", r -> ok(GSON.toJsonTree(mConfig)));
        mRoutes.put("/BestNovel/checkAppUpate.php", this::checkAppUpdate);
        // Always answers a value of 0.
        mRoutes.put("/BestNovel/getAppStatus.php", r -> ok(0));
        mRoutes.put("/BestNovel/addCrashLog.php", r -> {
            mCrashLogs.add(r.form("log"));
            return ok("ok");
        });
        mRoutes.put("/TxtBook/addAppEvent.php", r -> {
            mAppEvents.add(r.query("eventname"));
            return ok("ok");
        });
        mRoutes.put("/api/addReport.php", this::addReport);
        // Answers the number of logs collected so far.
        mRoutes.put("/BestNovel/addJingJiaLog.php", r -> {
            mJingJiaLogs.add(r.form("log"));
            return ok(mJingJiaLogs.size());
        });
        mRoutes.put("/BestNovel/addJingJiaShowLog.php", r -> ok("ok"));
        // pages and storage
        mRoutes.put("/pages/Html/yinsi/yinsiMsjz.html", r -> YINSI_PAGE);
        mRoutes.put("/pages/Html/yinsi/yinsi.html", r -> YINSI_PAGE);
        mRoutes.put("/pages/privacy.html", r -> YINSI_PAGE);
        mRoutes.put("/api/msjz/mjzs.html", r -> MJZS_PAGE);
        mRoutes.put("/BestNovel/getQNUploadImageTokenV1.php", this::getQiniuToken);
        // Routes are matched on the exact path, so only requests to the root itself reach the
        // upload handler; any other unknown path gets 404.
        mRoutes.put("/", this::qiniuUpload);
    }

    // ---- for tests and the start

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) {
        // Binds to loopback only. With port 0 the system picks a free port, and baseUrl reports
        // the one actually bound.
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            StandInServer server = new StandInServer(http);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            // A bind failure such as a port already in use reaches the caller unchecked.
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        // Prints the base URL so whatever started the process can read where to connect; the
        // default port is 8080.
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).baseUrl());
    }

    public String baseUrl() {
        // Reads the bound address, so the URL is correct even when the server was started with
        // port 0.
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 stops at once, without waiting for exchanges in progress.
        mServer.stop(0);
    }

    public synchronized void setConfig(String key, String value) {
        mConfig.put(key, value);
    }

    /** Offers this version to clients whose version code is lower. */
    public synchronized void setUpdate(int versionCode, String versionName, String apkUrl, long apkSize,
            String updateLog) {
        // Replaces any earlier offer. md5 is sent empty.
        mUpdate = new JsonObject();
        mUpdate.addProperty("hasUpate", true);
        mUpdate.addProperty("versionCode", versionCode);
        mUpdate.addProperty("versionName", versionName);
        mUpdate.addProperty("apkUrl", apkUrl);
        mUpdate.addProperty("updateLog", updateLog);
        mUpdate.addProperty("md5", "");
        mUpdate.addProperty("apkSize", apkSize);
        mUpdate.addProperty("appstoreEnable", 0);
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public synchronized String smsCode(String phone) {
        // The code disappears once a login or bind uses it.
        return mSmsCodes.get(phone);
    }

    /** Finds or makes the user with this phone and returns its openId. */
    public synchronized String userFor(String phone) {
        // Creates the user when no account has this phone yet.
        return str(userByPhone(phone).info, "openId");
    }

    /** Makes a user without a phone, as a first WeChat or QQ login does, and returns its openId. */
    public synchronized String userWithoutPhone() {
        return str(newUser().info, "openId");
    }

    /** The user's ModelUserInfo JSON, or null when there is no such user. */
    public synchronized String userInfo(String openId) {
        User user = mUsers.get(openId);
        return user == null ? null : user.info.toString();
    }

    public synchronized boolean cancelApplied(String openId) {
        return mUsers.get(openId).cancelApplied;
    }

    public synchronized List<String> crashLogs() {
        // A copy, so the caller can keep it while handlers go on adding under the lock.
        return new ArrayList<>(mCrashLogs);
    }

    public synchronized List<String> appEvents() {
        return new ArrayList<>(mAppEvents);
    }

    /** Each report's content, images, imageSize, deviceId and openId. */
    public synchronized List<Map<String, String>> reports() {
        // Only the list is copied; the report maps themselves are never changed after addReport
        // stores them.
        return new ArrayList<>(mReports);
    }

    /** The bytes uploaded under this key, or null. */
    public synchronized byte[] uploadedFile(String key) {
        return mUploads.get(key);
    }

    // ---- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            // Only the path is matched; the query string plays no part in routing.
            Route route = mRoutes.get(exchange.getRequestURI().getPath());
            if (route == null) {
                // The request body is not read for unknown paths.
                answer = new Reply(404, failed("没有这个接口"));
            } else {
                // The body is read before taking the lock, so a slow upload does not hold up other
                // requests.
                Request request = new Request(exchange);
                synchronized (this) {
                    answer = route.answer(request);
                }
            }
        } catch (Failed e) {
            // A refusal, sent with status 200 and a FAILED envelope.
            answer = failed(e.getMessage());
        } catch (Exception e) {
            // Anything else, such as malformed JSON or a body Cryptor cannot decode, is logged and
            // reported with the exception's text.
            e.printStackTrace();
            answer = failed("请求处理失败：" + e);
        }
        int status = 200;
        // A Reply carries its own status; only its JSON is sent as the body.
        if (answer instanceof Reply reply) {
            status = reply.status();
            answer = reply.json();
        }
        // Only the page routes return Strings; every other answer is a JsonElement and is sent
        // through its toString.
        boolean html = answer instanceof String;
        byte[] out = (html ? (String) answer : answer.toString()).getBytes(UTF_8);
        String type = html ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length is known in advance, so the response goes out with a fixed Content-Length
        // rather than chunked.
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /**
     * The value goes through Gson's toJsonTree: ok(0) gives {"status":"SUCCESS","value":0}, a
     * String becomes a JSON string, and a JsonObject is kept as is.
     */
    private static JsonObject ok(Object value) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "SUCCESS");
        json.add("value", GSON.toJsonTree(value));
        return json;
    }

    private static JsonObject failed(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("status", "FAILED");
        json.addProperty("value", message);
        return json;
    }

    /** The "OBJ" answer encoding: BusinessUtil.decodeKeyForObject turns it back into the JSON. */
    private static String obj(Object value) {
        // Value to JSON text, then UTF-8 bytes, then Base64, then scramble. The result is a plain
        // string, which ok() then wraps as a JSON string.
        return scramble(Base64.getEncoder().encodeToString(GSON.toJson(value).getBytes(UTF_8)));
    }

    /** The inverse of BusinessUtil.encodeKey(s, 10): rotate right by 10, then reverse. */
    private static String scramble(String s) {
        // Strings shorter than 10 characters come back unchanged.
        if (s.length() < 10) {
            return s;
        }
        // Example with "ABCDEFGHIJKL": the last 10 characters "CDEFGHIJKL" go in front of "AB",
        // giving "CDEFGHIJKLAB", which reversed is "BALKJIHGFEDC".
        String rotated = s.substring(s.length() - 10) + s.substring(0, s.length() - 10);
        return new StringBuilder(rotated).reverse().toString();
    }

    // ---- account

    private User user(String openId) {
        // A missing openId and an unknown one both refuse with the same message.
        User user = openId == null ? null : mUsers.get(openId);
        if (user == null) {
            throw new Failed("请先登录");
        }
        return user;
    }

    /** A Cryptor body whose "openId" must be a known user, and whose "app", when sent, the user's app. */
    private JsonObject userCrypt(Request r) throws Exception {
        JsonObject json = r.crypt();
        User user = user(str(json, "openId"));
        // The app check runs only when the body carries "app", and it compares against the user's
        // info, where newUser always sets "msjz".
        if (json.has("app") && !str(json, "app").equals(str(user.info, "app"))) {
            throw new Failed("该账号不属于此应用");
        }
        return json;
    }

    private User newUser() {
        // Example: the first user gets userId 1, msNumber "100001" and nickName "麻友100001".
        int userId = mNextUserId++;
        JsonObject info = new JsonObject();
        // 16 random bytes as 32 hex characters; this is the key in mUsers and the id the app sends
        // back as openId.
        info.addProperty("openId", randomHex(32));
        info.addProperty("userId", userId);
        info.addProperty("msNumber", String.valueOf(100000 + userId));
        info.addProperty("nickName", "麻友" + (100000 + userId));
        info.addProperty("app", "msjz");
        info.addProperty("sex", 0);
        info.addProperty("sign", "");
        info.addProperty("header", "");
        // Every member the code reads later is set here, so str() on a user's info finds a value
        // instead of falling back to "".
        info.addProperty("phoneNum", "");
        info.addProperty("nBPhone", 0);
        info.addProperty("qqId", "");
        info.addProperty("weiXinId", "");
        info.addProperty("sinaId", "");
        info.addProperty("qq", "");
        info.addProperty("weixin", "");
        info.addProperty("weibo", "");
        User user = new User(info);
        mUsers.put(str(info, "openId"), user);
        return user;
    }

    private User userWith(String key, String value) {
        for (User user : mUsers.values()) {
            // Linear scan in creation order that returns the first user whose member equals the
            // value.
            if (str(user.info, key).equals(value)) {
                return user;
            }
        }
        return null;
    }

    private User userByPhone(String phone) {
        User user = userWith("phoneNum", phone);
        if (user == null) {
            user = newUser();
            // The phone is set after newUser, which starts every user with an empty phoneNum.
            user.info.addProperty("phoneNum", phone);
        }
        return user;
    }

    /** The answer to every login: OBJ(ModelUserInfo) plus the top-level "phoneNumber". */
    private static JsonObject loggedIn(User user) {
        // The answer looks like {"status":"SUCCESS","value":OBJ(info),"phoneNumber":phone}, where
        // phoneNumber is "" for a user without a phone.
        JsonObject json = ok(obj(user.info));
        json.addProperty("phoneNumber", str(user.info, "phoneNum"));
        return json;
    }

    private static void checkPhone(String phone) {
        // Exactly eleven digits; null, spaces or a leading "+" are refused.
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Failed("请输入正确的11位手机号");
        }
    }

    private JsonObject sendCode(JsonObject json) {
        String phone = str(json, "phone");
        checkPhone(phone);
        // Always six digits, zero-padded: a draw of 4217 gives "004217".
        String code = String.format("%06d", mRandom.nextInt(1000000));
        // Overwrites any earlier code for this phone, so only the newest one is accepted.
        mSmsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private void useCode(JsonObject json) {
        String phone = str(json, "phone");
        // With no stored code, get returns null and the comparison fails. A missing "code" reads
        // as "", which never equals a six-digit code.
        if (!str(json, "code").equals(mSmsCodes.get(phone))) {
            throw new Failed("验证码错误，请重新输入");
        }
        // Removed only after a match, so a wrong guess leaves the code usable.
        mSmsCodes.remove(phone);
    }

    private String usePhoneToken(JsonObject json, String message) {
        // The token is removed as soon as it is looked up, so each token works once.
        String phone = mPhoneTokens.remove(str(json, "token"));
        if (phone == null) {
            throw new Failed(message);
        }
        return phone;
    }

    /** Binds the phone to this user, taking it from any other account. */
    private void bindPhone(User user, String phone) {
        // Clears the phone on every account that has it, this user included, before setting it
        // again. Afterwards exactly one account holds this phone.
        for (User other : mUsers.values()) {
            if (str(other.info, "phoneNum").equals(phone)) {
                other.info.addProperty("phoneNum", "");
            }
        }
        user.info.addProperty("phoneNum", phone);
    }

    private Object loginByPhoneCode(Request r) throws Exception {
        JsonObject json = r.crypt();
        // useCode throws before any user is looked up or created, so a wrong code leaves no new
        // account.
        useCode(json);
        return loggedIn(userByPhone(str(json, "phone")));
    }

    private Object loginByPhoneToken(Request r) throws Exception {
        return loggedIn(userByPhone(usePhoneToken(r.crypt(), "本机号码登录失败，请用验证码登录")));
    }

    private Object login(Request r) {
        // r.form falls back to the query, so openId may come in either place.
        User user = mUsers.get(r.form("openId"));
        if (user == null) {
            throw new Failed("登录已失效，请重新登录");
        }
        return loggedIn(user);
    }

    /** WeChat passes weiXinId, QQ qqId: the user is found by that id or made with it. */
    private Object thirdLogin(Request r) throws Exception {
        JsonObject json = r.crypt();
        // weiXinId wins when it is non-empty, then qqId, else sinaId: a body of {"qqId":"abc"}
        // picks "qqId".
        String key = !str(json, "weiXinId").isEmpty() ? "weiXinId" : !str(json, "qqId").isEmpty() ? "qqId" : "sinaId";
        String id = str(json, key);
        if (id.isEmpty()) {
            throw new Failed("登录失败，请重试");
        }
        // An existing account keeps its nickname, sex and header; only the first login copies them
        // from the body.
        User user = userWith(key, id);
        if (user == null) {
            user = newUser();
            user.info.addProperty(key, id);
            if (!str(json, "nickName").isEmpty()) {
                user.info.addProperty("nickName", str(json, "nickName"));
            }
            // 1 only for the exact text "女"; any other value, including a missing one, gives 0.
            user.info.addProperty("sex", "女".equals(str(json, "sex")) ? 1 : 0);
            user.info.addProperty("header", str(json, "header"));
        }
        return loggedIn(user);
    }

    private Object updateUserInfo(Request r) throws Exception {
        JsonObject json = r.crypt();
        User user = user(str(json, "openId"));
        // Only these members can change, and a member sent as JSON null is skipped. Values keep
        // the JSON type they arrived with, so a "sex" sent as a string is stored as a string.
        for (String key : new String[] {"nickName", "sex", "sign", "qq", "weixin", "weibo"}) {
            if (json.has(key) && !json.get(key).isJsonNull()) {
                user.info.add(key, json.get(key));
            }
        }
        return ok("资料已更新");
    }

    private Object updateUserHead(Request r) {
        // Both openId and imageUrl are read from the query, not the body.
        user(r.query("openId")).info.addProperty("header", r.query("imageUrl"));
        return ok("头像已更新");
    }

    private Object applyCancelAccount(Request r) throws Exception {
        // userCrypt has already checked the user and app; the second lookup only fetches the
        // object.
        user(str(userCrypt(r), "openId")).cancelApplied = true;
        return ok("注销申请已提交，账号将在15天内注销");
    }

    private Object bindPhoneViaCode(Request r) throws Exception {
        JsonObject json = userCrypt(r);
        // Order matters: the user and app are checked first, then the code is used up, and only
        // then is the phone moved.
        useCode(json);
        bindPhone(user(str(json, "openId")), str(json, "phone"));
        return ok("手机号绑定成功");
    }

    private Object bindPhoneViaToken(Request r) throws Exception {
        JsonObject json = userCrypt(r);
        // The token is consumed even if the bind that follows were to fail.
        bindPhone(user(str(json, "openId")), usePhoneToken(json, "本机号码校验失败，请用验证码绑定"));
        return ok("手机号绑定成功");
    }

    // ---- sign-in services (plain JSON, no envelope)

    /** The one-tap stand-in's token for a phone number. */
    private Object gatewayToken(Request r) {
        // The token it returns maps back to this phone, and loginByPhoneToken or bindPhoneViaToken
        // consume it.
        String phone = r.query("phone");
        checkPhone(phone);
        String token = randomHex(32);
        mPhoneTokens.put(token, phone);
        JsonObject json = new JsonObject();
        json.addProperty("token", token);
        return json;
    }

    /** The same code is the same WeChat user: openid and unionid are derived from it. */
    private Object weiXinToken(Request r) throws Exception {
        // The code is not used up: the same code can be exchanged again and yields the same openid
        // and unionid, but a new access_token.
        String code = r.query("code");
        if (code == null || code.isEmpty()) {
            return weiXinError(40029, "invalid code");
        }
        String token = randomHex(32);
        mWeiXinTokens.put(token, code);
        JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("expires_in", 7200);
        json.addProperty("refresh_token", randomHex(32));
        json.addProperty("openid", weiXinId("o", code));
        json.addProperty("scope", "snsapi_userinfo");
        json.addProperty("unionid", weiXinId("u", code));
        return json;
    }

    private Object weiXinUserInfo(Request r) throws Exception {
        String code = mWeiXinTokens.get(r.query("access_token"));
        // Both checks must pass: the token is one this server issued, and the openid is the one
        // derived from that token's code.
        if (code == null || !weiXinId("o", code).equals(r.query("openid"))) {
            return weiXinError(40001, "invalid credential");
        }
        String openId = weiXinId("o", code);
        JsonObject json = new JsonObject();
        json.addProperty("openid", openId);
        // Example: an openid ending in "3f9a" gives the nickname "微信用户3f9a".
        json.addProperty("nickname", "微信用户" + openId.substring(openId.length() - 4));
        json.addProperty("sex", 1);
        json.addProperty("province", "");
        json.addProperty("city", "");
        json.addProperty("country", "");
        json.addProperty("headimgurl", "");
        json.addProperty("unionid", weiXinId("u", code));
        return json;
    }

    private static String weiXinId(String prefix, String code) throws Exception {
        // The MD5 of the prefix plus the code, as 32 hex characters, cut to 27 and prefixed, so
        // each id is 28 characters and depends only on the code.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((prefix + code).getBytes(UTF_8));
        return prefix + HexFormat.of().formatHex(md5).substring(0, 27);
    }

    /**
     * WeChat-style error body, still sent with HTTP status 200.
     */
    private static JsonObject weiXinError(int code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("errcode", code);
        json.addProperty("errmsg", message);
        return json;
    }

    // ---- records, clubs, rooms, friends, summaries, wishes

    private Object addRecord(Request r) {
        User user = user(r.form("openId"));
        // The record arrives as Base64 JSON in the "record" form field. Text that is not a JSON
        // object fails as a generic error.
        JsonObject record = JsonParser.parseString(r.base64("record")).getAsJsonObject();
        long money;
        try {
            // money is text and is rounded half up: "12.5" gives 13. A missing money reads as ""
            // and, like "abc", is refused.
            money = Math.round(Double.parseDouble(str(record, "money").trim()));
        } catch (NumberFormatException e) {
            throw new Failed("金额格式不正确");
        }
        // Example: win -1 and money "20" give win_money -20.
        record.addProperty("win_money", num(record, "win") * (int) money);
        // An id of 0, or one this user does not have, means a new record; the server then assigns
        // its own id in place of the sent one.
        int id = num(record, "id");
        JsonObject old = find(user.records, id);
        if (old == null) {
            id = mNextId++;
            record.addProperty("id", id);
            user.records.add(record);
        } else {
            // An update replaces the whole stored object but keeps its place in the list.
            user.records.set(user.records.indexOf(old), record);
        }
        // the record's own summary is also listed among the summaries, linked to it
        if (!str(record, "summary").isEmpty()) {
            JsonObject summary = null;
            // No break, so if several summaries point at this record, the last one in the list is
            // updated.
            for (JsonObject s : user.summaries) {
                if (num(s, "play_record_id") == id) {
                    summary = s;
                }
            }
            if (summary == null) {
                summary = newItem(user.summaries);
                summary.addProperty("play_record_id", id);
            }
            summary.addProperty("summary", str(record, "summary"));
            summary.addProperty("update_time", LocalDateTime.now().format(TIME));
        }
        // Answers the record as stored, including its final id and win_money.
        return ok(obj(record));
    }

    /** Records whose start_time day lies in [startTime, endTime], newest first, and a summary line. */
    private Object getPlayRecordList(Request r) {
        User user = user(r.form("openId"));
        String start = r.form("startTime");
        String end = r.form("endTime");
        List<JsonObject> list = new ArrayList<>();
        int won = 0;
        int lost = 0;
        int total = 0;
        for (JsonObject record : user.records) {
            String day = str(record, "start_time");
            // Keeps the first 10 characters, the yyyy-MM-dd day when start_time has that shape,
            // and compares days as text.
            day = day.length() > 10 ? day.substring(0, 10) : day;
            // A missing bound, or the literal text "null", leaves that side open. Both bounds are
            // inclusive.
            if ((start == null || start.equals("null") || day.compareTo(start) >= 0)
                    && (end == null || end.equals("null") || day.compareTo(end) <= 0)) {
                list.add(record);
                // win above 0 counts as won and below 0 as lost; 0 counts in neither but still in
                // the total.
                won += num(record, "win") > 0 ? 1 : 0;
                lost += num(record, "win") < 0 ? 1 : 0;
                total += num(record, "win_money");
            }
        }
        // reversed applies to the whole comparator, so the latest start_time comes first, and
        // among equal times the higher id comes first.
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "start_time"))
                .thenComparing(o -> num(o, "id")).reversed());
        JsonObject json = ok(obj(list));
        // %+d always shows a sign: a total of 35 gives "+35", and 0 gives "+0".
        String summary = String.format("共%d局 赢%d局 输%d局 合计%+d", list.size(), won, lost, total);
        // The summary line is also OBJ-encoded, as a JSON string.
        json.addProperty("summary", obj(summary));
        return json;
    }

    private Object addClub(Request r) {
        JsonObject club = newItem(user(r.form("openId")).clubs);
        club.addProperty("name", r.base64("name"));
        // Answers the new id as a string, not OBJ-encoded.
        return ok(String.valueOf(num(club, "id")));
    }

    private Object getUserClubRoomList(Request r) {
        // A missing or non-numeric clubId parses to 0, which no room has, so the list comes back
        // empty.
        int clubId = parse(r.form("clubId"));
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonObject room : user(r.form("openId")).rooms) {
            if (num(room, "club_id") == clubId) {
                rooms.add(room);
            }
        }
        return ok(obj(rooms));
    }

    private Object addClubRoom(Request r) {
        User user = user(r.form("openId"));
        // The club must be one of this user's; the room then stores the club's id as club_id.
        JsonObject club = owned(user.clubs, r.form("clubId"), "俱乐部不存在，请先选择俱乐部");
        JsonObject room = newItem(user.rooms);
        room.addProperty("club_id", num(club, "id"));
        room.addProperty("name", r.base64("name"));
        return ok(String.valueOf(num(room, "id")));
    }

    /** id 0 adds a friend, another id updates that friend. */
    private Object addUserFriend(Request r) {
        User user = user(r.form("openId"));
        // A missing or non-numeric id also parses to 0 and adds a friend.
        JsonObject friend = parse(r.form("id")) == 0 ? newItem(user.friends)
                : owned(user.friends, r.form("id"), "麻友不存在或已删除");
        // All three fields are overwritten; any not sent become "" through base64.
        friend.addProperty("name", r.base64("name"));
        friend.addProperty("note", r.base64("note"));
        friend.addProperty("header_url", r.base64("header_url"));
        return ok(String.valueOf(num(friend, "id")));
    }

    private Object getSummaryList(Request r) {
        // A copy, so sorting does not reorder the stored list. Here page and size come from the
        // query; the wish list reads them from the form.
        List<JsonObject> list = new ArrayList<>(user(r.query("openId")).summaries);
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "update_time"))
                .thenComparing(o -> num(o, "id")).reversed());
        return ok(obj(page(list, parse(r.query("page")), parse(r.query("size")))));
    }

    /** Adds a summary, or updates the user's summary with the given id. */
    private Object addSummary(Request r) {
        User user = user(r.form("openId"));
        JsonObject sent = JsonParser.parseString(r.base64("summary")).getAsJsonObject();
        // id 0 or an unknown id adds a summary, and play_record_id is set only on such new
        // summaries.
        JsonObject summary = find(user.summaries, num(sent, "id"));
        if (summary == null) {
            summary = newItem(user.summaries);
            summary.addProperty("play_record_id", num(sent, "play_record_id"));
        }
        summary.addProperty("summary", str(sent, "summary"));
        summary.addProperty("update_time", LocalDateTime.now().format(TIME));
        return ok(String.valueOf(num(summary, "id")));
    }

    private Object getUserWishList(Request r) {
        List<JsonObject> list = new ArrayList<>(user(r.form("openId")).wishes);
        // Highest id first, which is the order of creation reversed.
        list.sort(Comparator.comparing((JsonObject o) -> num(o, "id")).reversed());
        return ok(obj(page(list, parse(r.form("page")), parse(r.form("size")))));
    }

    private Object addUserWish(Request r) {
        JsonObject wish = newItem(user(r.form("openId")).wishes);
        wish.addProperty("wish", r.base64("wish"));
        // Answers the whole wish, OBJ-encoded, where addClub answers only the id.
        return ok(obj(wish));
    }

    private JsonObject newItem(List<JsonObject> list) {
        JsonObject item = new JsonObject();
        // Takes the next id from the shared counter and adds the item to the list before any
        // fields are set.
        item.addProperty("id", mNextId++);
        list.add(item);
        return item;
    }

    private static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject item : list) {
            // An id of 0 or below matches nothing.
            if (id > 0 && num(item, "id") == id) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject owned(List<JsonObject> list, String id, String missing) {
        // A non-numeric id parses to 0, finds nothing and refuses with the given message.
        JsonObject item = find(list, parse(id));
        if (item == null) {
            throw new Failed(missing);
        }
        return item;
    }

    private static JsonObject delete(List<JsonObject> list, String id, String missing) {
        list.remove(owned(list, id, missing));
        return ok("删除成功");
    }

    private static List<JsonObject> page(List<JsonObject> list, int page, int size) {
        // Pages count from 0. Example: 25 items with size 10 give items 20–24 for page 2 and an
        // empty list for page 3; a size of 0 always gives an empty list.
        int from = Math.min(list.size(), page * size);
        // subList is a view of the list passed in; the callers pass fresh copies.
        return list.subList(from, Math.min(list.size(), from + size));
    }

    // ---- plumbing

    private Object checkAppUpdate(Request r) {
        // versionCode is preferred over version. If both are missing, parse(null) gives 0, so any
        // offer set with setUpdate is sent.
        String client = r.query("versionCode") != null ? r.query("versionCode") : r.query("version");
        if (mUpdate != null && num(mUpdate, "versionCode") > parse(client)) {
            return ok(mUpdate);
        }
        JsonObject none = new JsonObject();
        none.addProperty("hasUpate", false);
        return ok(none);
    }

    private Object addReport(Request r) {
        Map<String, String> report = new LinkedHashMap<>();
        for (String key : new String[] {"content", "images", "imageSize", "deviceId", "openId"}) {
            // Fields that were not sent are stored as "".
            report.put(key, r.form(key) == null ? "" : r.form(key));
        }
        mReports.add(report);
        return ok("反馈已提交，感谢您的支持");
    }

    // ---- Qiniu: upload token and form upload

    /** value = the token; ntToken = the token scrambled so that BusinessUtil.encodeKey(ntToken, 10) gives it. */
    private Object getQiniuToken(Request r) throws Exception {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "msjz-images");
        // Deadline in epoch seconds, one hour from now; qiniuUpload refuses the token after that.
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(UTF_8));
        // "standin:<signature>:<policy>". The URL-safe Base64 parts never contain ':', so
        // splitting on ':' gives exactly three pieces.
        String token = QINIU_ACCESS_KEY + ":" + qiniuSign(encoded) + ":" + encoded;
        JsonObject json = ok(token);
        // The plain token is in "value"; ntToken carries the scrambled form next to it.
        json.addProperty("ntToken", scramble(token));
        return json;
    }

    private String qiniuSign(String encodedPolicy) throws Exception {
        // HMAC-SHA1 over the encoded policy text, not the raw JSON, keyed with this instance's
        // secret.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(mQiniuSecret, "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(UTF_8)));
    }

    /** POST / multipart: token, key, file (and crc32); answers {"key","hash"} as Qiniu does. */
    private Object qiniuUpload(Request r) throws Exception {
        Map<String, byte[]> parts = r.multipart();
        // A missing token part gives an empty array, which fails the three-part check.
        String[] token = parts.containsKey("token") ? new String(parts.get("token"), UTF_8).split(":") : new String[0];
        // The checks short-circuit in this order: three parts, then the signature, then the
        // deadline. So the policy is only parsed once its signature matches.
        if (token.length != 3 || !token[1].equals(qiniuSign(token[2])) || JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(token[2]), UTF_8)).getAsJsonObject()
                .get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return new Reply(401, qiniuError("bad token"));
        }
        byte[] file = parts.get("file");
        if (file == null) {
            // A 400 with Qiniu's {"error":…} body rather than a FAILED envelope.
            return new Reply(400, qiniuError("file is empty"));
        }
        // Qiniu's etag of a file up to 4 MB: URL-safe Base64 of 0x16 followed by its SHA-1
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
        // One marker byte plus the 20-byte SHA-1 makes 21 bytes, which Base64 turns into 28
        // characters with no padding.
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        String hash = Base64.getUrlEncoder().encodeToString(etag);
        // Without a key part, the hash itself becomes the key.
        String key = parts.containsKey("key") ? new String(parts.get("key"), UTF_8) : hash;
        // A later upload under the same key replaces the stored bytes.
        mUploads.put(key, file);
        JsonObject json = new JsonObject();
        json.addProperty("key", key);
        json.addProperty("hash", hash);
        return json;
    }

    private static JsonObject qiniuError(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    // ---- small helpers

    private String randomHex(int length) {
        // length/2 bytes, each printed as two hex digits: randomHex(32) draws 16 bytes and returns
        // 32 characters.
        byte[] bytes = new byte[length / 2];
        mRandom.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    /** A string member, "" when missing or null. */
    private static String str(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // A number member comes back as its text. An object member makes getAsString throw, which
        // handle reports as a generic failure.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An int member, 0 when missing or null. */
    private static int num(JsonObject json, String key) {
        JsonElement e = json.get(key);
        // A string member such as "7" also parses. Text that is not an int, such as "abc", throws
        // NumberFormatException.
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /** An int parameter, 0 when missing or not a number. */
    private static int parse(String value) {
        try {
            // A null value makes trim throw NullPointerException, which the RuntimeException catch
            // also turns into 0, like "abc".
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
