// Stand-in replacement of the app's server: the feed (posts, likes, comments), follows, user pages
// and user search.
package stubserver;

import stubserver.Api.Answer;
import stubserver.Api.Refused;
import stubserver.Api.Req;
import stubserver.Store.Comment;
import stubserver.Store.Post;
import stubserver.Store.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.Api.map;

final class FeedApi {
    private FeedApi() {
    }

    static void register(Api.Routes r) {
        r.put("get_dynamic_list", FeedApi::list);
        r.put("get_dynamic_detail", FeedApi::detail);
        r.put("add_like", FeedApi::like);
        r.put("add_comment", FeedApi::comment);
        r.put("del_dynamic", FeedApi::delete);
        r.put("add_attention", FeedApi::follow);
        r.put("send_dynamic", FeedApi::send);
        r.put("get_my_attention", req -> people(req, req.me(), true));
        r.put("get_my_fans", req -> people(req, req.me(), false));
        r.put("get_ta_attention", req -> people(req, target(req), true));
        r.put("get_ta_fans", req -> people(req, target(req), false));
        r.put("get_home_page", FeedApi::homePage);
        r.put("search_user", FeedApi::search);
    }

    // ---- posts ----

    static Post post(Store s, String id) {
        for (Post p : s.posts) if (p.id.equals(id)) return p;
        throw new Refused("该动态已删除");
    }

    static int commentCount(Store s, Post p) {
        int n = 0;
        for (Comment c : s.comments) if (c.moduleCode.equals("dynamic_comment") && c.businessId.equals(p.id)) n++;
        return n;
    }

    /** The row of a post as the feed, the user page and the detail show it. */
    static Map<String, Object> row(Store s, Post p, User viewer) {
        User a = s.user(p.userId);
        List<Object> pics = new ArrayList<>();
        for (String k : p.pics) pics.add(map("picUrl", s.url(k)));
        return map("id", p.id, "createTime", p.createTime, "isBest", p.isBest, "isRecommend", p.isRecommend,
                "content", p.content, "createAddress", p.createAddress,
                "clickNumber", String.valueOf(p.likes.size()), "commentsNumber", String.valueOf(commentCount(s, p)),
                "memberEntity", map("id", a.id, "nickname", a.nickname, "headImgUrl", s.url(a.headImg),
                        "isAttent", s.follows(viewer, a.id) ? "1" : "0"),
                "picList", pics);
    }

    /** Newest first. */
    static List<Post> newest(Store s) {
        List<Post> r = new ArrayList<>(s.posts);
        r.sort((x, y) -> y.createTime.compareTo(x.createTime) != 0 ? y.createTime.compareTo(x.createTime)
                : Integer.compare(Integer.parseInt(y.id), Integer.parseInt(x.id)));
        return r;
    }

    static Answer list(Req r) {
        User viewer = r.viewer();
        List<Object> rows = new ArrayList<>();
        for (Post p : r.page(newest(r.s))) rows.add(row(r.s, p, viewer));
        return Api.obj(rows);
    }

    static Answer detail(Req r) {
        Store s = r.s;
        User viewer = r.viewer();
        Post p = post(s, r.str("dynamicId"));
        Map<String, Object> o = row(s, p, viewer);
        List<Object> praise = new ArrayList<>();
        for (int i = p.likes.size() - 1; i >= 0; i--) {
            User u = s.user(p.likes.get(i));
            if (u != null) praise.add(map("userID", u.id, "headImgUrl", s.url(u.headImg)));
        }
        List<Object> comments = new ArrayList<>();
        for (Comment c : s.comments)
            if (c.moduleCode.equals("dynamic_comment") && c.businessId.equals(p.id)) comments.add(HomeApi.commentRow(s, c));
        o.put("praiseList", praise);
        o.put("commentList", comments);
        o.put("isPraise", viewer != null && p.likes.contains(viewer.id) ? "1" : "0");
        return Api.attrs(o);
    }

    static Answer like(Req r) {
        User u = r.me();
        Post p = post(r.s, r.str("businessId"));
        if (p.likes.contains(u.id)) throw new Refused("您已经赞过了");
        p.likes.add(u.id);
        return Api.obj("1").msg("点赞成功");
    }

    /** A post's comment, or (moduleCode activity_comment) the review of a finished order. */
    static Answer comment(Req r) {
        User u = r.me();
        Store s = r.s;
        String text = r.str("commentTxt");
        if (text.isEmpty()) throw new Refused("请输入评论内容");
        Comment c = new Comment();
        c.id = s.nextId();
        c.userId = u.id;
        c.commentTxt = text;
        c.createDate = Store.fmt(s.now());
        if (r.str("moduleCode").equals("activity_comment")) {
            Store.Order o = MeApi.order(r, u);
            if (!o.orderStatus.equals("3") && !o.orderStatus.equals("7")) throw new Refused("活动结束后才能评价");
            for (Comment x : s.comments) if (o.id.equals(x.orderId)) throw new Refused("该订单已评价");
            int star = Math.max(1, Math.min(5, r.num("star", 5)));
            c.moduleCode = "activity_comment";
            c.businessId = o.activityId;
            c.orderId = o.id;
            c.star = String.valueOf(star);
            s.comments.add(c);
            int n = s.config.commentPoints;
            s.addPoints(u.id, n, "活动评价");
            s.message(u.id, "activity_comment", "评价奖励积分", "感谢您的评价，获得" + n + "积分。", o.id);
            return Api.obj(c.id).msg("评价成功");
        }
        Post p = post(s, r.str("businessId"));
        c.moduleCode = "dynamic_comment";
        c.businessId = p.id;
        s.comments.add(c);
        return Api.obj(c.id).msg("评论成功");
    }

