// Stands in for the app's backend server (HttpRequst.API + "psych/..."): test-only, seed data from seed.json, state in memory.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers the app's HTTP API from a JSON seed plus in-memory maps; every request is routed and
 * answered inside one lock on the instance, so the maps and seq need no other guarding.
 */
public class StubServer {
    /**
     * Same image bytes for every path under img/, whatever file name is asked for.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mM4gwMwDC0JAMg9mQGdaa52AAAAAElFTkSuQmCC");
    /**
     * 64 KiB of zero bytes, served for every path under apk/.
     */
    private static final byte[] APK = new byte[64 * 1024];
    /**
     * Keys whose string values absolute() prefixes with base unless they already start with
     * "http"; other keys are only searched for nested objects.
     */
    private static final List<String> URL_KEYS = Arrays.asList("image", "typeNormalImage", "typeBigImage",
            "scaleBigImage", "scaleNormalImage", "bigImage", "normalImage", "htmlUrl", "desc2");
    /**
     * Source for session tokens, SMS codes, order ids from the payment side and sign fields.
     */
    private static final SecureRandom RND = new SecureRandom();

    private final String base;
    private final JSONObject seed;
    /**
     * Keyed by userId and kept in insertion order, so byPhone and wxLogin scan seed users first,
     * then new users in creation order.
     */
    private final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    /**
     * Token to userId; nothing here removes an entry, so a token stays valid as long as the server
     * runs.
     */
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();      // phone -> {myOutId, code}, until used
    private final Map<String, String> lastSms = new HashMap<>();    // phone -> last code sent
    /**
     * Keyed by measureId; filled by newMeasure and read back by topics, submit, result and
     * orderList.
     */
    private final Map<Integer, JSONObject> measures = new HashMap<>();
    /**
     * Insertion order is creation order; orderList reverses it to list newest first.
     */
    private final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
    /**
     * Path to the number of failed replies api() still owes for it; counts down to 0 and stays
     * there.
     */
    private final Map<String, Integer> fails = new HashMap<>();
    private final Map<String, Integer> failCodes = new HashMap<>();  // code of those replies; 0: success with no data
    private final Map<String, String> pages = new HashMap<>();      // "page/..." -> title
    /**
     * One counter for user, measure and order ids, so no two of them share an id; the first one
     * handed out is 101.
     */
    private int seq = 100;

    /**
     * absolute() must run before catalogs(), which cuts base.length() off each htmlUrl: "page/a"
     * becomes base + "page/a", then key "page/a", the same form handle() sees as path.
     */
    private StubServer(String base, JSONObject seed) {
        this.base = base;
        this.seed = seed;
        absolute(seed);
        for (Object u : seed.getJSONArray("users")) {
            JSONObject user = (JSONObject) u;
            users.put(user.getInteger("userId"), user);
        }
        catalogs("cases", "skillCaseId", "catalogName");
        catalogs("periods", "hisId", "hisCatalogName");
    }

