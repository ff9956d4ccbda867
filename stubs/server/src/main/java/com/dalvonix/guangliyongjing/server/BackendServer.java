// Stand-in for the app's backend server (not available here): every endpoint UserMapper calls, state kept in memory.
package com.dalvonix.guangliyongjing.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public final class BackendServer {
    /** Firmware version the OTA description announces (a test may announce another). */
    public static volatile String FIRMWARE_VERSION = "1.1";
    private static final Gson GSON = new Gson();
    private static final int PAGE_SIZE = 10;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final String[] SWITCHES = {"switch_all", "switch_me", "switch_comment", "switch_like",
            "switch_follow", "switch_gx", "switch_finsh", "switch_same", "switch_phone"};

    static final class User {
        int id;
        String mobile = "", email = "", unionId = "", nickname, headImg = "", sex = "1", birthday = "",
                address = "", stature = "", weight = "", clientId = "", language = "1";
        Map<String, String> location = new HashMap<>();
        int dynamicState;
        Map<String, Integer> push = new LinkedHashMap<>();
        Set<Integer> follows = new LinkedHashSet<>();
        Set<Integer> blacklist = new LinkedHashSet<>();
        Map<String, String> target; // type, week_distance, week_time, week_cal
    }

    static final class Post {
        int id, userId, type, distance, seconds, cal, strokes, poolLength;
        String typeName, deviceMac, text = "";
        LocalDateTime start;
        List<Map<String, String>> laps;
        Map<Integer, LocalDateTime> likes = new LinkedHashMap<>();
        List<Object[]> comments = new ArrayList<>(); // user id, content, time
    }

    static final class Msg {
        int id, to, from, type;
        String content;
        LocalDateTime time = LocalDateTime.now();
        boolean read;
    }

    private final HttpServer http;
    private final Path uploads;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<Post> posts = new ArrayList<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, Integer> deviceOwner = new HashMap<>();
    private final Map<String, String> deviceNames = new HashMap<>();
    private int nextId = 1;
    private final Random random = new Random();
    private boolean english;
    private String base;

    private BackendServer(int port) throws IOException {
        uploads = Files.createTempDirectory("guangli-uploads");
        Files.copy(BackendServer.class.getResourceAsStream("/none.png"), uploads.resolve("none.png")); // the default avatar
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** The last login code "sent" to this phone number or e-mail address, or null. */
    public synchronized String lastCode(String phoneOrEmail) { return codes.get(phoneOrEmail); }

    /** The reports received so far, oldest first: from, user_id, reason, content, thumb, time. */
    public synchronized List<Map<String, Object>> reports() { return new ArrayList<>(reports); }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8808);
        System.out.println("Backend stand-in on http://localhost:" + s.port() + "/");
    }

    // ---- HTTP plumbing

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
            english = "en".equals(ex.getRequestHeaders().getFirst("language"));
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("files/") || path.equals("ota/firmware.bin")) {
                Path f = path.startsWith("files/") ? uploads.resolve(path.substring(6).replaceAll("[/\\\\]", "")) : null;
                byte[] bytes = f == null ? firmware() : Files.exists(f) ? Files.readAllBytes(f) : null;
                send(ex, bytes == null ? 404 : 200, bytes == null ? new byte[0] : bytes, "application/octet-stream");
                return;
            }
            Object answer;
            if (path.equals("upload")) {
                answer = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            } else if (path.equals("sns/oauth2/access_token")) {
                // Any code is accepted here, even one already used, and the token and openid are
                // built from it. The appid, secret and grant_type parameters are ignored, and the
                // answer has no expires_in, refresh_token or scope. WeChat's own endpoint differs:
                // it answers an invalid or reused code with an errcode, and on success it includes
                // those fields.
                String code = query(ex).getOrDefault("code", "");
                // A code starting "nounion" stands for an app whose WeChat answer carries no union id.
                answer = code.startsWith("nounion") ? map("access_token", "token-" + code, "openid", "o" + code)
                        : map("access_token", "token-" + code, "openid", "o" + code, "unionid", "u" + code);
            } else {
                JsonObject in = new JsonObject();
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) in = JsonParser.parseString(text).getAsJsonObject();
                User me = users.get(tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("user-token"))));
                answer = route(path, in, me);
            }
            byte[] out = (answer instanceof String s ? s : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            send(ex, answer == null ? 404 : 200, out, "application/json; charset=utf-8");
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, GSON.toJson(fail(e.toString())).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(bytes); }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private String t(String en, String zh) { return english ? en : zh; }

    private Map<String, Object> ok(String msg, Object data) { return map("code", "1", "msg", msg, "data", data); }

    private Map<String, Object> ok(Object data) { return ok(t("Success", "成功"), data); }

    private Map<String, Object> fail(String msg) { return map("code", "0", "msg", msg, "data", ""); }

    private static String s(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int i(JsonObject in, String key, int dflt) {
        try { return Integer.parseInt(s(in, key).trim()); } catch (NumberFormatException e) { return dflt; }
    }

    private static <T> Map<String, Object> page(JsonObject in, List<T> all, java.util.function.Function<T, Object> view) {
        int p = Math.max(1, i(in, "page", 1));
        List<Object> rows = all.stream().skip((long) (p - 1) * PAGE_SIZE).limit(PAGE_SIZE).map(view).collect(Collectors.toList());
        return map("total", all.size(), "current_page", p, "data", rows);
    }

    // ---- Routing

    private Object route(String path, JsonObject in, User me) {
        switch (path) {
            case "user/sendCode": return sendCode(s(in, "mobile"), null);
            case "user/sendEmailCode": return sendCode(s(in, "user_email"), s(in, "user_email"));
            case "user/login": return login(in);
            case "user/wxLogin": return wxLogin(s(in, "wx_unionid"));
            case "user/wxBindPhone": return wxBindPhone(in);
            case "text/agreement": return ok(t("<h3>User agreement</h3><p>Use the goggles and the app at your own pace. Swims you upload are shared with the people who follow you unless you hide your circle.</p>",
                    "<h3>用户协议</h3><p>请合理使用泳镜与应用。您上传的游泳记录会分享给关注您的人，除非您在隐私设置中屏蔽圈子。</p>"));
            case "text/privacy": return ok(t("<h3>Privacy policy</h3><p>We keep your phone number or e-mail, profile, devices and swims to run the service, and delete them when you cancel your account.</p>",
                    "<h3>隐私政策</h3><p>我们保存您的手机号或邮箱、资料、设备与游泳记录以提供服务，注销账号时一并删除。</p>"));
            case "text/guide": return ok(List.of(
                    map("name", t("Pairing", "配对"), "content", t("Turn the goggles on, open Device and tap the goggles in the list.", "打开泳镜，进入设备页并在列表中点击泳镜。")),
                    map("name", t("Swim modes", "游泳模式"), "content", t("Lap, interval and open water modes are set from the device settings.", "叠绕、间歇与开阔水域模式可在设备设置中选择。")),
                    map("name", t("Syncing", "同步"), "content", t("Swims are synced and uploaded each time the goggles connect.", "每次连接泳镜时会同步并上传游泳记录。"))));
            case "swimota/swimota1209.txt": return map("code", FIRMWARE_VERSION, "url", base + "ota/firmware.bin",
                    "msg", t("New firmware for the goggles", "泳镜固件更新"));
            default:
        }
        if (me == null) return map("code", "-203", "msg", t("Please sign in again", "登录已失效，请重新登录"), "data", "");
        switch (path) {
            case "user/bindPush": me.clientId = s(in, "client_id").trim(); return ok("");
            case "user/language": me.language = s(in, "type"); return ok(t("Language saved", "语言已设置"), "");
            case "user/location": for (String k : List.of("province", "city", "district", "lng", "lat")) me.location.put(k, s(in, k));
                if (me.address.isEmpty()) me.address = s(in, "province") + s(in, "city");
                return ok("");
            case "user/cancel": return cancel(me);
            case "user/info": return userInfo(me, s(in, "user_id"));
            case "user/detail": return in.size() == 0 ? ok(detail(me)) : updateDetail(me, in);
            case "settings/circle": return ok(map("dynamic_state", me.dynamicState));
            case "settings/circle/toggle": me.dynamicState = 1 - me.dynamicState;
                return ok(me.dynamicState == 1 ? t("Your swims are hidden from the circle", "已屏蔽圈子") : t("Your swims are shown in the circle", "已取消屏蔽"), "");
            case "settings/push": if (in.size() == 0) return ok(pushStatus(me));
                for (String k : SWITCHES) if (in.has(k)) me.push.put(k, i(in, k, 0));
                return ok(t("Saved", "设置成功"), "");
            case "blacklist/list": return ok(map("data", me.blacklist.stream().map(users::get).filter(Objects::nonNull)
                    .map(u -> map("uid", u.id, "head_img", u.headImg, "user_nickname", u.nickname)).collect(Collectors.toList())));
            case "blacklist/add": return other(in) == null ? fail(t("No such user", "用户不存在"))
                    : ok(me.blacklist.add(other(in).id) ? t("Added to the blacklist", "已加入黑名单") : t("Already in the blacklist", "已在黑名单中"), "");
            case "blacklist/remove": me.blacklist.remove(i(in, "user_id", 0)); return ok(t("Removed from the blacklist", "已移出黑名单"), "");
            case "report": reports.add(map("from", me.id, "user_id", s(in, "report_id"), "reason", s(in, "reason"),
                    "content", s(in, "content"), "thumb", s(in, "thumb"), "time", LocalDateTime.now().format(TIME)));
                return ok(t("Thanks, your report was sent", "举报成功"), "");
            case "device/status": return deviceStatus(me, s(in, "deviceMac"));
            case "device/bind": return bindDevice(me, s(in, "deviceMac"), s(in, "deviceName"));
            case "device/list": return ok(devices(me));
            case "device/delete": if (Objects.equals(deviceOwner.get(s(in, "deviceMac")), me.id)) deviceOwner.remove(s(in, "deviceMac"));
                return ok(t("Device removed", "设备已删除"), "");
            case "device/call": message(me.id, me.id, 5, t("Incoming call from ", "来电提醒：") + s(in, "phone"));
                return ok("");
            case "swim/upload": return uploadSwims(me, in);
            case "swim/list": return swimList(me, in);
            case "swim/detail": { Post p = post(in, "id"); return p == null ? fail(t("This swim was deleted", "该记录已删除")) : ok(postView(p, me)); }
            case "swim/text": { Post p = post(in, "info_id");
                if (p == null || p.userId != me.id) return fail(t("This swim was deleted", "该记录已删除"));
                p.text = s(in, "content"); return ok(t("Saved", "修改成功"), ""); }
            case "swim/delete": { Post p = post(in, "id");
                if (p == null || p.userId != me.id) return fail(t("This swim was deleted", "该记录已删除"));
                posts.remove(p); return ok(t("Deleted", "删除成功"), ""); }
            case "circle/list": return ok(page(in, feed(me, p -> p.userId == me.id || me.follows.contains(p.userId)), p -> postView(p, me)));
            case "circle/recommend": return recommend(me, in);
            case "circle/find": return find(me, in);
            case "circle/like": return like(me, in);
            case "circle/likes": { Post p = post(in, "id");
                List<Map.Entry<Integer, LocalDateTime>> likes = p == null ? List.of() : new ArrayList<>(p.likes.entrySet());
                Collections.reverse(likes);
                return ok(page(in, likes, e -> person(users.get(e.getKey()), "create_time", e.getValue().format(TIME)))); }
            case "circle/comment": return comment(me, in);
            case "circle/comments": { Post p = post(in, "id");
                List<Object[]> list = p == null ? List.of() : new ArrayList<>(p.comments);
                Collections.reverse(list);
                return ok(page(in, list, c -> person(users.get((Integer) c[0]), "content", c[1], "create_time", ((LocalDateTime) c[2]).format(TIME)))); }
            case "follow": return follow(me, in);
            case "follow/list": return followList(me, in);
            case "message/list": return messageList(me, in);
            case "target/set": me.target = new HashMap<>(Map.of("type", s(in, "type")));
                for (String k : List.of("week_distance", "week_time", "week_cal")) me.target.put(k, String.valueOf(num(s(in, k)))); // numeric columns: "" is 0
                return ok(t("Target saved", "目标设置成功"), "");
            case "target/calorie": case "target/distance": case "target/time": return targetRows(me, in);
            case "target/delete": me.target = null; return ok(t("Target deleted", "目标已删除"), "");
            case "statistics": { User u = users.getOrDefault(i(in, "user_id", me.id), me); return ok(statistics(u)); }
            default: return null;
        }
    }

    // ---- Accounts

    private Object sendCode(String to, String email) {
        if (to.isBlank()) return fail(t("Enter a phone number or e-mail", "请输入手机号或邮箱"));
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(to, code);
        System.out.println("[guangli-server] login code for " + to + ": " + code);
        return email == null ? ok(t("Code sent", "验证码已发送"), "") : ok(t("Code sent", "验证码已发送"), t("The code was sent to ", "验证码已发送至") + email);
    }

    private boolean checkCode(String to, String code) {
        return !to.isBlank() && code.equals(codes.get(to)) && codes.remove(to) != null;
    }

    private User userBy(Predicate<User> p) { return users.values().stream().filter(p).findFirst().orElse(null); }

    private User newUser() {
        User u = new User();
        u.id = nextId++;
        u.nickname = "Swimmer" + u.id;
        u.headImg = base + "files/none.png";
        for (String k : SWITCHES) u.push.put(k, k.equals("switch_all") ? 0 : 1);
        users.put(u.id, u);
        message(u.id, 0, 4, t("Welcome! Pair your goggles to record your first swim.", "欢迎！连接泳镜记录你的第一次游泳。"));
        return u;
    }

    private Map<String, Object> session(User u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return ok(msg, map("userinfo", map("id", u.id, "user_token", token, "user_nickname", u.nickname,
                "head_img", u.headImg, "mobile", u.mobile, "user_email", u.email)));
    }

    private Object login(JsonObject in) {
        String mobile = s(in, "mobile"), email = s(in, "user_email");
        String to = mobile.isEmpty() ? email : mobile;
        if (!checkCode(to, s(in, "code"))) return fail(t("Wrong code", "验证码错误"));
        User u = userBy(x -> mobile.isEmpty() ? email.equalsIgnoreCase(x.email) : mobile.equals(x.mobile));
        if (u == null) {
            u = newUser();
            if (mobile.isEmpty()) u.email = email; else u.mobile = mobile;
        }
        return session(u, t("Signed in", "登录成功"));
    }

    private Object wxLogin(String unionId) {
        User u = unionId.isEmpty() ? null : userBy(x -> unionId.equals(x.unionId));
        return u == null ? map("code", "-9999", "msg", t("Bind a phone number first", "请先绑定手机号"), "data", map())
                : session(u, t("Signed in", "登录成功"));
    }

    private Object wxBindPhone(JsonObject in) {
        String mobile = s(in, "mobile"), unionId = s(in, "unionId");
        if (unionId.isEmpty()) return fail(t("WeChat sign-in failed", "微信授权失败"));
        if (!checkCode(mobile, s(in, "code"))) return fail(t("Wrong code", "验证码错误"));
        User u = userBy(x -> mobile.equals(x.mobile));
        if (u == null) { u = newUser(); u.mobile = mobile; }
        u.unionId = unionId;
        if (!s(in, "nickName").isEmpty()) u.nickname = s(in, "nickName");
        if (!s(in, "avatarUrl").isEmpty()) u.headImg = s(in, "avatarUrl");
        return session(u, t("Phone number bound", "绑定成功"));
    }

    private Object cancel(User me) {
        users.remove(me.id);
        tokens.values().removeIf(id -> id == me.id);
        posts.removeIf(p -> p.userId == me.id);
        messages.removeIf(m -> m.to == me.id || m.from == me.id);
        deviceOwner.values().removeIf(id -> id == me.id);
        for (User u : users.values()) { u.follows.remove(me.id); u.blacklist.remove(me.id); }
        for (Post p : posts) { p.likes.remove(me.id); p.comments.removeIf(c -> (Integer) c[0] == me.id); }
        return ok(t("Account cancelled", "账号已注销"), "");
    }

    private Map<String, Object> detail(User u) {
        return map("head_img", u.headImg, "user_nickname", u.nickname, "user_email", u.email, "address", u.address,
                "birthday", u.birthday, "sex", u.sex, "stature", u.stature, "weight", u.weight, "mobile", u.mobile, "language", u.language,
                "client_id", u.clientId);
    }

    private Object updateDetail(User me, JsonObject in) {
        if (in.has("head_img")) me.headImg = s(in, "head_img");
        if (in.has("user_nickname") && !s(in, "user_nickname").isBlank()) me.nickname = s(in, "user_nickname");
        if (in.has("sex")) me.sex = s(in, "sex");
        if (in.has("birthday")) me.birthday = s(in, "birthday");
        if (in.has("address")) me.address = s(in, "address");
        if (in.has("user_email")) me.email = s(in, "user_email");
        if (in.has("weight")) me.weight = s(in, "weight");
        if (in.has("stature")) me.stature = s(in, "stature");
        return ok(t("Saved", "保存成功"), "");
    }

    private Map<String, Object> pushStatus(User me) { return new LinkedHashMap<>(me.push); }

    private User other(JsonObject in) { return users.get(i(in, "user_id", -1)); }

    private Map<String, Object> person(User u, Object... extra) {
        Map<String, Object> m = u == null ? map("user_id", 0, "head_img", "", "user_nickname", "", "address", "")
                : map("user_id", u.id, "head_img", u.headImg, "user_nickname", u.nickname, "address", u.address);
        for (int k = 0; k < extra.length; k += 2) m.put((String) extra[k], extra[k + 1]);
        return m;
    }

    // ---- Uploads

    private Object upload(String contentType, byte[] body) {
        String marker = "boundary=";
        if (contentType == null || !contentType.contains(marker)) return fail("multipart body expected");
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String sep = "--" + contentType.substring(contentType.indexOf(marker) + marker.length()).replace("\"", "");
        List<Object> saved = new ArrayList<>();
        for (String part : raw.split(java.util.regex.Pattern.quote(sep))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename=")) continue;
            String headers = part.substring(0, head);
            String name = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String stored = UUID.randomUUID() + ext.replaceAll("[^.A-Za-z0-9]", "");
            try {
                Files.write(uploads.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                return fail(e.toString());
            }
            saved.add(map("path", base + "files/" + stored, "name", name));
        }
        return ok(t("Uploaded", "上传成功"), saved);
    }

    private static byte[] firmware() {
        byte[] b = new byte[4096];
        for (int k = 0; k < b.length; k++) b[k] = (byte) (k * 31 + 7);
        return b;
    }

    // ---- Devices

    private Object deviceStatus(User me, String mac) {
        Integer owner = deviceOwner.get(mac);
        if (owner == null) return map("code", "3", "msg", t("Device not bound", "设备未绑定"), "data", "");
        return owner == me.id ? map("code", "1", "msg", t("Device already bound", "设备已绑定"), "data", "")
                : map("code", "2", "msg", t("This device is bound to another account", "该设备已被其他账号绑定"), "data", "");
    }

    private Object bindDevice(User me, String mac, String name) {
        if (mac.isBlank()) return fail(t("No device", "设备不存在"));
        Integer owner = deviceOwner.get(mac);
        if (owner != null && owner != me.id) return fail(t("This device is bound to another account", "该设备已被其他账号绑定"));
        deviceOwner.put(mac, me.id);
        deviceNames.put(mac, name);
        return ok(t("Device bound", "绑定成功"), "");
    }

    private List<Object> devices(User me) {
        List<Object> out = new ArrayList<>();
        int n = 1;
        for (Map.Entry<String, Integer> e : deviceOwner.entrySet())
            if (e.getValue() == me.id) out.add(map("id", n++, "deviceName", deviceNames.getOrDefault(e.getKey(), ""), "deviceMac", e.getKey()));
        return out;
    }

    // ---- Swims

    private Object uploadSwims(User me, JsonObject in) {
        List<List<Map<String, String>>> groups = parseInfo(s(in, "info"));
        if (groups == null) return fail(t("Unreadable swim data", "数据格式错误"));
        int added = 0;
        for (List<Map<String, String>> laps : groups) {
            if (laps.isEmpty()) continue;
            Post p = new Post();
            p.id = nextId++;
            p.userId = me.id;
            p.laps = laps;
            p.deviceMac = s(in, "deviceMac");
            Map<String, String> first = laps.get(0);
            String mode = first.getOrDefault("type", "LAP");
            p.type = mode.equals("Intervals") ? 2 : mode.startsWith("Open") ? 3 : 1;
            p.typeName = p.type == 2 ? "间歇模式" : p.type == 3 ? "开阔水域" : "叠绕模式";
            p.poolLength = num(first.get("length"));
            int hundredths = 0;
            for (Map<String, String> lap : laps) {
                hundredths += hundredths(lap.get("time"));
                p.strokes += num(lap.get("strokeNum"));
                if (!"0".equals(lap.get("number"))) p.distance += num(lap.get("length"));
            }
            p.seconds = hundredths / 100;
            p.cal = (int) Math.round(p.seconds / 60.0 * 8);
            p.start = parseStart(first.get("swimTime"));
            posts.add(p);
            added++;
            reachedTarget(me, p);
        }
        return ok(t("Uploaded ", "已上传") + added, "");
    }

    /** The swims as StringUtils.ListToString writes them: a JSON list of groups of laps. */
    private static List<List<Map<String, String>>> parseInfo(String info) {
        try {
            return GSON.fromJson(info, new TypeToken<List<List<Map<String, String>>>>() {}.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int num(String v) {
        try { return v == null ? 0 : (int) Double.parseDouble(v.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** A lap's time as the goggles send it and the app reads it: minutes:seconds:hundredths. */
    private static int hundredths(String time) {
        String[] p = time == null ? new String[0] : time.trim().split(":");
        return p.length != 3 ? 0 : (num(p[0]) * 60 + num(p[1])) * 100 + num(p[2]);
    }

    private static LocalDateTime parseStart(String swimTime) {
        try { // "yy-MM-dd  HH:mm:ss" from the goggles
            return LocalDateTime.parse(swimTime.trim().replaceAll("\\s+", " "), DateTimeFormatter.ofPattern("yy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            return LocalDateTime.now().withNano(0);
        }
    }

    private static String hms(int secs) { return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60); }

    private Post post(JsonObject in, String key) {
        int id = i(in, key, -1);
        return posts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    private Map<String, Object> postView(Post p, User viewer) {
        User u = users.get(p.userId);
        String unit = p.laps.get(0).getOrDefault("unit", "m");
        double minutes = p.seconds / 60.0;
        Map<String, Object> info = map("create_time", p.start.format(DAY) + "," + p.start.format(DateTimeFormatter.ofPattern("HH:mm:ss")),
                "data_arrs", p.laps, "distance", p.distance, "pool_length", p.poolLength, "swim_cal", p.cal,
                "swim_time_format", hms(p.seconds), "swim_speed", p.distance == 0 ? "--" : hms((int) (p.seconds * 100L / p.distance)).substring(3),
                "strk_min", minutes == 0 ? 0 : (int) Math.round(p.strokes / minutes), "unit", unit);
        int liked = viewer != null && p.likes.containsKey(viewer.id) ? 1 : 0;
        return map("id", p.id, "info_id", p.id, "type", p.type, "type_name", p.typeName, "place", p.typeName,
                "user_id", p.userId, "user_nickname", u == null ? "" : u.nickname, "head_img", u == null ? "" : u.headImg,
                "deviceMac", p.deviceMac, "time_str", p.text, "is_like", liked, "is_zan", liked,
                "like_number", p.likes.size(), "comments_number", p.comments.size(), "info", info);
    }

    private List<Post> feed(User viewer, Predicate<Post> which) {
        return posts.stream().filter(which)
                .filter(p -> p.userId == viewer.id || (!viewer.blacklist.contains(p.userId)
                        && users.containsKey(p.userId) && users.get(p.userId).dynamicState == 0))
                .sorted(Comparator.comparing((Post p) -> p.start).thenComparingInt(p -> p.id).reversed())
                .collect(Collectors.toList());
    }

    private Object swimList(User me, JsonObject in) {
        int uid = i(in, "user_id", me.id);
        if (uid != me.id && users.containsKey(uid) && users.get(uid).blacklist.contains(me.id)) return ok(map("data", List.of()));
        List<Post> list = posts.stream().filter(p -> p.userId == uid)
                .sorted(Comparator.comparing((Post p) -> p.start).thenComparingInt(p -> p.id).reversed()).collect(Collectors.toList());
        return ok(page(in, list, p -> postView(p, me)));
    }

    // ---- Circle

    private Object like(User me, JsonObject in) {
        Post p = post(in, "id");
        if (p == null) return fail(t("This swim was deleted", "该记录已删除"));
        if (p.likes.remove(me.id) != null) return ok(t("Like removed", "已取消"), "");
        p.likes.put(me.id, LocalDateTime.now());
        if (p.userId != me.id) message(p.userId, me.id, 2, t("liked your swim", "赞了你的游泳记录"));
        return ok(t("Liked", "点赞成功"), "");
    }

    private Object comment(User me, JsonObject in) {
        Post p = post(in, "id");
        if (p == null) return fail(t("This swim was deleted", "该记录已删除"));
        String content = s(in, "content").trim();
        if (content.isEmpty()) return fail(t("Write a comment first", "请输入评论内容"));
        p.comments.add(new Object[]{me.id, content, LocalDateTime.now()});
        if (p.userId != me.id) message(p.userId, me.id, 0, content);
        return ok(t("Comment sent", "评论成功"), "");
    }

    private Object follow(User me, JsonObject in) {
        User u = other(in);
        if (u == null || u.id == me.id) return fail(t("No such user", "用户不存在"));
        if (me.follows.remove(u.id)) return ok(t("Unfollowed", "已取消关注"), "");
        if (u.blacklist.contains(me.id)) return fail(t("You can't follow this user", "无法关注该用户"));
        me.follows.add(u.id);
        message(u.id, me.id, 1, t("started following you", "关注了你"));
        return ok(t("Followed", "关注成功"), "");
    }

    private Object followList(User me, JsonObject in) {
        boolean fans = "2".equals(s(in, "type"));
        List<User> list = fans ? users.values().stream().filter(u -> u.follows.contains(me.id)).collect(Collectors.toList())
                : me.follows.stream().map(users::get).filter(Objects::nonNull).collect(Collectors.toList());
        return ok(page(in, list, u -> person(u, "fans_id", u.id, "is_follow", me.follows.contains(u.id) ? 1 : 0)));
    }

    private Object recommend(User me, JsonObject in) {
        Set<String> shown = new HashSet<>(Arrays.asList(s(in, "user_str").split(",")));
        int n = Math.max(1, i(in, "number", 3));
        return ok(users.values().stream().filter(u -> u.id != me.id && !me.follows.contains(u.id)
                        && !me.blacklist.contains(u.id) && !shown.contains(String.valueOf(u.id)))
                .limit(n).map(u -> map("id", u.id, "user_nickname", u.nickname, "head_img", u.headImg)).collect(Collectors.toList()));
    }

    private Object find(User me, JsonObject in) {
        Set<String> phones = new HashSet<>();
        if (in.has("phone_arr") && in.get("phone_arr").isJsonArray())
            in.getAsJsonArray("phone_arr").forEach(e -> phones.add(e.getAsString().replaceAll("[^0-9]", "")));
        String kw = s(in, "keywords").trim().toLowerCase();
        List<User> list = users.values().stream().filter(u -> u.id != me.id && !me.blacklist.contains(u.id))
                .filter(u -> phones.isEmpty() || phones.contains(u.mobile))
                .filter(u -> kw.isEmpty() || u.nickname.toLowerCase().contains(kw) || u.mobile.contains(kw))
                .collect(Collectors.toList());
        return ok(page(in, list, u -> map("id", u.id, "head_img", u.headImg, "user_nickname", u.nickname,
                "address", u.address, "is_follow", me.follows.contains(u.id) ? 1 : 0)));
    }

    // ---- Messages

    private void message(int to, int from, int type, String content) {
        Msg m = new Msg();
        m.id = nextId++;
        m.to = to;
        m.from = from;
        m.type = type;
        m.content = content;
        messages.add(m);
    }

    private Object messageList(User me, JsonObject in) {
        int type = i(in, "type", 0);
        List<Msg> list = messages.stream().filter(m -> m.to == me.id && m.type == type)
                .sorted(Comparator.comparingInt((Msg m) -> m.id).reversed()).collect(Collectors.toList());
        Map<String, Object> out = ok(page(in, list, m -> person(users.get(m.from), "id", m.id, "operate_user_id", m.from,
                "content", m.content, "create_time", m.time.format(TIME), "is_read", m.read ? 1 : 0,
                "is_follow", me.follows.contains(m.from) ? 1 : 0, "type", m.type)));
        int p = Math.max(1, i(in, "page", 1));
        list.stream().skip((long) (p - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(m -> m.read = true);
        return out;
    }

    // ---- Targets and statistics

    private static LocalDate weekStart(LocalDate d) { return d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)); }

    private List<Post> swimsOf(User u, LocalDate from, LocalDate to) {
        return posts.stream().filter(p -> p.userId == u.id && !p.start.toLocalDate().isBefore(from) && p.start.toLocalDate().isBefore(to))
                .collect(Collectors.toList());
    }

    private static int sum(List<Post> list, java.util.function.ToIntFunction<Post> f) { return list.stream().mapToInt(f).sum(); }

    private void reachedTarget(User me, Post p) {
        if (me.target == null || !weekStart(p.start.toLocalDate()).equals(weekStart(LocalDate.now()))) return;
        LocalDate ws = weekStart(LocalDate.now());
        List<Post> week = swimsOf(me, ws, ws.plusDays(7));
        String type = me.target.get("type");
        int done = "1".equals(type) ? sum(week, x -> x.cal) : "3".equals(type) ? sum(week, x -> x.seconds) / 60 : sum(week, x -> x.distance);
        int goal = num(me.target.get("1".equals(type) ? "week_cal" : "3".equals(type) ? "week_time" : "week_distance"));
        int before = done - ("1".equals(type) ? p.cal : "3".equals(type) ? p.seconds / 60 : p.distance);
        if (goal > 0 && done >= goal && before < goal) message(me.id, 0, 3, t("You reached this week's target!", "恭喜你完成了本周目标！"));
    }

    private Object userInfo(User me, String userId) {
        User u = userId.isBlank() ? me : users.get(num(userId));
        if (u == null) return fail(t("No such user", "用户不存在"));
        LocalDate ws = weekStart(LocalDate.now());
        List<Post> week = swimsOf(u, ws, ws.plusDays(7)), last = swimsOf(u, ws.minusDays(7), ws);
        List<Integer> timeData = new ArrayList<>();
        List<Object> distanceData = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            List<Post> day = swimsOf(u, ws.plusDays(d), ws.plusDays(d + 1));
            timeData.add(sum(day, p -> p.seconds) / 60);
            distanceData.add(map("value", sum(day, p -> p.distance)));
        }
        Map<String, String> target = u.target == null ? Map.of() : u.target;
        return ok(map("id", u.id, "head_img", u.headImg, "user_nickname", u.nickname,
                "attention_number", u.follows.size(), "fans_number", users.values().stream().filter(x -> x.follows.contains(u.id)).count(),
                "is_follow", me.follows.contains(u.id) ? 1 : 0,
                "week_swimming_number", week.size(),
                "swimming_time", posts.stream().filter(p -> p.userId == u.id).mapToInt(p -> p.seconds).sum() / 60,
                "week_distance_add", String.valueOf(sum(week, p -> p.distance)),
                "week_time_add", String.valueOf(sum(week, p -> p.seconds) / 60),
                "last_week_time_add", String.valueOf(sum(last, p -> p.seconds) / 60),
                "week_is_set", u.target == null ? 0 : 1, "week_type", target.getOrDefault("type", ""),
                "week_cal", num(target.get("week_cal")), "week_distance", num(target.get("week_distance")),
                "week_time", num(target.get("week_time")),
                "week_cal_complete", String.valueOf(sum(week, p -> p.cal)),
                "week_distance_complete", String.valueOf(sum(week, p -> p.distance)),
                "week_time_complete", String.valueOf(sum(week, p -> p.seconds) / 60),
                "time_data", timeData, "distance_data", distanceData));
    }

    private Object targetRows(User me, JsonObject in) {
        Map<String, String> target = me.target == null ? Map.of() : me.target;
        LocalDate ws = weekStart(LocalDate.now());
        List<Post> list = posts.stream().filter(p -> p.userId == me.id)
                .sorted(Comparator.comparing((Post p) -> p.start).reversed()).collect(Collectors.toList());
        Map<String, Object> rows = page(in, list, p -> {
            LocalDate w = weekStart(p.start.toLocalDate());
            return map("id", p.id, "blue_str", w.equals(ws) ? "本周" : w.format(DAY) + "~" + w.plusDays(6).format(DAY),
                    "week_name", p.start.format(DateTimeFormatter.ofPattern("MM-dd HH:mm")),
                    "cal", p.cal, "distance", p.distance, "time", p.seconds / 60,
                    "week_cal", num(target.get("week_cal")), "week_distance", num(target.get("week_distance")),
                    "week_time", num(target.get("week_time")));
        });
        return ok(rows.get("data"));
    }

    private Map<String, Object> statistics(User u) {
        LocalDate today = LocalDate.now(), ws = weekStart(today), ys = today.withDayOfYear(1);
        Map<String, Object> out = new LinkedHashMap<>();
        Object[][] spans = {{"week", swimsOf(u, ws, ws.plusDays(7))}, {"year", swimsOf(u, ys, ys.plusYears(1))},
                {"lj", swimsOf(u, LocalDate.MIN, LocalDate.MAX)}};
        for (Object[] span : spans) {
            @SuppressWarnings("unchecked") List<Post> list = (List<Post>) span[1];
            out.put(span[0] + "_number_format", String.valueOf(list.size()));
            out.put(span[0] + "_distance_format", String.valueOf(sum(list, p -> p.distance)));
            out.put(span[0] + "_time_format", hms(sum(list, p -> p.seconds)));
            Map<String, Integer> strokes = new HashMap<>();
            for (Post p : list) for (Map<String, String> lap : p.laps)
                strokes.merge(lap.getOrDefault("post", "").replaceAll("^[A-Za-z]+", ""), 1, Integer::sum);
            strokes.remove("");
            out.put(span[0] + "_post", strokes.entrySet().stream().max(Map.Entry.comparingByValue())
                    .map(Map.Entry::getKey).orElse("未定义泳姿"));
        }
        return out;
    }
}
