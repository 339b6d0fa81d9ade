/*
 * Covers the favourites screens: the counts summary, the collected-activities list with its status
 * filter, and the collected-nursing-homes list. Each test seeds favourites straight into the stub
 * server's store under its lock, logs in, opens a screen and waits for its asynchronous load. It
 * then taps rows and buttons and checks both the next started intent and the store. Deleting from
 * either list sets RESULT_OK; the first test shows that this result makes the summary screen
 * reload its counts.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.ActDetailActivity;
import com.lanlalor.goodlongota.activity.home.HotActActivity;
import com.lanlalor.goodlongota.activity.home.RecuperateActivity;
import com.lanlalor.goodlongota.activity.home.RecuperateDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubserver.Store;

/** Favourites: counts (MyCollectActivity), activities (CollectActActivity) and nursing homes. */
public class CollectTest extends AppTestCase {
    /**
     * Keys under which the store keeps a user's collected activities and collected nursing homes.
     */
    private static final String ACT = "activity_collection", HOME = "recuperate_collection";

    /** A logged-in new user who collected the activities and nursing homes given. */
    private static Store.User collector(String[] activities, String[] homes) throws Exception {
        // Favourites are written before the login so that the first load of any screen already
        // sees them.
        Store.User u = newUser("测试");
        synchronized (server.store()) {
            for (String id : activities) server.store().collected(u.id, ACT).add(id);
            for (String id : homes) server.store().collected(u.id, HOME).add(id);
        }
        login(u.mobile, "123456");
        return u;
    }

    /**
     * Returns the class of the next activity started, consuming it from Robolectric's queue of
     * started intents, so two calls report two different starts.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countsOpenTheListsAndReload() throws Exception {
        Store.User u = collector(new String[]{"1", "2"}, new String[]{"1"});
        MyCollectActivity a = Robolectric.setupActivity(MyCollectActivity.class);
        // Counts arrive from the server after setup, so the test waits for them instead of reading
        // them at once.
        waitFor(() -> text(a, R.id.act_num_text).equals("2"));
        assertEquals("1", text(a, R.id.recuperate_num_text));

        a.findViewById(R.id.act_rl).performClick();
        assertEquals(CollectActActivity.class.getName(), started(a));
        a.findViewById(R.id.recuperate_rl).performClick();
        // The intent is kept because the result is later delivered against it.
        Intent homes = shadowOf(a).getNextStartedActivity();
        assertEquals(CollectRecuperateActivity.class.getName(), homes.getComponent().getClassName());
        // A third favourite is added on the server while the list is "open", so the reload after
        // the result has something new to show: the count goes from 1 to 2.
        synchronized (server.store()) {
            server.store().collected(u.id, HOME).add("2");
        }
        shadowOf(a).receiveResult(homes, Activity.RESULT_OK, null);
        waitFor(() -> text(a, R.id.recuperate_num_text).equals("2"));
    }

    @Test
    public void collectedActivitiesFilterEditAndDelete() throws Exception {
        Store.User u = collector(new String[]{"1", "5"}, new String[0]);
        CollectActActivity a = Robolectric.setupActivity(CollectActActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);

        // Tapping the title opens a popup of status filters, whose choices load asynchronously.
        a.findViewById(R.id.title_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView choices = popup.getContentView().findViewById(R.id.sort_list_rv);
        waitFor(() -> row(choices, "已截止") != null);
        tapRow(choices, "已截止");
        // Picking a choice closes the popup and puts the chosen label in the title.
        assertFalse(popup.isShowing());
        assertEquals("已截止", text(a, R.id.title_tv));
        // Of the two collected activities only id 5 falls under "已截止", so the filtered list
        // shrinks from 2 rows to 1.
        waitFor(() -> list.getChildCount() == 1 && row(list, "成都青城山养生6日") != null);

        tapRow(list, "成都青城山养生6日");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the store id of the tapped activity.
        assertEquals("5", detail.getStringExtra("activityId"));

        // The right button switches to edit mode and its label becomes "完成".
        a.findViewById(R.id.right_tv).performClick();
        assertEquals("完成", text(a, R.id.right_tv));
        a.findViewById(R.id.del_tv).performClick();
        // Deleting with nothing selected is refused with a toast.
        assertEquals("请选择要删除的活动", ShadowToast.getTextOfLatestToast());
        waitFor(() -> row(list, "成都青城山养生6日") != null);
        // In edit mode a tap selects the row instead of opening it.
        tapRow(list, "成都青城山养生6日");
        a.findViewById(R.id.del_tv).performClick();
        // The delete asks for confirmation with this message and goes ahead once confirmed.
        assertEquals("是否删除收藏", confirm());
        // Only the filtered row was shown, so removing it leaves the list empty.
        waitFor(() -> a.findViewById(R.id.layout_empty).isShown());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        Set<String> left = server.store().collected(u.id, ACT);
        // Activity 1 was hidden by the filter and stays collected; only 5 is removed.
        assertTrue(left.contains("1") && !left.contains("5"));
        // RESULT_OK tells the caller that the favourites changed.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        assertEquals("还没有任何收藏!", text(a, R.id.empty_context_tv));
        a.findViewById(R.id.go_to_btn).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(HotActActivity.class.getName(), more.getComponent().getClassName());
        // The empty screen's button opens the hot-activities list with type "2".
        assertEquals("2", more.getStringExtra("type"));
    }

    @Test
    public void collectedNursingHomesEditAndDelete() throws Exception {
        Store.User u = collector(new String[0], new String[]{"1", "4"});
        CollectRecuperateActivity a = Robolectric.setupActivity(CollectRecuperateActivity.class);
        RecyclerView list = a.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);

        // The row for the second nursing home carries store id 4 into the detail screen.
        tapRow(list, "三亚海棠湾疗养院");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(RecuperateDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("4", detail.getStringExtra("id"));

        // Here edit mode is entered through `right_rl` rather than `right_tv`.
        a.findViewById(R.id.right_rl).performClick();
        a.findViewById(R.id.del_tv).performClick();
        assertEquals("请选择要删除的疗养院", ShadowToast.getTextOfLatestToast());
        // Select-all marks both rows, so one delete empties the store's set.
        a.findViewById(R.id.all_check_tv).performClick();
        a.findViewById(R.id.del_tv).performClick();
        assertEquals("是否删除收藏", confirm());
        waitFor(() -> a.findViewById(R.id.layout_empty).isShown());
        assertTrue(server.store().collected(u.id, HOME).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        a.findViewById(R.id.go_to_btn).performClick();
        // The empty screen's button leads to the nursing-home list.
        assertEquals(RecuperateActivity.class.getName(), started(a));
    }
}
