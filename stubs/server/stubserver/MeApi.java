// Stand-in replacement of the app's server: sign-up and orders (payment, cancel, refund, delete),
// frequent contacts, points, messages and favourites.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import stubserver.Api.Answer;
import stubserver.Api.Refused;
import stubserver.Api.Req;
import stubserver.Store.Activity;
import stubserver.Store.Contact;
import stubserver.Store.Message;
import stubserver.Store.Order;
import stubserver.Store.Participant;
import stubserver.Store.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.map;

final class MeApi {
    private MeApi() {
    }

    static final String ACT = "activity_collection", HOME = "recuperate_collection";

    static void register(Api.Routes r) {
        r.put("act_sign_up", MeApi::signUp);
        r.put("add_join_mem", MeApi::addContacts);
        r.put("get_join_mem", MeApi::contacts);
        r.put("get_order_join_mem", MeApi::participants);
        r.put("del_join_mem", MeApi::deleteContacts);
        r.put("get_prepai_no", MeApi::prepay);
        r.put("order_pey_cancel", req -> cancel(req, "已取消支付，订单已取消"));
        r.put("my_order", MeApi::myOrders);
        r.put("order_detail", MeApi::orderDetail);
        r.put("order_refund", MeApi::refund);
        r.put("order_cancel", req -> cancel(req, "订单已取消"));
        r.put("order_del", MeApi::deleteOrder);
        r.put("my_integral", MeApi::integral);
        r.put("get_message_list", MeApi::messages);
        r.put("del_message", MeApi::deleteMessage);
        r.put("set_message_read", MeApi::readMessage);
        r.put("my_collection", MeApi::collectionCounts);
        r.put("get_collection_list", MeApi::collection);
        r.put("set_collect", MeApi::setCollect);
    }

    // ---- sign-up ----

