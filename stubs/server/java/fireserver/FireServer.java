/*
 * 服务端替身：应用原来的服务端拿不到，这里按应用自己的调用，在内存里实现 NetConstant 的全部接口
 * 和文件存储（oss/），供本机运行和测试使用；不是原来的服务端。
 * 启动：java fireserver.FireServer [端口，默认8090]，打印地址前缀，应用用 -Dfire.api=<前缀> 指向它。
 * 微信登录接口的替身 WxServer 挂在同一端口的 /sns/ 下，应用用 -Dfire.wxapi=<wxUrl()> 指向它。
 * 测试里：FireServer.start(0)、baseUrl()、wxUrl()、wx()、lastCode(phone)。
 */
package fireserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FireServer {

    private static final String CONTEXT = "/fire/";
    private static final byte[] AES_KEY = "fire-password-k1".getBytes(StandardCharsets.US_ASCII);
    //附近动态的半径（公里）
    private static final double NEAR_KM = 10;
    //客户端黑榜没有城市时用的默认城市
    private static final String DEFAULT_CITY = "合肥";
    //错误码
    private static final int NOT_LOGIN = 1001, BAD_PARAM = 1002, NOT_FOUND = 1003, DENIED = 1004;
    //需要登录的接口
    private static final Set<String> PER_USER = new HashSet<>(Arrays.asList("modify_info", "modify_password",
            "my_exposure", "message", "upload_exposure", "disgusting", "disgusting_black", "complaint",
            "delete_my_exposure"));

    private static class User {
        String id, phone = "", password, nickName = "", avatar = "", plate = "", from = "", platId = "";
    }

    private static class Exposure {
        int no;
        String owner, plate, areaCode, address, exposureType, detail, voiceKey;
        long timestamp;
        double voiceLength;
        Double lat, lon;
        int disgustingNum;
    }

    private HttpServer server;
    private final WxServer wx = new WxServer();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();          //手机号 -> 验证码
    private final Map<String, String> verified = new HashMap<>();       //已验证的手机号 -> type
    private final List<Exposure> exposures = new ArrayList<>();
    private final Set<String> steps = new HashSet<>();                  //uid|index
    private final Map<String, Set<String>> blackSteps = new HashMap<>(); //车牌|城市 -> uid
    private final Map<String, List<Map<String, Object>>> messages = new HashMap<>();
    private final List<Map<String, String>> complaints = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private int lastUser = 10000, lastExposure;

    public static FireServer start(int port) {
        FireServer s = new FireServer();
        try {
            s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.server.createContext(CONTEXT, s::handle);
        s.server.createContext("/sns/", s.wx);
        s.server.start();
        return s;
    }

    public static void main(String[] args) {
        FireServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println(s.baseUrl());
        System.out.println(s.wxUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT;
    }

    public String wxUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public WxServer wx() {
        return wx;
    }

    /** 最近发给这个手机号的验证码，没有时为 null */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /** 收到的意见反馈：uid, feedback */
    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** 收到的申诉：uid, index, complaint, imageUrls */
    public synchronized List<Map<String, String>> complaints() {
        return new ArrayList<>(complaints);
    }

    /** 存储里的文件，没有时为 null */
    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
            if (path.startsWith("oss/")) {
                oss(ex, path.substring(4));
                return;
            }
            Map<String, String> p = new HashMap<>();
            try {
                parse(ex.getRequestURI().getRawQuery(), p);
                parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            } catch (IllegalArgumentException e) {
                send(ex, 400, "application/json; charset=utf-8", json(refuse(BAD_PARAM, "请求格式错误")));
                return;
            }
            Map<String, Object> r = api(path, p, ex.getRequestHeaders().getFirst("uid"));
            if (r == null) {
                send(ex, 404, "application/json; charset=utf-8", json(refuse(NOT_FOUND, "接口不存在")));
                return;
            }
            // 上传曝光被拒时回400：客户端见到任何2xx都会删掉本地录音
            int code = "upload_exposure".equals(path) && !Integer.valueOf(1).equals(r.get("status")) ? 400 : 200;
            send(ex, code, "application/json; charset=utf-8", json(r));
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> api(String path, Map<String, String> p, String uid) {
        User me = uid == null ? null : users.get(uid);
        if (PER_USER.contains(path) && me == null) {
            return refuse(NOT_LOGIN, "请先登录");
        }
        switch (path) {
            case "login": return login(p);
            case "sdk_login": return sdkLogin(p);
            case "get_code": return getCode(p);
            case "verity": return verity(p);
            case "modify": return modify(p);
            case "modify_password": return modifyPassword(p, me);
            case "modify_info": return modifyInfo(p, me);
            case "upload_exposure": return uploadExposure(p, me);
            case "dynamic": return dynamic(p, me);
            case "get_black_detail": return blackDetail(p, me);
            case "get_exposure_detail": return exposureDetail(p, me);
            case "search": return search(p, me);
            case "my_exposure": return myExposure(p, me);
            case "delete_my_exposure": return deleteMyExposure(p, me);
            case "disgusting": return disgusting(p, me);
            case "disgusting_black": return disgustingBlack(p, me);
            case "complaint": return complaint(p, me);
            case "feedback": return feedback(p, me);
            case "message": return message(p, me);
            default: return null;
        }
    }

    // ---------- 账号 ----------

    private Map<String, Object> login(Map<String, String> p) {
        User u = byPhone(s(p, "phone"));
        if (u == null) {
            return refuse(NOT_FOUND, "该账号未注册");
        }
        String pwd = decrypt(s(p, "password"));
        if (pwd == null || !pwd.equals(u.password)) {
            return refuse(DENIED, "密码错误");
        }
        return userInfo(ok("登录成功"), u);
    }

    private Map<String, Object> sdkLogin(Map<String, String> p) {
        String from = s(p, "from"), platId = s(p, "platId");
        if (from.isEmpty() || platId.isEmpty()) {
            return refuse(BAD_PARAM, "参数错误");
        }
        for (User u : users.values()) {
            if (from.equals(u.from) && platId.equals(u.platId)) {
                return userInfo(ok("登录成功"), u);
            }
        }
        //第一次用这个平台账号登录时注册
        User u = newUser();
        u.from = from;
        u.platId = platId;
        u.nickName = s(p, "nickname");
        u.avatar = s(p, "avatar");
        return userInfo(ok("登录成功"), u);
    }

    private Map<String, Object> getCode(Map<String, String> p) {
        String phone = s(p, "phone");
        if (phone.isEmpty()) {
            return refuse(BAD_PARAM, "请输入手机号或邮箱");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        //不真发短信，打印出来
        System.out.println("[FireServer] 验证码 " + phone + " : " + code);
        return ok("验证码已发送");
    }

    private Map<String, Object> verity(Map<String, String> p) {
        String phone = s(p, "phone"), code = s(p, "code"), type = s(p, "type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return refuse(BAD_PARAM, "参数错误");
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return refuse(DENIED, "验证码错误");
        }
        boolean exists = byPhone(phone) != null;
        if ("1".equals(type) && !exists) {
            return refuse(NOT_FOUND, "该账号未注册");
        }
        if ("2".equals(type) && exists) {
            return refuse(DENIED, "该账号已注册");
        }
        verified.put(phone, type);
        return ok("验证成功");
    }

    private Map<String, Object> modify(Map<String, String> p) {
        String phone = s(p, "phone"), type = verified.get(phone);
        if (type == null) {
            return refuse(DENIED, "请先验证手机号");
        }
        String pwd = decrypt(s(p, "password"));
        if (pwd == null || pwd.isEmpty()) {
            return refuse(BAD_PARAM, "密码格式错误");
        }
        User u = byPhone(phone);
        if ("2".equals(type)) {
            if (u != null) {
                return refuse(DENIED, "该账号已注册");
            }
            u = newUser();
            u.phone = phone;
            u.nickName = "用户" + u.id;
        } else if (u == null) {
            return refuse(NOT_FOUND, "该账号未注册");
        }
        u.password = pwd;
        verified.remove(phone);
        return ok("2".equals(type) ? "注册成功" : "密码设置成功");
    }

    private Map<String, Object> modifyPassword(Map<String, String> p, User me) {
        String oldPwd = decrypt(s(p, "oldPwd")), newPwd = decrypt(s(p, "newPwd"));
        if (oldPwd == null || !oldPwd.equals(me.password)) {
            return refuse(DENIED, "原密码错误");
        }
        if (newPwd == null || newPwd.isEmpty()) {
            return refuse(BAD_PARAM, "密码格式错误");
        }
        me.password = newPwd;
        return ok("修改成功");
    }

    private Map<String, Object> modifyInfo(Map<String, String> p, User me) {
        if (!p.containsKey("avatarUrl") && !p.containsKey("nickName") && !p.containsKey("plate")) {
            return refuse(BAD_PARAM, "没有要修改的内容");
        }
        if (p.containsKey("avatarUrl")) me.avatar = s(p, "avatarUrl");
        if (p.containsKey("nickName")) me.nickName = s(p, "nickName");
        if (p.containsKey("plate")) me.plate = s(p, "plate");
        return ok("修改成功");
    }

    // ---------- 曝光 ----------

    private Map<String, Object> uploadExposure(Map<String, String> p, User me) {
        String plate = s(p, "plate");
        if (plate.length() < 2) {
            return refuse(BAD_PARAM, "车牌号不正确");
        }
        Exposure e = new Exposure();
        e.no = ++lastExposure;
        e.owner = me.id;
        e.plate = plate;
        e.areaCode = city(s(p, "areaCode"));
        e.address = s(p, "address");
        e.exposureType = s(p, "exposureType");
        e.detail = s(p, "detail");
        e.voiceKey = s(p, "voiceUrl");
        Double ts = dbl(p, "timestamp"), len = dbl(p, "voiceLength");
        e.timestamp = ts == null ? System.currentTimeMillis() / 1000 : ts.longValue();
        e.voiceLength = len == null ? 0 : len;
        e.lat = dbl(p, "latitude");
        e.lon = dbl(p, "longitude");
        exposures.add(e);
        //车牌的主人收到消息
        for (User u : users.values()) {
            if (!u.id.equals(me.id) && !u.plate.isEmpty() && key(u.plate).equals(key(plate))) {
                addMessage(u, "", "系统消息", "您的车牌" + key(plate) + "被曝光了", String.valueOf(e.no));
            }
        }
        return ok("上传成功");
    }

    private Map<String, Object> dynamic(Map<String, String> p, User me) {
        String type = s(p, "type");
        if ("2".equals(type)) {
            List<Map<String, Object>> rows = blackRows(city(s(p, "areaCode")), me);
            return with(ok("成功"), "myDinamics", page(rows, p, 20));
        }
        List<Exposure> list;
        if ("0".equals(type)) {
            list = newest();
        } else if ("1".equals(type)) {
            list = near(p);
            if (list == null) {
                return refuse(BAD_PARAM, "缺少位置信息");
            }
        } else {
            return refuse(BAD_PARAM, "参数错误");
        }
        return with(ok("成功"), "myDinamics", items(page(list, p, 10), me));
    }

    /** 黑榜：一个城市里每个车牌一行，按曝光次数排名，踩数是对车牌的踩 */
    private List<Map<String, Object>> blackRows(String city, User me) {
        Map<String, List<Exposure>> byPlate = new LinkedHashMap<>();
        for (Exposure e : newest()) {
            if (e.areaCode.equals(city)) {
                byPlate.computeIfAbsent(key(e.plate), k -> new ArrayList<>()).add(e);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, List<Exposure>> en : byPlate.entrySet()) {
            Map<String, Object> row = item(en.getValue().get(0), me);
            Set<String> shot = blackSteps.get(en.getKey() + "|" + city);
            row.put("plate", en.getKey());
            row.put("exposureTimes", en.getValue().size());
            row.put("disgustingNum", shot == null ? 0 : shot.size());
            row.put("isDisgusting", me != null && shot != null && shot.contains(me.id) ? 1 : 0);
            rows.add(row);
        }
        rows.sort((a, b) -> (Integer) b.get("exposureTimes") - (Integer) a.get("exposureTimes"));
        return rows;
    }

    private Map<String, Object> blackDetail(Map<String, String> p, User me) {
        String plate = key(s(p, "plate")), city = city(s(p, "areaCode"));
        if (plate.isEmpty()) {
            return refuse(BAD_PARAM, "参数错误");
        }
        List<Exposure> list = new ArrayList<>();
        for (Exposure e : newest()) {
            if (key(e.plate).equals(plate) && (city.isEmpty() || e.areaCode.equals(city))) {
                list.add(e);
            }
        }
        return with(ok("成功"), "myDinamics", items(page(list, p, 10), me));
    }

    private Map<String, Object> exposureDetail(Map<String, String> p, User me) {
        Exposure e = find(s(p, "index"));
        if (e == null) {
            return refuse(NOT_FOUND, "曝光不存在");
        }
        return with(ok("成功"), "eb", item(e, me));
    }

    /** dynamicType 2 是附近动态里搜，其他在全部动态里搜 */
    private Map<String, Object> search(Map<String, String> p, User me) {
        String word = key(s(p, "keyWord"));
        if (word.isEmpty()) {
            return refuse(BAD_PARAM, "请输入车牌号");
        }
        List<Exposure> scope = "2".equals(s(p, "dynamicType")) ? near(p) : newest();
        if (scope == null) {
            return refuse(BAD_PARAM, "缺少位置信息");
        }
        List<Exposure> list = new ArrayList<>();
        for (Exposure e : scope) {
            if (key(e.plate).contains(word)) {
                list.add(e);
            }
        }
        return with(ok("成功"), "exposures", items(page(list, p, 20), me));
    }

    private Map<String, Object> myExposure(Map<String, String> p, User me) {
        List<Exposure> list = new ArrayList<>();
        for (Exposure e : newest()) {
            if (e.owner.equals(me.id)) {
                list.add(e);
            }
        }
        return with(ok("成功"), "myExposure", items(page(list, p, 20), me));
    }

    private Map<String, Object> deleteMyExposure(Map<String, String> p, User me) {
        Exposure e = find(s(p, "index"));
        if (e == null) {
            return refuse(NOT_FOUND, "曝光不存在");
        }
        if (!e.owner.equals(me.id)) {
            return refuse(DENIED, "只能删除自己的曝光");
        }
        exposures.remove(e);
        return ok("删除成功");
    }

    private Map<String, Object> disgusting(Map<String, String> p, User me) {
        Exposure e = find(s(p, "index"));
        if (e == null) {
            return refuse(NOT_FOUND, "曝光不存在");
        }
        if (!steps.add(me.id + "|" + e.no)) {
            return refuse(DENIED, "已经踩过了");
        }
        e.disgustingNum++;
        User owner = users.get(e.owner);
        if (owner != null && owner != me) {
            addMessage(owner, url(me.avatar), me.nickName, "踩了您曝光的" + key(e.plate), String.valueOf(e.no));
        }
        return ok("踩成功");
    }

    private Map<String, Object> disgustingBlack(Map<String, String> p, User me) {
        String plate = key(s(p, "plate")), city = city(s(p, "areaCode"));
        if (plate.isEmpty()) {
            return refuse(BAD_PARAM, "参数错误");
        }
        //黑榜在没有城市时显示的是默认城市
        String k = plate + "|" + (city.isEmpty() ? DEFAULT_CITY : city);
        if (!blackSteps.computeIfAbsent(k, x -> new HashSet<>()).add(me.id)) {
            return refuse(DENIED, "已经踩过了");
        }
        return ok("踩成功");
    }

    private Map<String, Object> complaint(Map<String, String> p, User me) {
        String text = s(p, "complaint");
        if (text.isEmpty()) {
            return refuse(BAD_PARAM, "申诉内容不能为空");
        }
        if (find(s(p, "index")) == null) {
            return refuse(NOT_FOUND, "曝光不存在");
        }
        Map<String, String> c = new LinkedHashMap<>();
        c.put("uid", me.id);
        c.put("index", s(p, "index"));
        c.put("complaint", text);
        c.put("imageUrls", s(p, "imageUrls"));
        complaints.add(c);
        return ok("申诉已发送，请等待审核");
    }

    // ---------- 其他 ----------

    private Map<String, Object> feedback(Map<String, String> p, User me) {
        String text = s(p, "feedback");
        if (text.isEmpty()) {
            return refuse(BAD_PARAM, "反馈内容不能为空");
        }
        Map<String, String> f = new LinkedHashMap<>();
        f.put("uid", me == null ? "" : me.id);
        f.put("feedback", text);
        feedbacks.add(f);
        return ok("反馈成功");
    }

    private Map<String, Object> message(Map<String, String> p, User me) {
        List<Map<String, Object>> all = messages.getOrDefault(me.id, new ArrayList<>());
        int size = num(p, "pageSize", 10), current = num(p, "currentPage", 1);
        Map<String, Object> r = with(ok("成功"), "messages", page(all, p, 10));
        r.put("currentPage", current);
        r.put("totalPage", Math.max(1, (all.size() + size - 1) / size));
        return r;
    }

    /** 新消息放最前 */
    private void addMessage(User to, String avatar, String nickName, String text, String index) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("avatar", avatar);
        m.put("nickName", nickName);
        m.put("message", text);
        m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        m.put("index", index);
        messages.computeIfAbsent(to.id, k -> new ArrayList<>()).add(0, m);
    }

    // ---------- 文件存储 ----------

    private void oss(HttpExchange ex, String key) throws IOException {
        String method = ex.getRequestMethod();
        if (key.isEmpty()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if ("PUT".equals(method) || "POST".equals(method)) {
            byte[] data = readAll(ex.getRequestBody());
            synchronized (this) {
                objects.put(key, data);
            }
            send(ex, 200, "application/json; charset=utf-8", json(ok("上传成功")));
            return;
        }
        byte[] data = object(key);
        if (!"GET".equals(method) || data == null) {
            send(ex, "GET".equals(method) ? 404 : 405, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, contentType(key), data);
    }

    private static String contentType(String key) {
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "wav": return "audio/wav";
            case "mp3": return "audio/mpeg";
            case "amr": return "audio/amr";
            case "aac": return "audio/aac";
            case "m4a": return "audio/mp4";
            case "jpg":
            case "jpeg": return "image/jpeg";
            case "png": return "image/png";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            default: return "application/octet-stream";
        }
    }

    // ---------- 工具 ----------

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(++lastUser);
        users.put(u.id, u);
        return u;
    }

    private User byPhone(String phone) {
        if (phone.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private Exposure find(String index) {
        for (Exposure e : exposures) {
            if (String.valueOf(e.no).equals(index)) {
                return e;
            }
        }
        return null;
    }

    /** 按录音时间从新到旧 */
    private List<Exposure> newest() {
        List<Exposure> list = new ArrayList<>(exposures);
        list.sort(Comparator.comparingLong((Exposure e) -> e.timestamp).thenComparingInt(e -> e.no).reversed());
        return list;
    }

    /** 附近 NEAR_KM 公里内的曝光，由近到远；没有坐标时为 null */
    private List<Exposure> near(Map<String, String> p) {
        Double lat = dbl(p, "latitude"), lon = dbl(p, "longitude");
        if (lat == null || lon == null) {
            return null;
        }
        Map<Exposure, Double> dist = new HashMap<>();
        for (Exposure e : newest()) {
            if (e.lat != null && e.lon != null) {
                double d = km(lat, lon, e.lat, e.lon);
                if (d <= NEAR_KM) {
                    dist.put(e, d);
                }
            }
        }
        List<Exposure> list = new ArrayList<>(dist.keySet());
        list.sort(Comparator.comparing(dist::get));
        return list;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(Math.min(1, a)));
    }

    private List<Map<String, Object>> items(List<Exposure> list, User me) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Exposure e : list) {
            out.add(item(e, me));
        }
        return out;
    }

    private Map<String, Object> item(Exposure e, User me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("index", String.valueOf(e.no));
        m.put("plate", e.plate);
        m.put("areaCode", e.areaCode);
        m.put("address", e.address);
        m.put("exposureType", e.exposureType);
        m.put("detail", e.detail);
        m.put("timestamp", e.timestamp);
        m.put("voiceLength", e.voiceLength);
        m.put("voiceUrl", url(e.voiceKey));
        m.put("disgustingNum", e.disgustingNum);
        m.put("isDisgusting", me != null && steps.contains(me.id + "|" + e.no) ? 1 : 0);
        return m;
    }

    private Map<String, Object> userInfo(Map<String, Object> r, User u) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", u.id);
        info.put("phone", u.phone);
        info.put("plate", u.plate);
        info.put("avatar", url(u.avatar));
        info.put("nickName", u.nickName);
        return with(r, "userInfo", info);
    }

    /** 存储的 objectKey 变成完整地址，已是 http 地址的不变 */
    private String url(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
            return key == null ? "" : key;
        }
        return baseUrl() + "oss/" + key;
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p, int defSize) {
        int size = num(p, "pageSize", defSize), current = num(p, "currentPage", 1);
        int from = (int) Math.min(list.size(), (long) (current - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /** 车牌比较用：去掉点和空格，转大写 */
    private static String key(String plate) {
        return plate.replace("·", "").replace(" ", "").toUpperCase(Locale.ROOT);
    }

    /** 城市名去掉“市” */
    private static String city(String name) {
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }

    private static String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static int num(Map<String, String> p, String k, int def) {
        try {
            int v = Integer.parseInt(s(p, k));
            return v > 0 ? v : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Double dbl(Map<String, String> p, String k) {
        try {
            double v = Double.parseDouble(s(p, k));
            return Double.isNaN(v) || Double.isInfinite(v) ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> ok(String info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", 1);
        r.put("errorCode", 0);
        r.put("info", info);
        return r;
    }

    private static Map<String, Object> refuse(int errorCode, String info) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", 0);
        r.put("errorCode", errorCode);
        r.put("info", info);
        return r;
    }

    private static Map<String, Object> with(Map<String, Object> r, String k, Object v) {
        r.put(k, v);
        return r;
    }

    static void parse(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static byte[] json(Map<String, Object> r) {
        StringBuilder b = new StringBuilder();
        write(b, r);
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                quote(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (o instanceof Collection) {
            b.append('[');
            String sep = "";
            for (Object x : (Collection<?>) o) {
                b.append(sep);
                write(b, x);
                sep = ",";
            }
            b.append(']');
        } else if (o instanceof Number) {
            b.append(o);
        } else if (o == null) {
            b.append("null");
        } else {
            quote(b, o.toString());
        }
    }

    private static void quote(StringBuilder b, String s) {
        b.append('"');
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                b.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        b.append('"');
    }
}
