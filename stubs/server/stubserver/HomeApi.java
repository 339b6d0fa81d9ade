// Stand-in replacement of the app's server: the home tab (home page, sign-in, QR scan), activities,
// themes, filters, cities, nursing homes, stories, tips, the detail screens and the nearby lists.
package stubserver;

import stubserver.Api.Answer;
import stubserver.Api.Refused;
import stubserver.Api.Req;
import stubserver.Store.Activity;
import stubserver.Store.Area;
import stubserver.Store.Article;
import stubserver.Store.Order;
import stubserver.Store.Participant;
import stubserver.Store.Recuperate;
import stubserver.Store.User;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.map;

final class HomeApi {
    private HomeApi() {
    }

    static void register(Api.Routes r) {
        r.put("home", HomeApi::home);
        r.put("is_scan_and_signin", HomeApi::status);
        r.put("sign_in", HomeApi::signIn);
        r.put("scan_mem", HomeApi::scanMember);
        r.put("get_act_list", HomeApi::actList);
        r.put("his_act_list", HomeApi::pastEditions);
        r.put("get_act_them_list", HomeApi::themes);
        r.put("get_act_day_list", req -> Api.obj(map("daysSetList", req.s.daySets)));
        r.put("get_act_price_list", req -> Api.obj(map("priceSetList", req.s.priceSets)));
        r.put("get_act_city_list", HomeApi::cities);
        r.put("get_comment_list", HomeApi::comments);
        r.put("get_home_list", HomeApi::recuperates);
        r.put("get_recuperate_city_list", HomeApi::recuperateCities);
        r.put("get_recuperate_theme_list", HomeApi::recuperateThemes);
        r.put("get_story_list", HomeApi::stories);
        r.put("tip_list", HomeApi::tips);
        r.put("act_detail", HomeApi::actDetail);
        r.put("recuperate_detail", HomeApi::recuperateDetail);
        r.put("get_near_recuperate_list", HomeApi::nearRecuperates);
        r.put("get_near_member_list", HomeApi::nearMembers);
    }

    // ---- home, status, sign-in, scan ----

    static Map<String, Object> flags(Store s, User u) {
        return map("isMessage", u != null && s.hasUnread(u.id) ? "1" : "0",
                "isCanScan", u != null && u.canScan.equals("1") ? "1" : "0",
                "isSignin", u != null && u.lastSignDate.equals(s.today()) ? "1" : "0");
    }

    static Answer home(Req r) {
        Store s = r.s;
        Map<String, Object> o = flags(s, r.viewer());
        o.put("isNewVersion", AccountApi.versionInfo(r).get("isNewVersion"));
        List<Object> banners = new ArrayList<>();
        for (Store.Banner b : s.banners)
            banners.add(map("bannerPic", s.url(b.bannerPic), "linkType", b.linkType, "moduleCode", b.moduleCode,
                    "businessId", b.businessId, "url", s.url(b.url)));
        o.put("bannerList", banners);
        List<Object> homes = new ArrayList<>();
        for (Recuperate rec : s.recuperates) {
            List<Object> acts = new ArrayList<>();
            for (Activity a : s.activities)
                if (rec.id.equals(a.recuperateId) && !s.finished(a))
                    acts.add(map("id", a.id, "activityName", a.activityName, "activityPrice", a.activityPrice,
                            "activityPic", s.url(a.activityPic)));
            homes.add(map("id", rec.id, "shortName", rec.shortName, "logo", s.url(rec.logo), "activityList", acts));
        }
        o.put("recuperateList", homes);
        return Api.obj(o);
    }

    static Answer status(Req r) {
        return Api.obj(flags(r.s, r.me()));
    }

    static Answer signIn(Req r) {
        User u = r.me();
        Store s = r.s;
        if (u.lastSignDate.equals(s.today())) throw new Refused("今日已签到，明天再来吧");
        u.lastSignDate = s.today();
        int n = s.config.signInPoints;
        s.addPoints(u.id, n, "每日签到");
        s.message(u.id, "USER_MESSAGE", "积分到账", "今日签到成功，获得" + n + "积分。", "");
        return Api.obj(String.valueOf(n)).msg("签到成功");
    }

