// Stand-in replacement of the app's server (its backend): the in-memory data store,
// seeded from seed.json (classpath resource "/seed.json"), and the domain rules shared by the API areas.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** All server state. Every API call runs while holding this object's lock. */
public class Store {

    // ---- entities (public fields: tests read them; Gson fills them from the seed) ----

    public static class Config {
        public String serverTel, latestVersionName, centreLatitude, centreLongitude;
        public int signInPoints, postPoints, postPointsPerDay, commentPoints, payTimeoutMinutes, latestVersionCode;
        public String qiniuAccessKey, qiniuSecretKey, qiniuBucket;
        public String officialAddress, officialPhone, officialMail, companyProfile, downloadQr;
    }

    public static class User {
        public String id, mobile, password, nickname, sex = "2", cityId = "", headImg = "";
        public String latitude = "", longitude = "", canScan = "0", lastSignDate = "", createTime;
        public int ago;
    }

    /** A region row; the upper-case names are the keys the app reads. */
    public static class Area {
        public String ID, PARENT_ID, PARENT_NAME, AREA_NAME, AREA_INITIAL, AREA_SPELLING, AREA_FULL_SPELLING, LEVEL_NO, IS_HOT;
        public String logo = "";
    }

    public static class Theme { public String id, themeName, logo, recommend = "0"; }

    public static class RecuperateTheme { public String ID, TYPE_NAME; }

    public static class DaySet { public String dayName, beginDay, endDay; }

    public static class PriceSet { public String priceName, beginPrice, endPrice; }

    public static class Banner { public String bannerPic, linkType, moduleCode, businessId, url; }

    public static class Recuperate {
        public String id, funllName, shortName, themeId, cityId, logo, latitude, longitude, address, tel, introduce;
    }

    public static class Activity {
        public String id, activityName, activityPic, activityPrice, themeId, sendCityId, aimCityId, recuperateId = "", seriesId;
        public String isHot = "0", isAttentIntegral = "0", integralValue = "100", moneyValue = "1", payPercent = "0", introduce = "";
        public int signEndIn, startIn, days;
        public long signEnd, start, end;
    }

    public static class Article {
        public String id, articleTitle, articleAuthor = "", articleFrom = "", icon = "", content, createTime;
        public List<String> pics = new ArrayList<>();
        public int ago;
    }

    public static class Post {
        public String id, userId, content = "", createAddress = "", latitude = "", longitude = "", isBest = "0", isRecommend = "0";
        public String createTime;
        public List<String> pics = new ArrayList<>();
        public List<String> likes = new ArrayList<>();
        public int ago;
    }

    public static class Comment {
        public String id, moduleCode, businessId, userId, orderId = "", commentTxt, star = "", createDate;
        public int ago;
    }

    public static class Participant {
        public String id, name, moblie, checkedIn = "0";
    }

    public static class Order {
        public String id, orderNo, userId, activityId, orderStatus, orderAmount, paymentType = "", payIntegral = "0";
        public String isAutoCancel = "0", createDate, tradeNo = "", pendingPayAmount = "";
        public boolean deleted;
        public long createMillis;
        public List<Participant> members = new ArrayList<>();
        public int ago;
    }

    public static class Contact { public String id, userId, name, moblie; }

    public static class Message {
        public String id, userId, moduleCode, pushTitle, pushContent, businessId = "", isReal = "0", createDate;
        public int ago;
    }

    public static class Points {
        public String id, userId, instructions, integralGainTime;
        public int value, ago;
    }

    public static class Collect { public String userId, moduleCode, businessId; }

    public static class Feedback { public String id, userId, feedbackTxt, createDate; }

    public static class Upload {
        public final byte[] data;
        public final String contentType;
        Upload(byte[] data, String contentType) { this.data = data; this.contentType = contentType; }
    }

    /** The shape of seed.json. */
    static class Seed {
        Config config;
        List<User> users; List<Area> areas; List<Theme> themes; List<RecuperateTheme> recuperateThemes;
        List<Recuperate> recuperates; List<Activity> activities; List<DaySet> daySets; List<PriceSet> priceSets;
        List<Banner> banners; List<Article> stories, tips; List<String[]> follows; List<Post> posts;
        List<Comment> comments; List<Order> orders; List<Contact> contacts; List<Message> messages;
        List<Points> points; List<Collect> collects;
    }

    // ---- state ----

    public final Config config;
    public final List<User> users;
    public final List<Area> areas;
    public final List<Theme> themes;
    public final List<RecuperateTheme> recuperateThemes;
    public final List<Recuperate> recuperates;
    public final List<Activity> activities;
    public final List<DaySet> daySets;
    public final List<PriceSet> priceSets;
    public final List<Banner> banners;
    public final List<Article> stories, tips;
    public final List<Post> posts;
    public final List<Comment> comments;
    public final List<Order> orders;
    public final List<Contact> contacts;
    public final List<Message> messages;
    public final List<Points> points;
    public final List<Feedback> feedbacks = new ArrayList<>();
    /** userId -> ids of the users it follows, in the order followed. */
    public final Map<String, Set<String>> follows = new HashMap<>();
    /** userId + "|" + moduleCode -> collected business ids. */
    public final Map<String, Set<String>> collects = new HashMap<>();
    /** phone + "|" + codeType -> the validation code waiting to be used. */
    public final Map<String, String> codes = new HashMap<>();
    /** phone -> the last validation code sent to it (whatever its type). */
    public final Map<String, String> lastCodes = new HashMap<>();
    /** session token -> userId. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Qiniu key -> uploaded file. */
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    /** The image keys that the seed names: GET /img/<key> answers a placeholder for them. */
    final Set<String> seedImages = new HashSet<>();
    String baseUrl = "";
    private int seq = 1000;