    static Answer delete(Req r) {
        User u = r.me();
        Post p = post(r.s, r.str("dynamicId"));
        if (!p.userId.equals(u.id)) throw new Refused("只能删除自己的动态");
        r.s.posts.remove(p);
        r.s.comments.removeIf(c -> c.moduleCode.equals("dynamic_comment") && c.businessId.equals(p.id));
        return Api.ok("删除成功");
    }

    static Answer send(Req r) {
        User u = r.me();
        Store s = r.s;
        String content = r.str("content"), names = r.str("picNames");
        if (content.isEmpty() && names.isEmpty()) throw new Refused("发布内容不能为空");
        Post p = new Post();
        p.id = s.nextId();
        p.userId = u.id;
        p.content = content;
        p.createAddress = r.str("address");
        p.latitude = r.str("latitude");
        p.longitude = r.str("longitude");
        p.createTime = Store.fmt(s.now());
        for (String k : names.split(",")) if (!k.trim().isEmpty()) p.pics.add(k.trim());
        s.posts.add(p);
        int today = 0;
        for (Store.Points x : s.points)
            if (x.userId.equals(u.id) && x.instructions.equals("发布动态") && x.integralGainTime.startsWith(s.today())) today++;
        int n = today < s.config.postPointsPerDay ? s.config.postPoints : 0;
        if (n > 0) {
            s.addPoints(u.id, n, "发布动态");
            s.message(u.id, "USER_MESSAGE", "积分到账", "发布动态获得" + n + "积分。", "");
        }
        return Api.attrs(map("id", p.id, "integralCount", n)).msg("发布成功");
    }

    // ---- follows ----

    static User target(Req r) {
        String id = r.has("tUserId") ? r.str("tUserId") : r.str("userId");
        User u = r.s.user(id);
        if (u == null) throw new Refused("用户不存在");
        return u;
    }

    static Answer follow(Req r) {
        User me = r.me();
        User other = r.s.user(r.str("attentionUserId"));
        if (other == null) throw new Refused("用户不存在");
        if (other.id.equals(me.id)) throw new Refused("不能关注自己");
        if (r.s.following(me.id).remove(other.id)) return Api.obj("0").msg("已取消关注");
        r.s.following(me.id).add(other.id);
        return Api.obj("1").msg("关注成功");
    }

    /** Whom the user follows (following) or who follows the user, with the viewer's follow state. */
    static Answer people(Req r, User whose, boolean following) {
        Store s = r.s;
        User viewer = r.viewer();
        List<String> ids = following ? new ArrayList<>(s.following(whose.id)) : s.fans(whose.id);
        List<Object> rows = new ArrayList<>();
        for (String id : r.page(ids)) {
            User u = s.user(id);
            if (u != null)
                rows.add(map("memberId", u.id, "nickName", u.nickname, "headerUrl", s.url(u.headImg),
                        "isAttend", s.follows(viewer, u.id) ? "1" : "0"));
        }
        String follows = String.valueOf(s.following(whose.id).size()), fans = String.valueOf(s.fans(whose.id).size());
        return Api.obj(rows).attrs(map("attentionCount", follows, "fansCount", fans,
                "taAttentionCount", follows, "taFansCount", fans));
    }

    /** A user's page: profile and posts. memberId is the viewer, TmemberId the page's user ("" = mine). */
    static Answer homePage(Req r) {
        Store s = r.s;
        User viewer = s.userByToken(r.str("memberId"), r.str("token"));
        User u = s.user(r.has("TmemberId") ? r.str("TmemberId") : r.str("memberId"));
        if (u == null) throw new Refused(r.has("TmemberId") ? "用户不存在" : "请先登录");
        List<Post> mine = new ArrayList<>();
        for (Post p : newest(s)) if (p.userId.equals(u.id)) mine.add(p);
        List<Object> rows = new ArrayList<>();
        for (Post p : r.page(mine)) rows.add(row(s, p, viewer));
        return Api.obj(map("id", u.id, "nickname", u.nickname, "headImgUrl", s.url(u.headImg), "sex", u.sex,
                "cityName", s.areaName(u.cityId), "isAttent", s.follows(viewer, u.id) ? "1" : "0",
                "attentCount", String.valueOf(s.following(u.id).size()), "fansCount", String.valueOf(s.fans(u.id).size()),
                "dynamicList", rows));
    }

    static Answer search(Req r) {
        Store s = r.s;
        String name = r.str("nickName");
        if (name.isEmpty()) throw new Refused("请输入要搜索的昵称");
        User viewer = r.viewer();
        List<User> found = new ArrayList<>();
        for (User u : s.users)
            if (u.nickname.contains(name) && (viewer == null || !u.id.equals(viewer.id))) found.add(u);
        List<Object> rows = new ArrayList<>();
        for (User u : r.page(found))
            rows.add(map("id", u.id, "nickname", u.nickname, "headImgUrl", s.url(u.headImg),
                    "cityName", s.areaName(u.cityId), "isAttent", s.follows(viewer, u.id) ? "1" : "0"));
        return Api.obj(rows).attrs(map("rowCount", String.valueOf(found.size())));
    }
}
