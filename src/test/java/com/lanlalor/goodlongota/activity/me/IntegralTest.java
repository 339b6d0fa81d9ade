/*
 * Checks the points screen: the balance and history loaded from the stub server, the result it
 * returns, and the link to the rules page. Three point entries are seeded into the store for a new
 * user before login.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** Points (MyIntegralActivity): balance, history and the rules page. */
public class IntegralTest extends AppTestCase {

    @Test
    public void balanceHistoryAndRules() throws Exception {
        Store.User u = newUser("测试");
        synchronized (server.store()) {
            // The balance follows from these rows: 200 + 5 − 100 = 105.
            Object[][] rows = {{"注册赠送", 200}, {"每日签到", 5}, {"活动报名积分抵扣", -100}};
            for (Object[] row : rows) {
                Store.Points p = new Store.Points();
                p.id = server.store().nextId();
                p.userId = u.id;
                p.instructions = (String) row[0];
                p.value = (Integer) row[1];
                p.integralGainTime = "2026-01-01 10:00:00";
                server.store().points.add(p);
            }
        }
        login(u.mobile, "123456");
        MyIntegralActivity a = Robolectric.setupActivity(MyIntegralActivity.class);
        RecyclerView list = a.findViewById(R.id.integral_list_rv);
        // History loads asynchronously; the balance is read only once all three rows are shown.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("105", text(a, R.id.integral_text));
        assertNotNull(row(list, "每日签到"));
        // A deduction shows its minus sign in the row.
        assertNotNull(row(list, "-100"));
        // The screen sets RESULT_OK with the balance in "countNum" as soon as it loads, so the
        // caller can update its own figure.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("105", shadowOf(a).getResultIntent().getStringExtra("countNum"));

        a.findViewById(R.id.rule_text).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("积分规则", rules.getStringExtra("titleName"));
        // The rules page URL is built from the server's base URL.
        assertEquals(server.baseUrl() + "/page/rule", rules.getStringExtra("url"));
    }
}
