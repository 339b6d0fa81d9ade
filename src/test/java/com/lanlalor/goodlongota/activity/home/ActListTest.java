/*
 * Exercises the activity list screens. HotActActivity picks its list from the "type" extra: none
 * for hot, "2" for all with the filter panel, "3" for a theme and "6" for a city.
 * RecommendActivity and PopularityActivity start it with those types. The open helper returns only
 * once the screen's exchange has no open connections and its list shows rows. Rows are read
 * through the hot_name_tv column of laid-out children, so only rows on screen count. Store data
 * added by a test is removed in a finally block, so later tests see only the seeded store.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.zj.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubserver.Store;

/** Activity lists: hot (paged), all activities with the filter, featured themes and popular cities. */
public class ActListTest extends AppTestCase {

    /**
     * Waits on both conditions: no open connection and at least one row laid out.
     */
    private static <T extends BaseActivity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> activity.exchangeBase.getConnectCount() == 0 && list.getChildCount() > 0);
        return activity;
    }

    /**
     * Row names from laid-out children only; rows scrolled out of view are not included.
     */
    private static List<String> names(Activity screen) {
        return column(screen.findViewById(R.id.recyclerview), R.id.hot_name_tv);
    }

    private static String title(Activity screen) {
        return ((TitleView) screen.findViewById(R.id.my_titleview)).getTitleText();
    }

    /** Hot activities only the server knows, starting in ten days. */
    private static List<Store.Activity> addHotActivities(int count) {
        // Each added activity gets a new id and is its own series, with theme 1, price 999 and
        // isHot "1". With day = 86,400,000 ms, it starts 864,000,000 ms after the store's now,
        // ends two days after that, and closes sign-up one day before the start. The list is
        // returned so the caller can remove exactly these activities.
        List<Store.Activity> added = new ArrayList<>();
        synchronized (server.store()) {
            long day = 24L * 3600 * 1000;
            for (int i = 1; i <= count; i++) {
                Store.Activity a = new Store.Activity();
                a.id = server.store().nextId();
                a.seriesId = a.id;
                a.activityName = "加开热门活动" + i;
                a.activityPic = "act_1.png";
                a.activityPrice = "999";
                a.themeId = "1";
                a.sendCityId = "3101";
                a.aimCityId = "3301";
                a.isHot = "1";
                a.days = 3;
                a.start = server.store().now() + 10 * day;
                a.end = a.start + 2 * day;
                a.signEnd = a.start - day;
                server.store().activities.add(a);
                added.add(a);
            }
        }
        return added;
    }

    @Test
    public void hotListLoadsMorePagesOpensRowsAndAllActivities() throws Exception {
        // Nine extra hot activities make the list longer than its first page. That page holds ten
        // rows, and reaching its last row loads the rest.
        List<Store.Activity> added = addHotActivities(9);
        try {
            HotActActivity hot = open(HotActActivity.class, new Intent());
            assertEquals("热门活动", title(hot));
            RecyclerView list = hot.findViewById(R.id.recyclerview);
            assertEquals(10, list.getAdapter().getItemCount());

            // Scrolling to the tenth row triggers the next page; the adapter then counts twelve
            // items and the exchange is idle again.
            list.scrollToPosition(9);
            waitFor(() -> list.getAdapter().getItemCount() == 12 && hot.exchangeBase.getConnectCount() == 0);
            // Scrolls down again so the new rows are laid out, which names() needs before it can
            // see them.
            list.scrollToPosition(11);
            waitFor(() -> names(hot).contains("加开热门活动9"));
            assertTrue(names(hot).contains("加开热门活动8"));

            tapRow(list, "加开热门活动9");
            Intent detail = shadowOf(hot).getNextStartedActivity();
            assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
            // added.get(8) is the ninth added activity, 加开热门活动9, so the tapped row passes its id
            // as activityId.
            assertEquals(added.get(8).id, detail.getStringExtra("activityId"));

            // The title bar's right button starts the same screen with type "2", which titles
            // itself 全部活动.
            hot.findViewById(R.id.right_rl).performClick();
            Intent all = shadowOf(hot).getNextStartedActivity();
            assertEquals(HotActActivity.class.getName(), all.getComponent().getClassName());
            assertEquals("2", all.getStringExtra("type"));
            assertEquals("全部活动", title(open(HotActActivity.class, all)));
        } finally {
            // Removes the nine added activities so later tests list only the seeded ones.
            synchronized (server.store()) {
                server.store().activities.removeAll(added);
            }
        }
    }

    /** Opens the filter row's option list and taps the option. */
    private static void pick(HotActActivity screen, int row, String option) throws Exception {
        // Tapping the filter row fills slide_recyclerview with that row's options. The wait covers
        // the exchange finishing and the option appearing.
        screen.findViewById(row).performClick();
        RecyclerView options = screen.findViewById(R.id.slide_recyclerview);
        waitFor(() -> screen.exchangeBase.getConnectCount() == 0 && texts(options).contains(option));
        tapRow(options, option);
    }

    /** Opens the date row's picker and sets the date days from today. */
    private static void pickDate(HotActActivity screen, int row, int days) {
        screen.findViewById(row).performClick();
        // The row's tap shows a DatePickerDialog; the latest dialog is taken as that picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // Sets today plus the given days, so a negative value means a past date.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the date's handler (text update or refusal toast) has finished
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filterReloadsWithWhatWasPickedAndRefusesDatesOutOfOrder() throws Exception {
        Intent intent = new Intent().putExtra("type", "2");
        HotActActivity all = open(HotActActivity.class, intent);
        assertTrue(names(all).size() > 1);
        // Opens the filter panel on the all-activities list.
        all.findViewById(R.id.right_rl).performClick();

        pick(all, R.id.slide_item_rl1, "温泉养生");
        pick(all, R.id.slide_item_rl2, "4-7天");
        pick(all, R.id.slide_item_rl3, "2000元以下");
        pick(all, R.id.slide_item_rl4, "杭州");
        pick(all, R.id.slide_item_rl5, "杭州");
        assertEquals(Arrays.asList("温泉养生", "4-7天", "2000元以下", "杭州", "杭州"), Arrays.asList(text(all, R.id.slid_item_tv1),
                text(all, R.id.slid_item_tv2), text(all, R.id.slid_item_tv3), text(all, R.id.slid_item_tv4), text(all, R.id.slid_item_tv5)));

        // The end date is set first, to 60 days out. A start date 61 days out is then later than
        // the end, so it is refused with a toast and the start field stays empty.
        pickDate(all, R.id.slide_item_rl7, 60);
        pickDate(all, R.id.slide_item_rl6, 61);
        assertEquals("开始时间必须小于等于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(all, R.id.slid_item_tv6));
        // Start today, then an end of yesterday is refused the other way; the start keeps today's
        // date, shown ending in 日.
        pickDate(all, R.id.slide_item_rl6, 0);
        pickDate(all, R.id.slide_item_rl7, -1);
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast());
        assertTrue(text(all, R.id.slid_item_tv6).endsWith("日"));

        // Confirming reloads the list with every choice applied; in the seeded data only one
        // activity matches all of them.
        all.findViewById(R.id.slide_confirm_tv).performClick();
        waitFor(() -> all.exchangeBase.getConnectCount() == 0
                && names(all).equals(Collections.singletonList("千岛湖温泉养生5日")));
    }

    @Test
    public void featuredThemeAndPopularCityOpenTheirActivities() throws Exception {
        RecommendActivity themes = open(RecommendActivity.class, new Intent());
        assertEquals("特色推荐", title(themes));
        tapRow(themes.findViewById(R.id.recyclerview), "温泉养生");
        Intent byTheme = shadowOf(themes).getNextStartedActivity();
        // Tapping a theme starts the list with type "3", titled with the theme's name.
        assertEquals("3", byTheme.getStringExtra("type"));
        HotActActivity themeList = open(HotActActivity.class, byTheme);
        assertEquals("温泉养生", title(themeList));
        assertTrue(names(themeList).contains("千岛湖温泉养生5日"));
        // Every row's theme label must be the picked theme, so no other theme's activity slipped
        // into the list.
        for (String theme : column(themeList.findViewById(R.id.recyclerview), R.id.img_name_tv)) {
            assertEquals("温泉养生", theme);
        }

        PopularityActivity cities = open(PopularityActivity.class, new Intent());
        tapRow(cities.findViewById(R.id.recyclerview), "三亚");
        Intent byCity = shadowOf(cities).getNextStartedActivity();
        // A popular city starts the list with type "6", titled with the city and listing only that
        // city's activity.
        assertEquals("6", byCity.getStringExtra("type"));
        HotActActivity cityList = open(HotActActivity.class, byCity);
        assertEquals("三亚", title(cityList));
        assertEquals(Collections.singletonList("三亚海棠湾避寒15日"), names(cityList));
    }
}