    /** Checks in the sign-up participant whose code was scanned (organisers only). */
    static Answer scanMember(Req r) {
        User u = r.me();
        if (!u.canScan.equals("1")) throw new Refused("您没有扫码核销的权限");
        Object[] found = r.s.decodeMemberCode(r.str("towCode"));
        if (found == null) throw new Refused("无效的会员码");
        Order o = (Order) found[0];
        Participant m = (Participant) found[1];
        Activity a = r.s.activity(o.activityId);
        String status = o.orderStatus;
        if (status.equals("1")) throw new Refused("该报名订单尚未支付");
        if (status.equals("4") || status.equals("5") || status.equals("6")) throw new Refused("该报名订单已取消");
        String message;
        if (m.checkedIn.equals("1")) {
            message = "该报名人已签到";
        } else {
            m.checkedIn = "1";
            message = "签到成功：" + (a == null ? "" : a.activityName);
            if (status.equals("2")) {
                o.orderStatus = "7";
                r.s.message(o.userId, "activity_orderattend", "活动签到成功",
                        m.name + "已签到参加“" + (a == null ? "" : a.activityName) + "”。", o.id);
            }
        }
        return Api.obj(map("message", message, "name", m.name, "moblie", m.moblie)).msg(message);
    }

    // ---- activities ----

    static Answer actList(Req r) {
        Store s = r.s;
        BigDecimal minPrice = r.has("beginPrice") ? Store.dec(r.str("beginPrice")) : null;
        BigDecimal maxPrice = r.has("endPrice") ? Store.dec(r.str("endPrice")) : null;
        int minDay = r.num("beginDay", 0), maxDay = r.num("endDay", Integer.MAX_VALUE);
        String beginDate = r.str("beginDate"), endDate = r.str("endDate");
        List<Object> rows = new ArrayList<>();
        for (Activity a : s.activities) {
            if (s.finished(a)) continue;
            if (r.str("isHot").equals("1") && !a.isHot.equals("1")) continue;
            if (r.has("themeId") && !r.str("themeId").equals(a.themeId)) continue;
            if (r.has("recuperateId") && !r.str("recuperateId").equals(a.recuperateId)) continue;
            if (r.has("sendCityId") && !r.str("sendCityId").equals(a.sendCityId)) continue;
            if (r.has("aimCityId") && !r.str("aimCityId").equals(a.aimCityId)) continue;
            BigDecimal price = Store.dec(a.activityPrice);
            if (minPrice != null && price.compareTo(minPrice) < 0) continue;
            if (maxPrice != null && price.compareTo(maxPrice) > 0) continue;
            if (a.days < minDay || a.days > maxDay) continue;
            String start = Store.fmt(a.start).substring(0, 10), end = Store.fmt(a.end).substring(0, 10);
            if (!beginDate.isEmpty() && start.compareTo(beginDate) < 0) continue;
            if (!endDate.isEmpty() && end.compareTo(endDate) > 0) continue;
            rows.add(s.activityRow(a));
        }
        List<Object> page = r.page(rows);
        return Api.attrs(page.isEmpty() ? map() : map("activityList", page, "rowCount", String.valueOf(rows.size())));
    }

    /** The finished editions of the activity's series. */
    static Answer pastEditions(Req r) {
        Activity a = r.s.activity(r.str("activityId"));
        if (a == null) throw new Refused("活动不存在");
        List<Object> rows = new ArrayList<>();
        for (Activity x : r.s.activities)
            if (x != a && x.seriesId.equals(a.seriesId) && r.s.finished(x)) rows.add(r.s.activityRow(x));
        return Api.obj(r.page(rows));
    }

    /** type "1": the recommended themes (paged); "": all themes, "全部" first (the filter). */
    static Answer themes(Req r) {
        List<Object> rows = new ArrayList<>();
        boolean recommended = r.str("type").equals("1");
        if (!recommended) rows.add(map("id", "", "themeName", "全部", "logo", ""));
        for (Store.Theme t : r.s.themes)
            if (!recommended || t.recommend.equals("1"))
                rows.add(map("id", t.id, "themeName", t.themeName, "logo", r.s.url(t.logo)));
        return Api.obj(recommended ? r.page(rows) : rows);
    }