    Store(String seedResource) {
        Seed s;
        String text;
        try (InputStream in = Store.class.getResourceAsStream(seedResource)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            s = new Gson().fromJson(text, Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + seedResource, e);
        }
        java.util.regex.Matcher keys = java.util.regex.Pattern.compile("\"([\\w.-]+\\.png)\"").matcher(text);
        while (keys.find()) seedImages.add(keys.group(1));
        long now = now();
        config = s.config;
        users = s.users; areas = s.areas; themes = s.themes; recuperateThemes = s.recuperateThemes;
        recuperates = s.recuperates; activities = s.activities; daySets = s.daySets; priceSets = s.priceSets;
        banners = s.banners; stories = s.stories; tips = s.tips; posts = s.posts; comments = s.comments;
        orders = s.orders; contacts = s.contacts; messages = s.messages; points = s.points;
        long day = 24L * 3600 * 1000, hour = 3600L * 1000;
        long today = startOfDay(now);
        for (User u : users) u.createTime = fmt(now - u.ago * hour);
        for (Activity a : activities) {
            a.signEnd = today + a.signEndIn * day + 18 * hour;
            a.start = today + a.startIn * day + 8 * hour;
            a.end = today + (a.startIn + a.days - 1) * day + 18 * hour;
        }
        for (Article a : stories) a.createTime = fmt(now - a.ago * hour);
        for (Article a : tips) a.createTime = fmt(now - a.ago * hour);
        for (Post p : posts) p.createTime = fmt(now - p.ago * hour);
        for (Comment c : comments) c.createDate = fmt(now - c.ago * hour);
        for (Order o : orders) {
            o.createMillis = now - o.ago * hour;
            o.createDate = fmt(o.createMillis);
            o.orderNo = orderNo(o.createMillis, o.id);
        }
        for (Message m : messages) m.createDate = fmt(now - m.ago * hour);
        for (Points p : points) p.integralGainTime = fmt(now - p.ago * hour);
        for (String[] f : s.follows) following(f[0]).add(f[1]);
        for (Collect c : s.collects) collected(c.userId, c.moduleCode).add(c.businessId);
    }

    // ---- ids, time, urls ----

    public String nextId() { return String.valueOf(++seq); }

    public long now() { return System.currentTimeMillis(); }

