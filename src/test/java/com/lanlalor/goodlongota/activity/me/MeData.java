package com.lanlalor.goodlongota.activity.me;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlalor.goodlongota.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;
import stubserver.StubServer;

/** Server data for the me-area tests (a fresh user per test, orders of a given state) and view look-ups. */
final class MeData {
    private static final AtomicInteger SEQ = new AtomicInteger();

    private MeData() {
    }

    /** A new user with password 123456; returns its id (the phone is "1378" + 7 digits of the id). */
    static Store.User newUser(StubServer server) {
        Store s = server.store();
        synchronized (s) {
            Store.User u = new Store.User();
            u.id = s.nextId();
            u.mobile = String.format("1378%07d", SEQ.incrementAndGet());
            u.password = "123456";
            u.nickname = "测试" + u.id;
            s.users.add(u);
            return u;
        }
    }

    /** An order of the user for the activity, in the given status, paid through paymentType ("" = none). */
    static Store.Order order(StubServer server, Store.User u, String activityId, String status, String paymentType,
                             String... names) {
        Store s = server.store();
        synchronized (s) {
            Store.Order o = new Store.Order();
            o.id = s.nextId();
            o.userId = u.id;
            o.activityId = activityId;
            o.orderStatus = status;
            o.paymentType = paymentType;
            o.createMillis = s.now();
            o.createDate = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(o.createMillis));
            o.orderNo = "GLT" + o.id;
            for (String name : names) {
                Store.Participant p = new Store.Participant();
                p.id = s.nextId();
                p.name = name;
                p.moblie = "13900000000";
                o.members.add(p);
            }
            o.orderAmount = new java.math.BigDecimal(s.activity(activityId).activityPrice)
                    .multiply(java.math.BigDecimal.valueOf(o.members.size())).toPlainString();
            s.orders.add(o);
            return o;
        }
    }

    /** Every text shown under the view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** The laid-out list row that shows the text (a tap on it reaches the list), or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getChildAdapterPosition(child) != RecyclerView.NO_POSITION && texts(child).contains(text)) return child;
        }
        return null;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Confirms the dialog on top (TipsDialog) and returns the text it asked. */
    static String confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        String asked = ((TextView) d.findViewById(R.id.content_text)).getText().toString();
        d.findViewById(R.id.confirm).performClick();
        return asked;
    }
}