    static Map<String, Object> areaRow(Store s, Area a) {
        return map("ID", a.ID, "PARENT_ID", a.PARENT_ID, "PARENT_NAME", a.PARENT_NAME, "AREA_NAME", a.AREA_NAME,
                "AREA_INITIAL", a.AREA_INITIAL, "AREA_SPELLING", a.AREA_SPELLING,
                "AREA_FULL_SPELLING", a.AREA_FULL_SPELLING, "LEVEL_NO", a.LEVEL_NO, "IS_HOT", a.IS_HOT);
    }

    /** type 1 all regions, 2 popular destinations (paged, with counts), 3 departure cities, 4 destinations. */
    static Answer cities(Req r) {
        Store s = r.s;
        String type = r.str("type");
        List<Object> rows = new ArrayList<>();
        if (type.equals("1")) {
            for (Area a : s.areas) rows.add(areaRow(s, a));
            return Api.obj(rows);
        }
        Set<String> ids = new LinkedHashSet<>();
        for (Activity a : s.activities)
            if (!s.finished(a)) ids.add(type.equals("3") ? a.sendCityId : a.aimCityId);
        if (type.equals("2")) {
            for (String id : ids) {
                int n = 0;
                for (Activity a : s.activities) if (id.equals(a.aimCityId) && !s.finished(a)) n++;
                Area a = s.area(id);
                rows.add(map("ID", id, "AREA_NAME", a.AREA_NAME, "activityCount", String.valueOf(n), "logo", s.url(a.logo)));
            }
            return Api.obj(r.page(rows));
        }
        rows.add(map("ID", "", "AREA_NAME", "全部"));
        for (String id : ids) rows.add(map("ID", id, "AREA_NAME", s.areaName(id)));
        return Api.obj(rows);
    }

    /** Reviews of an activity: those of every edition of its series, newest first. */
    static Answer comments(Req r) {
        Store s = r.s;
        Activity a = s.activity(r.str("businessId"));
        String module = r.has("moduleCode") ? r.str("moduleCode") : "activity_comment";
        List<Object> rows = new ArrayList<>();
        for (int i = s.comments.size() - 1; i >= 0; i--) {
            Store.Comment c = s.comments.get(i);
            if (!c.moduleCode.equals(module)) continue;
            Activity ca = s.activity(c.businessId);
            boolean same = c.businessId.equals(r.str("businessId"))
                    || (a != null && ca != null && module.equals("activity_comment") && ca.seriesId.equals(a.seriesId));
            if (same) rows.add(commentRow(s, c));
        }
        return Api.obj(r.page(rows));
    }

    static Map<String, Object> commentRow(Store s, Store.Comment c) {
        User u = s.user(c.userId);
        return map("id", c.id, "userId", c.userId, "nickName", u == null ? "" : u.nickname,
                "headUrl", u == null ? "" : s.url(u.headImg), "commentTxt", c.commentTxt, "star", c.star,
                "createDate", c.createDate);
    }

    // ---- nursing homes ----