    static String fmt(long millis) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)); }

    String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date(now())); }

    static long startOfDay(long millis) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return f.parse(f.format(new Date(millis))).getTime();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String orderNo(long millis, String id) {
        return "GL" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis)) + id;
    }

    /** An image key (or a site-relative path) as an absolute URL under this server. */
    public String url(String key) {
        if (key == null || key.isEmpty()) return "";
        if (key.startsWith("http://") || key.startsWith("https://")) return key;
        if (key.startsWith("/")) return baseUrl + key;
        return baseUrl + "/img/" + key;
    }

    static String money(BigDecimal v) {
        String s = v.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    // ---- users and sessions ----

    public User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User userByToken(String userId, String token) {
        if (token == null || token.isEmpty()) return null;
        String id = tokens.get(token);
        return id != null && id.equals(userId) ? user(id) : null;
    }

    String newSession(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return token;
    }

    void endSessions(User u) { tokens.values().removeIf(id -> id.equals(u.id)); }

    /** The last validation code sent to a phone (for tests), or null. */
    public String lastCode(String phone) { return lastCodes.get(phone); }

    public Area area(String id) {
        for (Area a : areas) if (a.ID.equals(id)) return a;
        return null;
    }

    public String areaName(String id) {
        Area a = area(id);
        return a == null ? "" : a.AREA_NAME;
    }

    /** The city as the profile shows it: "浙江省 杭州". */
    public String cityName(User u) {
        Area a = area(u.cityId);
        if (a == null) return "";
        return a.PARENT_NAME.isEmpty() ? a.AREA_NAME : a.PARENT_NAME + " " + a.AREA_NAME;
    }

    // ---- follows and collections ----

    public Set<String> following(String userId) {
        Set<String> s = follows.get(userId);
        if (s == null) follows.put(userId, s = new LinkedHashSet<>());
        return s;
    }

    public List<String> fans(String userId) {
        List<String> r = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : follows.entrySet())
            if (e.getValue().contains(userId)) r.add(e.getKey());
        return r;
    }

    boolean follows(User viewer, String userId) { return viewer != null && following(viewer.id).contains(userId); }

    public Set<String> collected(String userId, String moduleCode) {
        String k = userId + "|" + moduleCode;
        Set<String> s = collects.get(k);
        if (s == null) collects.put(k, s = new LinkedHashSet<>());
        return s;
    }

    boolean isCollected(String userId, String moduleCode, String id) {
        Set<String> s = collects.get(userId + "|" + moduleCode);
        return s != null && s.contains(id);
    }

    // ---- points and messages ----

    public int balance(String userId) {
        int sum = 0;
        for (Points p : points) if (p.userId.equals(userId)) sum += p.value;
        return sum;
    }

    void addPoints(String userId, int value, String instructions) {
        Points p = new Points();
        p.id = nextId(); p.userId = userId; p.value = value; p.instructions = instructions;
        p.integralGainTime = fmt(now());
        points.add(p);
    }

    Message message(String userId, String moduleCode, String title, String content, String businessId) {
        Message m = new Message();
        m.id = nextId(); m.userId = userId; m.moduleCode = moduleCode; m.pushTitle = title; m.pushContent = content;
        m.businessId = businessId == null ? "" : businessId; m.createDate = fmt(now());
        messages.add(m);
        return m;
    }

    boolean hasUnread(String userId) {
        for (Message m : messages) if (m.userId.equals(userId) && m.isReal.equals("0")) return true;
        return false;
    }

    // ---- activities, recuperates ----

    public Activity activity(String id) {
        for (Activity a : activities) if (a.id.equals(id)) return a;
        return null;
    }

    public Recuperate recuperate(String id) {
        for (Recuperate r : recuperates) if (r.id.equals(id)) return r;
        return null;
    }

    /** "2" while sign-up is open, "3" once it closed. */
    String status(Activity a) { return now() <= a.signEnd ? "2" : "3"; }

    boolean finished(Activity a) { return a.end < now(); }

    String themeName(String id) {
        for (Theme t : themes) if (t.id.equals(id)) return t.themeName;
        return "";
    }

    String recuperateThemeName(String id) {
        for (RecuperateTheme t : recuperateThemes) if (t.ID.equals(id)) return t.TYPE_NAME;
        return "";
    }

    int activityCount(Recuperate r) {
        int n = 0;
        for (Activity a : activities) if (r.id.equals(a.recuperateId) && !finished(a)) n++;
        return n;
    }

    /** The list row of an activity (HotActAdapter, CollectActAdapter, home cells). */
    Map<String, Object> activityRow(Activity a) {
        return Api.map("id", a.id, "activityName", a.activityName, "activityPic", url(a.activityPic),
                "activityPrice", a.activityPrice, "activityStatus", status(a), "theme", themeName(a.themeId),
                "sendCity", areaName(a.sendCityId), "aimCity", areaName(a.aimCityId),
                "activitySignEndTime", fmt(a.signEnd), "activityStartTime", fmt(a.start), "activityEndTime", fmt(a.end),
                "isAttentIntegral", a.isAttentIntegral, "integralValue", a.integralValue, "moneyValue", a.moneyValue,
                "payPercent", a.payPercent);
    }

    Map<String, Object> recuperateRow(Recuperate r) {
        return Api.map("id", r.id, "funllName", r.funllName, "shortName", r.shortName,
                "optionName", recuperateThemeName(r.themeId), "cityName", areaName(r.cityId),
                "activityCount", String.valueOf(activityCount(r)), "logo", url(r.logo));
    }

    // ---- orders ----

    public Order order(String id) {
        for (Order o : orders) if (o.id.equals(id)) return o;
        return null;
    }

    /** Time-driven order changes: unpaid orders time out, experienced ones complete. */
    void tick() {
        long now = now();
        for (Order o : orders) {
            Activity a = activity(o.activityId);
            if (o.orderStatus.equals("1") && now - o.createMillis > config.payTimeoutMinutes * 60_000L) {
                o.orderStatus = "6";
                o.isAutoCancel = "1";
                message(o.userId, "activity_orderautocancel", "订单已自动取消",
                        "您的订单" + o.orderNo + "超过支付时效，已自动取消。", o.id);
            } else if (o.orderStatus.equals("2") && a != null && a.end < now) {
                o.orderStatus = "3";
            }
        }
    }

    // ---- member codes (the QR code of a sign-up participant) ----

    /** The code printed on a participant's QR picture: "GLM-<participantId>-<check>". */
    public static String memberCode(String participantId) {
        return "GLM-" + participantId + "-" + check(participantId);
    }

    private static String check(String id) {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(("goodlongota member " + id).getBytes(StandardCharsets.UTF_8));
        return String.format("%08X", crc.getValue());
    }

    /** The participant a scanned code names, with its order at index 0, or null. */
    Object[] decodeMemberCode(String code) {
        String[] p = code == null ? new String[0] : code.trim().split("-");
        if (p.length != 3 || !p[0].equals("GLM") || !check(p[1]).equals(p[2])) return null;
        for (Order o : orders)
            for (Participant m : o.members) if (m.id.equals(p[1])) return new Object[]{o, m};
        return null;
    }
}