    /** Starts a new server on 127.0.0.1 and a free port; returns its base URL, ending in "/". */
    public static String start() {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            StubServer s = new StubServer(base, loadSeed());
            http.createContext("/", s::handle);
            // Daemon worker threads do not keep the JVM alive once the tests end.
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread, so the server's own dispatcher thread is a daemon too
            Thread t = new Thread(http::start);
            t.setDaemon(true);
            t.start();
            // Waits only until start() has returned, so the dispatcher is running before the base
            // URL is handed out.
            t.join();
            return base;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running server's base URL from the "api.base" property; starts one and sets it when unset. */
    public static synchronized String ensureStarted() {
        String b = System.getProperty("api.base");
        if (b == null) {
            b = start();
            System.setProperty("api.base", b);
        }
        return b;
    }

    /**
     * Prints the base URL, then joins its own thread forever; the server's threads are daemons and
     * alone would let the JVM exit.
     */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start());
        Thread.currentThread().join();
    }

    /**
     * Looks for the seed on the classpath first, then at the file named by stub.seed, or at the
     * relative default path. OrderedField keeps the seed's key order, so replies list fields as
     * the seed does.
     */
    private static JSONObject loadSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get(System.getProperty("stub.seed", "stubs/server/stubserver/seed.json")));
        }
        try (InputStream i = in) {
            return JSON.parseObject(new String(i.readAllBytes(), UTF_8), Feature.OrderedField);
        }
    }

    /**
     * Recursive walk that rewrites matching string values in place through Entry.setValue:
     * "image": "img/a.png" becomes base + "img/a.png". Strings and numbers under other keys match
     * neither branch and are left alone.
     */
    private void absolute(Object o) {
        if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                if (e.getValue() instanceof String && URL_KEYS.contains(e.getKey()) && !((String) e.getValue()).startsWith("http")) {
                    e.setValue(base + e.getValue());
                } else {
                    absolute(e.getValue());
                }
            }
        } else if (o instanceof JSONArray) {
            for (Object x : (JSONArray) o) absolute(x);
        }
    }

    /**
     * Copies the parent's id into each of its catalogs, so catalog lists served by the getAll
     * calls carry it. Each catalog's htmlUrl title is recorded for handle()'s page/ branch; this
     * expects htmlUrl to begin with base.
     */
    private void catalogs(String list, String idKey, String nameKey) {
        for (Object p : seed.getJSONArray(list)) {
            for (Object c : ((JSONObject) p).getJSONArray("catalogs")) {
                JSONObject cat = (JSONObject) c;
                cat.put(idKey, ((JSONObject) p).get(idKey));
                pages.put(cat.getString("htmlUrl").substring(base.length()), cat.getString(nameKey));
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        // Drops the leading "/" so that paths match the keys used by pages, fails and api().
        String path = ex.getRequestURI().getPath().substring(1);
        String type = "application/json;charset=utf-8";
        int status = 200;
        byte[] out;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            // The body is parsed after the query, so a body field replaces a query field of the
            // same name.
            if ("POST".equals(ex.getRequestMethod())) parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
            synchronized (this) {
                Object r;
                if (path.startsWith("img/")) {
                    type = "image/png";
                    r = PNG;
                } else if (path.startsWith("apk/")) {
                    type = "application/vnd.android.package-archive";
                    r = APK;
                } else if (path.startsWith("page/")) {
                    type = "text/html;charset=utf-8";
                    String t = pages.get(path);
                    r = t == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><h1>"
                            + t + "</h1><p>" + t + "：正文。</p></body></html>";
                } else if (path.startsWith("stub/")) {
                    type = "text/plain;charset=utf-8";
                    r = control(path.substring(5), p);
                } else {
                    r = api(path, p);
                }
                // Any branch that returns null, such as an unknown path, id or control name,
                // becomes a 404 with "not found".
                if (r == null) {
                    status = 404;
                    r = "not found";
                }
                // Byte arrays go out as they are, JSONObjects are serialized, and anything else
                // must be a String.
                out = r instanceof byte[] ? (byte[]) r : (r instanceof JSONObject ? ((JSONObject) r).toJSONString() : (String) r).getBytes(UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = reply(1, "服务器错误: " + e, "").toJSONString().getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpServer there is no body; a length of 0 would mean chunked. An empty reply,
        // such as stub/sms for a phone with no code, takes this path.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Splits on "&" and then on the first "="; a pair without "=" maps its key to "", and a
     * repeated key keeps its last value. URLDecoder also turns "+" into a space.
     */
    private static void parse(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
            p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    // ---- test control: stands in for the SMS gateway's log, the billing host's payment notice and faults
    private String control(String name, Map<String, String> p) {
        switch (name) {
            case "sms":
                // Gives the last code sent even after register has used it, and "" for a phone
                // that never got one.
                return lastSms.getOrDefault(p.get("phoneNumber"), "");
            case "pay":
                // An unknown orderId returns null, which handle() turns into a 404. A known order
                // is marked paid and gets a measure if it has none.
                JSONObject o = orders.get(toInt(p.get("orderId")));
                if (o == null) return null;
                o.put("payStatus", "PayDone");
                measureOf(o);
                return "ok";
            case "fail":
                // The path may be given with or without its leading "/". times and code both
                // default to 1: path=/psych/X&times=2 makes the next two api() calls for psych/X
                // return code 1.
                String failing = p.getOrDefault("path", "").replaceFirst("^/", "");
                fails.put(failing, toInt(p.getOrDefault("times", "1")));
                failCodes.put(failing, toInt(p.getOrDefault("code", "1")));
                return "ok";
            case "version":
                // Changes the seed object in place, so every later checkAndroidVersion call sees
                // the new values.
                JSONObject v = seed.getJSONObject("latestVersion");
                if (p.containsKey("versionName")) v.put("confName", p.get("versionName"));
                if (p.containsKey("force")) v.put("desc1", p.get("force"));
                return "ok";
            default:
                return null;
        }
    }

    // ---- the app's API
    private JSONObject api(String path, Map<String, String> p) {
        // Injected failures come before the session check, so they fire even for a request with a
        // stale token.
        Integer left = fails.get(path);
        if (left != null && left > 0) {
            fails.put(path, left - 1);
            return reply(failCodes.get(path), "服务器繁忙，稍后再试", "");
        }
        // A missing or empty sessionId leaves uid null, which most calls accept; a token not in
        // sessions gets code 6.
        String sid = p.get("sessionId");
        Integer uid = null;
        if (sid != null && !sid.isEmpty()) {
            uid = sessions.get(sid);
            if (uid == null) return reply(6, "请重新登录", "");
        }
        switch (path) {
            case "psych/CompoundController/getHotInfo":
                return ok(seed.getJSONArray("banners"));
            case "psych/ScaleTypeController/getAll":
                return ok(seed.getJSONArray("scaleTypes"));
            case "psych/ScaleController/getAll":
                return ok(scales(null, p.get("status")));
            case "psych/ScaleController/selectByType":
                return ok(scales(p.get("typeId"), p.get("status")));
            case "psych/ScaleController/find":
                return found(find("scales", "scaleId", p.get("scaleId")));
            case "psych/SkillCaseController/getAll":
                return ok(views(seed.getJSONArray("cases")));
            case "psych/SkillCaseController/find":
                return found(find("cases", "skillCaseId", p.get("skillCaseId")));
            case "psych/SkillCaseController/isPayDone":
                // An explicit userId parameter wins over the session's user; "1" or "0" comes back
                // as a string.
                return ok(paid("调适", p.get("skillCaseId"), p.getOrDefault("userId", "" + uid)) ? "1" : "0");
            case "psych/CatalogController/getAll":
                return catalogsOf(find("cases", "skillCaseId", p.get("skillCaseId")));
            case "psych/HistoryController/getAll":
                return ok(views(seed.getJSONArray("periods")));
            case "psych/HistoryController/find":
                return found(find("periods", "hisId", p.get("hisId")));
            case "psych/HistoryController/isPayDone":
                return ok(paid("心阶段", p.get("hisId"), p.getOrDefault("userId", "" + uid)) ? "1" : "0");
            case "psych/HisCatalogController/getAll":
                return catalogsOf(find("periods", "hisId", p.get("hisId")));
            case "psych/SmsController/sendSms":
                return sendSms(p.get("phoneNumber"));
            case "psych/SmsController/checkVCodeAndRegister":
                return register(p);
            case "psych/UserInfoController/loginJsp":
                return login(p.get("desc1"), p.get("password"));
            case "psych/UserInfoController/weixinRegisterCallback":
                return wxLogin(p.get("code"));
            case "psych/UserInfoController/findBySessionId":
                if (uid == null) return reply(6, "请重新登录", "");
                JSONObject u = users.get(uid);
                return ok(obj("userId", uid, "userName", u.get("userName"), "desc1", u.get("desc1")));
            case "psych/MeasureScoresController/initFreeMeasure":
                return freeMeasure(p, uid);
            case "psych/MeasureScoresController/getAll":
                // toInt gives -1 for a missing or bad id, which matches no measure, so topics
                // replies with code 1.
                return topics(measures.get(toInt(p.get("measureId"))));
            case "psych/MeasureScoresController/updateBatch":
                return submit(p.get("jsonStr"));
            case "psych/MeasureTestGroupController/getResult":
                return result(measures.get(toInt(p.get("measureId"))));
            case "psych/WeixinPayController/createPreOrder":
                return preOrder(p, uid);
            case "psych/MeasureController/getByPayStatusOrder":
                JSONObject o = orders.get(toInt(p.get("orderId")));
                if (o == null) return reply(1, "订单不存在", "");
                // data is "" until /stub/pay or freeMeasure has given the order a measureId.
                return ok(o.get("measureId") == null ? "" : obj("measureId", o.get("measureId")));
            case "psych/OrdersController/getOrderDetailByUser":
                return orderList(p.getOrDefault("userId", "" + uid));
            case "psych/ProjConfigsController/checkAndroidVersion":
                // isLatest is "Y", along with the seed's version object, only when confName is
                // newer than the app's versionName; otherwise it is "N".
                JSONObject v = seed.getJSONObject("latestVersion");
                return ok(newer(v.getString("confName"), p.get("versionName"))
                        ? obj("isLatest", "Y", "latestVersion", v) : obj("isLatest", "N"));
            default:
                return null;
        }
    }

    /**
     * Every API reply uses this envelope. Code 0 is success, 6 asks the app to log in again, and
     * other failures here use 1 or an injected code.
     */
    private static JSONObject reply(int code, String message, Object data) {
        return obj("code", code, "message", message, "data", data);
    }

    private static JSONObject ok(Object data) {
        return reply(0, "成功", data);
    }

    private static JSONObject found(JSONObject o) {
        return o == null ? reply(1, "数据不存在", "") : ok(view(o));
    }

    /**
     * kv must alternate String keys and their values; the true argument keeps the keys in
     * insertion order.
     */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Parses as a double, so "3.0" and "3.9" both give 3; null or text that is not a number gives
     * -1.
     */
    private static int toInt(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The object without its nested seed-only parts (questions, scoring, catalogs). */
    private static JSONObject view(JSONObject o) {
        // Copies into a new map first, so removing keys leaves the seed object whole.
        JSONObject v = new JSONObject(new LinkedHashMap<>(o));
        v.keySet().removeAll(Arrays.asList("questions", "groups", "assess", "catalogs"));
        return v;
    }

    private static JSONArray views(JSONArray list) {
        JSONArray a = new JSONArray();
        for (Object o : list) a.add(view((JSONObject) o));
        return a;
    }

    /**
     * Compares ids as strings, so a numeric id in the seed matches the string parameter; a null id
     * matches nothing. Returns the first match.
     */
    private JSONObject find(String list, String idKey, String id) {
        for (Object o : seed.getJSONArray(list)) {
            if (String.valueOf(((JSONObject) o).get(idKey)).equals(id)) return (JSONObject) o;
        }
        return null;
    }

    /**
     * A null typeId accepts any type; a null or empty status accepts any status.
     */
    private JSONArray scales(String typeId, String status) {
        JSONArray a = new JSONArray();
        for (Object o : seed.getJSONArray("scales")) {
            JSONObject s = (JSONObject) o;
            if ((typeId == null || typeId.equals(s.getString("typeId")))
                    && (status == null || status.isEmpty() || status.equals(s.getString("status")))) a.add(view(s));
        }
        return a;
    }

    private static JSONObject catalogsOf(JSONObject parent) {
        return parent == null ? reply(1, "数据不存在", "") : ok(parent.getJSONArray("catalogs"));
    }

    /**
     * True if any paid order matches goods type, goods id and user, all compared as strings.
     */
    private boolean paid(String goodsType, String goodsId, String userId) {
        for (JSONObject o : orders.values()) {
            if (goodsType.equals(o.get("goodsType")) && String.valueOf(o.get("goodsId")).equals(goodsId)
                    && String.valueOf(o.get("userId")).equals(userId) && "PayDone".equals(o.get("payStatus"))) return true;
        }
        return false;
    }

    private static String token() {
        // Two random longs in hex without zero padding, so a token is at most 32 characters.
        return Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
    }

    // ---- users
    private JSONObject byPhone(String phone) {
        // Users keep their phone number in desc1; a null phone matches no one.
        for (JSONObject u : users.values()) if (phone != null && phone.equals(u.getString("desc1"))) return u;
        return null;
    }

    private String session(int userId) {
        String sid = token();
        sessions.put(sid, userId);
        return sid;
    }

    /**
     * The code is six digits with leading zeros, so 42 gives "000042". A new send for the same
     * phone replaces the pair still waiting, so only the latest code works.
     */
    private JSONObject sendSms(String phone) {
        if (phone == null || phone.isEmpty()) return reply(1, "手机号不能为空", "");
        String code = String.format("%06d", RND.nextInt(1000000));
        String outId = token();
        sms.put(phone, new String[]{outId, code});
        lastSms.put(phone, code);
        System.out.println("[sms] " + phone + " " + code);
        return ok(obj("myOutId", outId));
    }

    /**
     * Both myOutId and the code must match the pair waiting for this phone. The pair is removed on
     * success, so it cannot be used twice. A known phone only gets its password replaced.
     */
    private JSONObject register(Map<String, String> p) {
        String phone = p.get("phoneNumber");
        String[] s = sms.get(phone);
        if (s == null || !s[0].equals(p.get("myOutId")) || !s[1].equals(p.get("verificationCode"))) {
            return reply(1, "验证码错误", "");
        }
        sms.remove(phone);
        JSONObject u = byPhone(phone);
        if (u == null) {
            u = obj("userId", ++seq, "desc1", phone);
            users.put(seq, u);
        }
        u.put("password", p.get("passwd"));
        return ok("");
    }

    /**
     * Success returns the new session token itself as data.
     */
    private JSONObject login(String phone, String password) {
        JSONObject u = byPhone(phone);
        if (u == null || password == null || !password.equals(u.getString("password"))) return reply(1, "账号或密码错误", "");
        return ok(session(u.getIntValue("userId")));
    }

    /**
     * Matches on the stored wxCode, and the last match wins because the loop does not stop. An
     * unknown code creates a user, so sending the same code again logs into that user.
     */
    private JSONObject wxLogin(String code) {
        if (code == null || code.isEmpty()) return reply(1, "授权码无效", "");
        JSONObject u = null;
        for (JSONObject x : users.values()) if (code.equals(x.getString("wxCode"))) u = x;
        if (u == null) {
            u = obj("userId", ++seq, "userName", "微信用户" + code, "wxCode", code);
            users.put(seq, u);
        }
        return ok(obj("sessionValidity", session(u.getIntValue("userId"))));
    }

    // ---- measures
    private JSONObject newMeasure(int scaleId, Object userId, String sex, String age, String targetPerson) {
        JSONObject m = obj("measureId", ++seq, "scaleId", scaleId, "userId", userId, "sex", sex, "age", age,
                "targetPerson", targetPerson == null || targetPerson.isEmpty() ? null : targetPerson,
                "startTime", System.currentTimeMillis(), "answers", new JSONObject());
        measures.put(seq, m);
        return m;
    }

    /**
     * Does nothing when the order already has a measure, so a second /stub/pay creates no second
     * measure. Goods that are not scales get scaleId 0.
     */
    private void measureOf(JSONObject order) {
        if (order.get("measureId") != null) return;
        int scaleId = "量表".equals(order.get("goodsType")) ? order.getIntValue("goodsId") : 0;
        JSONObject m = newMeasure(scaleId, order.get("userId"), order.getString("sex"), order.getString("age"), order.getString("targetPerson"));
        order.put("measureId", m.get("measureId"));
    }

    /**
     * Free means isFree is "Y" or the price is 0. A userId parameter, parsed with toInt, wins over
     * the session's user. The measure comes with a zero-money order that is already marked paid.
     */
    private JSONObject freeMeasure(Map<String, String> p, Integer uid) {
        JSONObject s = find("scales", "scaleId", p.get("scaleId"));
        if (s == null) return reply(1, "量表不存在", "");
        if (!"Y".equals(s.getString("isFree")) && s.getDoubleValue("scalePrice") != 0) return reply(1, "该量表需付费", "");
        Object userId = p.containsKey("userId") ? (Object) toInt(p.get("userId")) : uid;
        JSONObject m = newMeasure(s.getIntValue("scaleId"), userId, p.get("sex"), p.get("age"), p.get("targetPerson"));
        JSONObject o = newOrder(userId, "量表", s.getIntValue("scaleId"), s.getString("scaleName"), 0, p);
        o.put("payStatus", "PayDone");
        o.put("measureId", m.get("measureId"));
        return ok(obj("measureId", m.get("measureId")));
    }

    private JSONObject topics(JSONObject m) {
        if (m == null) return reply(1, "测量不存在", "");
        JSONObject s = find("scales", "scaleId", m.getString("scaleId"));
        JSONArray a = new JSONArray();
        JSONArray qs = s == null ? new JSONArray() : s.getJSONArray("questions");
        for (int i = 0; i < qs.size(); i++) {
            JSONObject q = qs.getJSONObject(i);
            // resultId is measureId * 100 + position + 1; measure 101's third question gets 10103.
            // submit and result decode it the same way, so ids stay distinct only while a scale
            // has at most 99 questions.
            a.add(obj("resultId", m.getIntValue("measureId") * 100 + i + 1, "measureId", m.get("measureId"),
                    "scaleAnalytes", obj("analyteId", q.get("analyteId"), "analyteName", q.get("analyteName"), "analyteDesc", q.get("analyteDesc")),
                    "scaleTopics", q.get("options")));
        }
        return ok(a);
    }

    /**
     * Each answer finds its measure by resultId / 100 and is stored under its resultId. endTime,
     * which result and orderList treat as finished, is set only after every entry has found its
     * measure. An unknown measure returns code 1 first, but answers stored before it stay.
     */
    private JSONObject submit(String jsonStr) {
        JSONArray a = jsonStr == null ? null : JSON.parseObject(jsonStr).getJSONArray("measureScores");
        if (a == null || a.isEmpty()) return reply(1, "没有答案", "");
        List<JSONObject> done = new ArrayList<>();
        for (Object x : a) {
            JSONObject r = (JSONObject) x;
            JSONObject m = measures.get(r.getIntValue("resultId") / 100);
            if (m == null) return reply(1, "测量不存在", "");
            m.getJSONObject("answers").put(r.getString("resultId"), obj("topicId", r.get("topicId"), "originalScore", toInt(r.getString("originalScore"))));
            done.add(m);
        }
        for (JSONObject m : done) m.put("endTime", System.currentTimeMillis());
        return ok("");
    }

    /**
     * Each group scores the sum of the answered questions that share its groupId. stage lists
     * every range as "min--max", joined by commas, such as "0--10,11--20". The total over all
     * groups picks the scale-level assess.
     */
    private JSONObject result(JSONObject m) {
        if (m == null) return reply(1, "测量不存在", "");
        if (m.get("endTime") == null) return reply(1, "测量尚未完成", "");
        JSONObject s = find("scales", "scaleId", m.getString("scaleId"));
        if (s == null) return reply(1, "量表不存在", "");
        int mid = m.getIntValue("measureId");
        JSONArray qs = s.getJSONArray("questions");
        JSONArray rows = new JSONArray();
        int total = 0;
        JSONArray groups = s.getJSONArray("groups");
        for (int g = 0; g < groups.size(); g++) {
            JSONObject gr = groups.getJSONObject(g);
            int score = 0;
            for (int i = 0; i < qs.size(); i++) {
                JSONObject ans = m.getJSONObject("answers").getJSONObject(String.valueOf(mid * 100 + i + 1));
                if (ans != null && gr.get("groupId").equals(qs.getJSONObject(i).get("groupId"))) score += ans.getIntValue("originalScore");
            }
            total += score;
            JSONObject st = stage(gr.getJSONArray("stages"), score);
            StringBuilder stage = new StringBuilder();
            for (Object x : gr.getJSONArray("stages")) {
                JSONObject r = (JSONObject) x;
                stage.append(stage.length() == 0 ? "" : ",").append(r.get("min")).append("--").append(r.get("max"));
            }
            rows.add(obj("mtgId", mid * 100 + g + 1, "measureId", mid, "scaleId", s.get("scaleId"), "groupId", gr.get("groupId"),
                    "groupName", gr.get("groupName"), "score", score, "stage", stage.toString(), "assess", st.get("assess"),
                    "remark", st.get("remark"), "lowSync", gr.get("lowSync"), "highSync", gr.get("highSync"),
                    "groupassessId", gr.get("groupId"), "groupassessName", gr.get("groupassessName"), "sorter", g + 1));
        }
        JSONObject sa = s.getJSONObject("assess");
        JSONObject st = stage(sa.getJSONArray("stages"), total);
        return ok(obj("measure", obj("measureId", mid, "scaleId", s.get("scaleId"), "targetPerson", m.get("targetPerson"),
                        "sex", m.get("sex"), "age", m.get("age"), "startTime", m.get("startTime"), "endTime", m.get("endTime")),
                "mtgList", rows,
                "sa", obj("scaleAssessName", sa.get("scaleAssessName"), "score", total, "assess", st.get("assess"), "remark", st.get("remark"))));
    }

    /**
     * Returns the first stage whose inclusive min..max holds the score, or the last stage when
     * none does. With stages 0..10 and 11..20, a score of 25 gets the second one.
     */
    private static JSONObject stage(JSONArray stages, int score) {
        for (Object x : stages) {
            JSONObject r = (JSONObject) x;
            if (r.getIntValue("min") <= score && score <= r.getIntValue("max")) return r;
        }
        return stages.getJSONObject(stages.size() - 1);
    }

    // ---- orders (billing stand-in: orders stay unpaid until a test calls /stub/pay)
    private JSONObject newOrder(Object userId, String goodsType, int goodsId, String goodsName, double money, Map<String, String> p) {
        // thirdOrderNo is "4200" followed by 1000000000 + seq; seq 105 gives "42001000000105".
        // Orders start as NotPay.
        JSONObject o = obj("orderId", ++seq, "userId", userId, "goodsType", goodsType, "goodsId", goodsId, "goodsName", goodsName,
                "orderMoney", money, "payStatus", "NotPay", "thirdOrderNo", "4200" + (1000000000L + seq),
                "createDate", System.currentTimeMillis(), "sex", p.get("sex"), "age", p.get("age"), "targetPerson", p.get("targetPerson"));
        orders.put(seq, o);
        return o;
    }

    /**
     * A session is required. goodsType picks the seed list, id key, name key and price key; any
     * other type, or an unknown id, gives code 1. The prePay fields are random tokens, and the
     * order waits for /stub/pay.
     */
    private JSONObject preOrder(Map<String, String> p, Integer uid) {
        if (uid == null) return reply(6, "请重新登录", "");
        String type = p.get("goodsType");
        String[] k = "量表".equals(type) ? new String[]{"scales", "scaleId", "scaleName", "scalePrice"}
                : "调适".equals(type) ? new String[]{"cases", "skillCaseId", "skillCaseName", "price"}
                : "心阶段".equals(type) ? new String[]{"periods", "hisId", "hisName", "price"} : null;
        JSONObject g = k == null ? null : find(k[0], k[1], p.get("goodsId"));
        if (g == null) return reply(1, "商品不存在", "");
        JSONObject o = newOrder(uid, type, g.getIntValue(k[1]), g.getString(k[2]), g.getDoubleValue(k[3]), p);
        JSONObject prePay = obj("partnerid", "stub-partner", "prepayid", "wx" + token(), "package", "Sign=WXPay",
                "noncestr", token(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", token().toUpperCase());
        return ok(obj("order", o, "prePay", prePay));
    }

    private JSONObject orderList(String userId) {
        JSONArray a = new JSONArray();
        List<JSONObject> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        for (JSONObject o : list) {
            if (!String.valueOf(o.get("userId")).equals(userId)) continue;
            // An order without a measureId reads as 0, and no measure has that id because seq
            // starts at 100.
            JSONObject m = measures.get(o.getIntValue("measureId"));
            // Unpaid gives "未支付". Paid goods other than scales give "完成", as does a paid scale
            // whose measure has an endTime; any other paid scale gives "未完成".
            String work = !"PayDone".equals(o.get("payStatus")) ? "未支付"
                    : !"量表".equals(o.get("goodsType")) || (m != null && m.get("endTime") != null) ? "完成" : "未完成";
            a.add(obj("orderId", o.get("orderId"), "goodsName", o.get("goodsName"), "orderMoney", o.get("orderMoney"),
                    "workStatus", work, "payStatus", o.get("payStatus"), "thirdOrderNo", o.get("thirdOrderNo"),
                    "createDate", o.get("createDate"), "measureId", o.get("measureId"), "goodsType", o.get("goodsType"), "goodsId", o.get("goodsId")));
        }
        return ok(a);
    }

    /**
     * Compares dot-separated parts as numbers, with a missing part counting as 0 and a null
     * current as "0". "1.2.10" against "1.2.9" is true, but "1.2" against "1.2.0" is false.
     */
    private static boolean newer(String latest, String current) {
        String[] a = latest.split("\\."), b = (current == null ? "0" : current).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0, y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