    static Answer recuperates(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Recuperate rec : r.s.recuperates) {
            if (r.has("cityId") && !r.str("cityId").equals(rec.cityId)) continue;
            if (r.has("themeId") && !r.str("themeId").equals(rec.themeId)) continue;
            rows.add(r.s.recuperateRow(rec));
        }
        return Api.obj(r.page(rows));
    }

    static Answer recuperateCities(Req r) {
        List<Object> rows = new ArrayList<>();
        rows.add(map("ID", "", "AREA_NAME", "全部"));
        Set<String> ids = new LinkedHashSet<>();
        for (Recuperate rec : r.s.recuperates) ids.add(rec.cityId);
        for (String id : ids) rows.add(map("ID", id, "AREA_NAME", r.s.areaName(id)));
        return Api.obj(rows);
    }

    static Answer recuperateThemes(Req r) {
        List<Object> rows = new ArrayList<>();
        rows.add(map("ID", "", "TYPE_NAME", "全部"));
        rows.addAll(r.s.recuperateThemes);
        return Api.obj(rows);
    }

    // ---- stories and tips ----

    static Answer stories(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Article a : r.s.stories) {
            List<Object> pics = new ArrayList<>();
            for (String p : a.pics) pics.add(map("picUrl", r.s.url(p)));
            rows.add(map("id", a.id, "articleTitle", a.articleTitle, "articleAuthor", a.articleAuthor,
                    "createTime", a.createTime, "sunsetFileList", pics, "contentUrl", r.s.url("/page/story/" + a.id)));
        }
        return Api.obj(r.page(rows));
    }

    static Answer tips(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Article a : r.s.tips)
            rows.add(map("id", a.id, "articleTitle", a.articleTitle, "articleFrom", a.articleFrom,
                    "createTime", a.createTime, "icon", r.s.url(a.icon), "contentUrl", r.s.url("/page/tip/" + a.id)));
        return Api.obj(r.page(rows));
    }

    // ---- detail screens ----

    static Answer actDetail(Req r) {
        Store s = r.s;
        Activity a = s.activity(r.str("activityId"));
        if (a == null) throw new Refused("活动不存在");
        String viewer = r.viewerId();
        Map<String, Object> o = s.activityRow(a);
        int reviews = 0, past = 0;
        for (Store.Comment c : s.comments) {
            Activity ca = s.activity(c.businessId);
            if (c.moduleCode.equals("activity_comment") && ca != null && ca.seriesId.equals(a.seriesId)) reviews++;
        }
        for (Activity x : s.activities) if (x != a && x.seriesId.equals(a.seriesId) && s.finished(x)) past++;
        List<Object> friends = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Order ord : s.orders) {
            if (!ord.activityId.equals(a.id) || Api.in(ord.orderStatus, "4", "5", "6")) continue;
            User u = s.user(ord.userId);
            if (u != null && !u.id.equals(viewer) && seen.add(u.id))
                friends.add(map("userId", u.id, "nickName", u.nickname, "headImg", s.url(u.headImg)));
        }
        o.put("introduce", a.introduce);
        o.put("isCollect", s.isCollected(viewer, "activity_collection", a.id) ? "1" : "0");
        o.put("commentCount", String.valueOf(reviews));
        o.put("hisCount", String.valueOf(past));
        o.put("joinFriendList", friends);
        return Api.attrs(o);
    }

    static Answer recuperateDetail(Req r) {
        Store s = r.s;
        Recuperate rec = s.recuperate(r.str("id"));
        if (rec == null) throw new Refused("机构不存在");
        Map<String, Object> o = s.recuperateRow(rec);
        o.put("address", rec.address);
        o.put("tel", rec.tel);
        o.put("introduce", rec.introduce);
        o.put("isCollect", s.isCollected(r.viewerId(), "recuperate_collection", rec.id) ? "1" : "0");
        return Api.attrs(o);
    }

    // ---- nearby ----

    /** Metres between two points (haversine). */
    static long distance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return Math.round(2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    private static double coord(String v, String dflt) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return Double.parseDouble(dflt);
        }
    }

    /** Rows ordered by "dis" (metres from the sent point; the city centre when none was sent). */
    private static List<Object> byDistance(Req r, List<Map<String, Object>> rows) {
        double lat = coord(r.str("latitude"), r.s.config.centreLatitude);
        double lng = coord(r.str("longitude"), r.s.config.centreLongitude);
        for (Map<String, Object> m : rows)
            m.put("dis", String.valueOf(distance(lat, lng, coord((String) m.get("latitude"), "0"),
                    coord((String) m.get("logitude"), "0"))));
        rows.sort(Comparator.comparingLong(m -> Long.parseLong((String) m.get("dis"))));
        return r.page(new ArrayList<Object>(rows));
    }

    static Answer nearRecuperates(Req r) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Recuperate rec : r.s.recuperates) {
            Map<String, Object> m = r.s.recuperateRow(rec);
            m.put("latitude", rec.latitude);
            m.put("logitude", rec.longitude);
            rows.add(m);
        }
        return Api.obj(byDistance(r, rows));
    }

    static Answer nearMembers(Req r) {
        String me = r.viewerId();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User u : r.s.users)
            if (!u.id.equals(me) && !u.latitude.isEmpty() && !u.longitude.isEmpty())
                rows.add(map("id", u.id, "nickName", u.nickname, "sex", u.sex, "headImg", r.s.url(u.headImg),
                        "latitude", u.latitude, "logitude", u.longitude));
        return Api.obj(byDistance(r, rows));
    }
}
