/*
 * Exercises the nursing-home screens against the stub server. The list is filtered through its
 * slide-out panel, a row opens RecuperateDetailActivity, and the title bar's right button collects
 * or uncollects the home. Helpers wait for the screen's exchangeBase to have no open connections
 * and for a visible change in the UI. They check the server side by reading the user's
 * recuperate_collection entries under the store's lock. A logged-out user is sent to LoginActivity
 * instead, and the detail screen's activities link opens HotActActivity for that home.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.zj.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import stubserver.Store;

/** Nursing homes: the list and its filter, the detail screen, collecting, its activities. */
public class RecuperateTest extends AppTestCase {

    private static RecuperateDetailActivity openDetail(Intent intent) throws Exception {
        RecuperateDetailActivity detail = Robolectric.buildActivity(RecuperateDetailActivity.class, intent).setup().get();
        // The collect label is empty until the screen has the collect state, so both conditions
        // are needed before the button can be tapped.
        waitFor(() -> detail.exchangeBase.getConnectCount() == 0 && !collectText(detail).isEmpty());
        return detail;
    }

    private static String collectText(RecuperateDetailActivity detail) {
        return ((TitleView) detail.findViewById(R.id.my_titleview)).getRightText();
    }

    private static boolean collected(String userId, String homeId) {
        synchronized (server.store()) {
            return server.store().collected(userId, "recuperate_collection").contains(homeId);
        }
    }

    /** Taps 收藏/已收藏 and waits for the screen to show the other state. */
    private static void toggleCollect(RecuperateDetailActivity detail) throws Exception {
        String before = collectText(detail);
        detail.findViewById(R.id.right_rl).performClick();
        // Waiting for the label to change, not only for idle connections, catches the point where
        // the screen has applied the server's answer.
        waitFor(() -> detail.exchangeBase.getConnectCount() == 0 && !collectText(detail).equals(before));
    }

    private static void pick(RecuperateActivity screen, int row, String option) throws Exception {
        screen.findViewById(row).performClick();
        // The same options list serves every filter row, so the wait looks for the wanted option,
        // not just any content.
        RecyclerView options = screen.findViewById(R.id.slide_recyclerview);
        waitFor(() -> screen.exchangeBase.getConnectCount() == 0 && texts(options).contains(option));
        tapRow(options, option);
    }

    @Test
    public void filteredListOpensHomeWhoseCollectingTheServerSees() throws Exception {
        Store.User u = newUser("首页");
        login(u.mobile, u.password);
        RecuperateActivity homes = Robolectric.buildActivity(RecuperateActivity.class, new Intent()).setup().get();
        RecyclerView list = homes.findViewById(R.id.recyclerview);
        waitFor(() -> homes.exchangeBase.getConnectCount() == 0 && list.getChildCount() > 0);
        // Unfiltered, the list shows every home the store holds.
        assertEquals(server.store().recuperates.size(), list.getAdapter().getItemCount());

        // Opens the filter panel. The city and then the type narrow the list to one home once
        // confirmed.
        homes.findViewById(R.id.right_rl).performClick();
        pick(homes, R.id.slide_item_rl1, "杭州");
        pick(homes, R.id.slide_item_rl2, "旅居康养");
        homes.findViewById(R.id.slide_confirm_tv).performClick();
        waitFor(() -> homes.exchangeBase.getConnectCount() == 0
                && column(list, R.id.recuperate_name_tv).equals(Collections.singletonList("杭州良渚颐养院")));

        tapRow(list, "杭州良渚颐养院");
        Intent open = shadowOf(homes).getNextStartedActivity();
        RecuperateDetailActivity detail = openDetail(open);
        assertEquals("杭州良渚颐养院", text(detail, R.id.name_tv));
        assertTrue(texts(detail.getWindow().getDecorView()).contains("地址：杭州市余杭区良渚街道 8 号"));
        assertEquals("收藏", collectText(detail));

        toggleCollect(detail);
        assertEquals("已收藏", collectText(detail));
        // The server now lists home "2" as collected by this user, and the detail screen has set
        // RESULT_OK.
        assertTrue(collected(u.id, "2"));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Replaying that result into the list shows the list passing RESULT_OK on to its own
        // caller.
        shadowOf(homes).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(homes).getResultCode());

        // A second tap undoes the collect both on screen and in the store.
        toggleCollect(detail);
        assertEquals("收藏", collectText(detail));
        assertFalse(collected(u.id, "2"));
    }

    @Test
    public void collectAsksLoggedOutUserToLogInAndHomeListsItsActivities() throws Exception {
        // The user exists but is not logged in yet.
        Store.User u = newUser("首页");
        RecuperateDetailActivity detail = openDetail(new Intent().putExtra("id", "3"));
        // Collecting while logged out starts the login screen and leaves the result at
        // RESULT_CANCELED.
        detail.findViewById(R.id.right_rl).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

        // Logs in through the intent the detail screen started, then waits for the requests that
        // follow.
        login(detail, login, u.mobile, u.password);
        waitFor(() -> detail.exchangeBase.getConnectCount() == 0);

        detail.findViewById(R.id.act_tv).performClick();
        Intent acts = shadowOf(detail).getNextStartedActivity();
        // The activities link passes type "4". The list it opens is titled with the home's name
        // and shows its one activity.
        assertEquals("4", acts.getStringExtra("type"));
        HotActActivity list = Robolectric.buildActivity(HotActActivity.class, acts).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> list.exchangeBase.getConnectCount() == 0 && rows.getChildCount() > 0);
        assertEquals("千岛湖温泉", ((TitleView) list.findViewById(R.id.my_titleview)).getTitleText());
        assertEquals(Collections.singletonList("千岛湖温泉养生5日"), column(rows, R.id.hot_name_tv));
    }
}