    /** memberJson = {listActivitySignUpMem:[{name,moblie[,id]}...]} (unquoted key: read leniently). */
    static Answer signUp(Req r) {
        User u = r.me();
        Store s = r.s;
        Activity a = s.activity(r.str("activityId"));
        if (a == null) throw new Refused("活动不存在");
        if (!s.status(a).equals("2")) throw new Refused("该活动报名已截止");
        JsonArray rows;
        try {
            JsonElement e = JsonParser.parseString(r.str("memberJson"));
            rows = e.getAsJsonObject().getAsJsonArray("listActivitySignUpMem");
        } catch (RuntimeException e) {
            throw new Refused("报名人信息有误");
        }
        if (rows == null || rows.size() == 0) throw new Refused("请添加报名人");
        Order o = new Order();
        o.id = s.nextId();
        o.userId = u.id;
        o.activityId = a.id;
        o.createMillis = s.now();
        o.createDate = Store.fmt(o.createMillis);
        o.orderNo = Store.orderNo(o.createMillis, o.id);
        for (JsonElement e : rows) {
            JsonObject m = e.getAsJsonObject();
            String name = text(m, "name"), phone = text(m, "moblie");
            if (name.isEmpty()) throw new Refused("报名人姓名不能为空");
            if (!Api.isPhone(phone)) throw new Refused("报名人" + name + "的手机有误");
            Participant p = new Participant();
            p.id = s.nextId();
            p.name = name;
            p.moblie = phone;
            o.members.add(p);
        }
        BigDecimal amount = Store.dec(a.activityPrice).multiply(BigDecimal.valueOf(o.members.size()));
        o.orderAmount = Store.money(amount);
        boolean free = amount.signum() == 0;
        o.orderStatus = free ? "2" : "1";
        s.orders.add(o);
        if (free) s.message(u.id, "activity_orderattend", "报名成功", "您已成功报名“" + a.activityName + "”。", o.id);
        else s.message(u.id, "activity_orderwaitpay", "订单待支付", "您报名“" + a.activityName + "”的订单" + o.orderNo
                + "待支付，请在" + s.config.payTimeoutMinutes + "分钟内完成支付。", o.id);
        Map<String, Object> pay = map("id", o.id, "orderNo", o.orderNo, "orderAmount", o.orderAmount,
                "registrationNumber", o.members.size(), "orderStatus", o.orderStatus,
                "isAttentIntegral", a.isAttentIntegral, "memberIntegralValue", String.valueOf(s.balance(u.id)),
                "moneyValue", a.moneyValue, "integralValue", a.integralValue, "payPercent", a.payPercent,
                "useIntegralValue", "0");
        return Api.attrs(pay).msg(free ? "报名成功" : "订单已提交，请尽快支付");
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    // ---- frequent contacts ----

    static Answer addContacts(Req r) {
        User u = r.me();
        String[] names = r.str("name").split(","), phones = r.str("moblie").split(",");
        if (r.str("name").isEmpty() || names.length != phones.length) throw new Refused("请添加报名人员");
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().isEmpty()) throw new Refused("报名人姓名不能为空");
            if (!Api.isPhone(phones[i].trim())) throw new Refused("报名人" + names[i].trim() + "的手机有误");
        }
        int added = 0;
        outer:
        for (int i = 0; i < names.length; i++) {
            for (Contact c : r.s.contacts)
                if (c.userId.equals(u.id) && c.name.equals(names[i].trim()) && c.moblie.equals(phones[i].trim()))
                    continue outer;
            Contact c = new Contact();
            c.id = r.s.nextId();
            c.userId = u.id;
            c.name = names[i].trim();
            c.moblie = phones[i].trim();
            r.s.contacts.add(c);
            added++;
        }
        return Api.obj(String.valueOf(added)).msg(added > 0 ? "保存成功" : "常用报名人已存在");
    }

    static Answer contacts(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        for (Contact c : r.s.contacts)
            if (c.userId.equals(u.id)) rows.add(map("id", c.id, "name", c.name, "moblie", c.moblie));
        return Api.obj(rows);
    }

    static Answer deleteContacts(Req r) {
        User u = r.me();
        if (!r.has("id")) throw new Refused("请选择要删除的报名人");
        List<String> ids = java.util.Arrays.asList(r.str("id").split(","));
        r.s.contacts.removeIf(c -> c.userId.equals(u.id) && ids.contains(c.id));
        return Api.ok("删除成功");
    }

    static Answer participants(Req r) {
        Order o = order(r, r.me());
        List<Object> rows = new ArrayList<>();
        for (Participant p : o.members)
            rows.add(map("id", p.id, "name", p.name, "moblie", p.moblie));
        return Api.obj(rows);
    }

    // ---- orders ----

    /** The caller's order named by orderId, or a refusal. */
    static Order order(Req r, User u) {
        Order o = r.s.order(r.str("orderId"));
        if (o == null || o.deleted || !o.userId.equals(u.id)) throw new Refused("订单不存在");
        return o;
    }

    static Map<String, Object> activityEntity(Store s, Activity a) {
        Map<String, Object> m = s.activityRow(a);
        m.put("serverTel", s.config.serverTel);
        return m;
    }

    static Map<String, Object> orderRow(Store s, Order o) {
        Activity a = s.activity(o.activityId);
        String st = o.orderStatus;
        boolean cancellable = st.equals("2") && s.now() < a.start;
        return map("id", o.id, "orderNo", o.orderNo, "orderStatus", st, "registrationNumber", o.members.size(),
                "orderAmount", o.orderAmount, "payIntegral", o.payIntegral,
                "isPayIntegral", Integer.parseInt(o.payIntegral) > 0 ? "1" : "0", "paymentType", o.paymentType,
                "createDate", o.createDate, "isCancel", cancellable ? "1" : "0", "isAutoCancel", o.isAutoCancel,
                "isDelete", Api.in(st, "1", "3", "5", "6", "7") ? "2" : "1", "activityEntity", activityEntity(s, a));
    }

    static Answer myOrders(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        for (int i = r.s.orders.size() - 1; i >= 0; i--) {
            Order o = r.s.orders.get(i);
            if (o.userId.equals(u.id) && !o.deleted) rows.add(orderRow(r.s, o));
        }
        return Api.obj(r.page(rows)).attrs(map("memberIntegralValue", String.valueOf(r.s.balance(u.id))));
    }

    static Answer orderDetail(Req r) {
        User u = r.me();
        Order o = order(r, u);
        Map<String, Object> m = orderRow(r.s, o);
        List<Object> comment = new ArrayList<>();
        for (Store.Comment c : r.s.comments) if (o.id.equals(c.orderId)) comment.add(HomeApi.commentRow(r.s, c));
        m.put("memberIntegralValue", String.valueOf(r.s.balance(u.id)));
        m.put("serverTel", r.s.config.serverTel);
        m.put("comment", comment);
        return Api.attrs(m);
    }

    /**
     * Starts a payment: keeps amount and points on the order and answers the channel's payload. Nothing here
     * marks the order paid.
     */
    static Answer prepay(Req r) {
        User u = r.me();
        Store s = r.s;
        Order o = order(r, u);
        if (!o.orderStatus.equals("1")) throw new Refused("该订单无需支付");
        String type = r.str("payType");
        if (!type.matches("[123]")) throw new Refused("请选择支付方式");
        Activity a = s.activity(o.activityId);
        int used = r.num("payIntegral", 0);
        if (used < 0) throw new Refused("积分有误");
        if (used > 0) {
            if (!a.isAttentIntegral.equals("1")) throw new Refused("该活动不支持积分抵扣");
            if (used > s.balance(u.id)) throw new Refused("积分不足");
            BigDecimal discount = Store.dec(a.moneyValue).multiply(BigDecimal.valueOf(used))
                    .divide(Store.dec(a.integralValue), 2, RoundingMode.HALF_UP);
            BigDecimal max = Store.dec(o.orderAmount).multiply(Store.dec(a.payPercent)).divide(BigDecimal.valueOf(100));
            if (discount.compareTo(max) > 0) throw new Refused("积分抵扣不能超过订单金额的" + a.payPercent + "%");
        }
        o.payIntegral = String.valueOf(used);
        o.pendingPayAmount = r.has("payAmount") ? r.str("payAmount") : o.orderAmount;
        o.tradeNo = "T" + o.orderNo + s.nextId();
        if (type.equals("1"))
            return Api.obj("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.tradeNo + "&total_amount="
                    + o.pendingPayAmount + "&subject=" + a.activityName);
        if (type.equals("3")) return Api.obj(o.tradeNo);
        // The WeChat Pay payload carries fixed placeholder appId, partnerId and sign values, and
        // the Alipay string above carries no signature at all, so neither channel's SDK can
        // complete a real payment with what this stub returns; a real payment order has to be
        // signed with the merchant's key.
        return Api.obj(map("appId", "YOUR_WX_APP_ID", "partnerId", "stub_partner", "prepayId", o.tradeNo,
                "nonceStr", Long.toHexString(s.now()), "timestamp", String.valueOf(s.now() / 1000), "sign", "STUB_SIGN"));
    }

    /** Cancels an unpaid order, or a confirmed one that was not paid with money (free / points only). */
    static Answer cancel(Req r, String msg) {
        User u = r.me();
        Store s = r.s;
        Order o = order(r, u);
        boolean paidMoney = o.orderStatus.equals("2") && !o.paymentType.isEmpty() && Store.dec(o.orderAmount).signum() > 0;
        if (!o.orderStatus.equals("1") && !o.orderStatus.equals("2")) throw new Refused("该订单不能取消");
        if (paidMoney) throw new Refused("该订单已支付，请申请退款");
        boolean wasPaid = o.orderStatus.equals("2");
        o.orderStatus = "6";
        o.isAutoCancel = "0";
        Activity a = s.activity(o.activityId);
        s.message(u.id, "activity_ordercancel", "订单已取消", "您报名“" + a.activityName + "”的订单" + o.orderNo + "已取消。", o.id);
        int used = Integer.parseInt(o.payIntegral);
        if (wasPaid && used > 0) {
            s.addPoints(u.id, used, "取消订单退还积分");
            s.message(u.id, "activity_ordercancelntegral", "积分已退还", "订单" + o.orderNo + "取消，退还" + used + "积分。", o.id);
        }
        return Api.ok(msg);
    }

    static Answer refund(Req r) {
        User u = r.me();
        Order o = order(r, u);
        if (!o.orderStatus.equals("2") || o.paymentType.isEmpty()) throw new Refused("该订单不能申请退款");
        o.orderStatus = "4";
        r.s.message(u.id, "activity_orderapplyreturn", "退款申请已提交", "订单" + o.orderNo + "的退款申请已提交，请耐心等待。", o.id);
        return Api.ok("退款申请已提交");
    }

    static Answer deleteOrder(Req r) {
        Order o = order(r, r.me());
        if (!Api.in(o.orderStatus, "3", "5", "6", "7")) throw new Refused("该订单不能删除");
        o.deleted = true;
        return Api.ok("删除成功");
    }

    // ---- points ----

    static Answer integral(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        for (int i = r.s.points.size() - 1; i >= 0; i--) {
            Store.Points p = r.s.points.get(i);
            if (p.userId.equals(u.id))
                rows.add(map("instructions", p.instructions, "integralValue", (p.value > 0 ? "+" : "") + p.value,
                        "integralGainTime", p.integralGainTime));
        }
        return Api.obj(map("url", r.s.url("/page/rule"), "integraDetailAndCountVo",
                map("countNum", String.valueOf(r.s.balance(u.id)), "integralDetailVos", r.page(rows))));
    }

    // ---- messages ----

    static Answer messages(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        int unread = 0;
        for (int i = r.s.messages.size() - 1; i >= 0; i--) {
            Message m = r.s.messages.get(i);
            if (!m.userId.equals(u.id)) continue;
            if (m.isReal.equals("0")) unread++;
            rows.add(map("id", m.id, "moduleCode", m.moduleCode, "pushTitle", m.pushTitle, "pushContent", m.pushContent,
                    "createDate", m.createDate, "isReal", m.isReal, "businessId", m.businessId));
        }
        return Api.obj(r.page(rows)).attrs(map("unRealCount", String.valueOf(unread)));
    }

    static Message message(Req r, User u) {
        for (Message m : r.s.messages) if (m.id.equals(r.str("msgId")) && m.userId.equals(u.id)) return m;
        throw new Refused("消息不存在");
    }

    static Answer deleteMessage(Req r) {
        r.s.messages.remove(message(r, r.me()));
        return Api.ok("删除成功");
    }

    static Answer readMessage(Req r) {
        message(r, r.me()).isReal = "1";
        return Api.ok("操作成功");
    }

    // ---- favourites ----

    static Answer collectionCounts(Req r) {
        User u = r.me();
        return Api.obj(java.util.Arrays.asList(
                map("moduleCode", ACT, "collectionNum", String.valueOf(r.s.collected(u.id, ACT).size())),
                map("moduleCode", HOME, "collectionNum", String.valueOf(r.s.collected(u.id, HOME).size()))));
    }

    /** activity_collection (filtered by activityStatus) or recuperate_collection, newest first. */
    static Answer collection(Req r) {
        User u = r.me();
        Store s = r.s;
        String module = r.str("moduleCode");
        List<String> ids = new ArrayList<>(s.collected(u.id, module));
        java.util.Collections.reverse(ids);
        List<Object> rows = new ArrayList<>();
        if (module.equals(HOME)) {
            for (String id : ids) if (s.recuperate(id) != null) rows.add(s.recuperateRow(s.recuperate(id)));
            return Api.attrs(map("recuperateCount", String.valueOf(rows.size()), "recuperateList", rows));
        }
        if (!module.equals(ACT)) throw new Refused("收藏类型有误");
        int total = 0;
        for (String id : ids) {
            Activity a = s.activity(id);
            if (a == null) continue;
            total++;
            if (!r.has("activityStatus") || r.str("activityStatus").equals(s.status(a))) rows.add(s.activityRow(a));
        }
        return Api.attrs(map("activityCount", String.valueOf(total), "activityList", rows));
    }

    /** Toggles each business id in the module (moduleMcode as the app spells it, or moduleCode). */
    static Answer setCollect(Req r) {
        User u = r.me();
        String module = r.has("moduleMcode") ? r.str("moduleMcode") : r.str("moduleCode");
        if (!module.equals(ACT) && !module.equals(HOME)) throw new Refused("收藏类型有误");
        if (!r.has("businessId")) throw new Refused("请选择要操作的内容");
        Set<String> set = r.s.collected(u.id, module);
        boolean on = false;
        for (String id : r.str("businessId").split(",")) {
            id = id.trim();
            if (module.equals(ACT) ? r.s.activity(id) == null : r.s.recuperate(id) == null) throw new Refused("收藏对象不存在");
            on = !set.remove(id) && set.add(id);
        }
        return Api.obj(on ? "1" : "0").msg(on ? "收藏成功" : "已取消收藏");
    }
}
