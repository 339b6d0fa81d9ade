/*
 * Runs MainActivity with its home tab, the fragment tagged "home", under a 1000dp-tall screen so
 * the list lays out rows past its first item. openHome waits until that fragment's exchange is
 * idle and the list has more than one child. The tests check that the home page mirrors the stub
 * store, that a pull refresh fetches it again, and where banners and row cells lead. They also
 * cover the logged-out message gate, which returns home logged in, and the daily sign-in, which
 * the server grants once even when two screens try.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.Store;

/** The home tab: the page from the server, pull to refresh, banners, the login gate and the daily sign-in. */
@Config(qualifiers = "w360dp-h1000dp")
public class HomeTest extends AppTestCase {

    private static MainActivity openHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
        RecyclerView list = main.findViewById(R.id.home_recyclerview);
        // More than one child means the first item and at least one nursing-home row are laid out.
        waitFor(() -> home.exchangeBase.getConnectCount() == 0 && list.getChildCount() > 1);
        return main;
    }

    private static Intent tapBanner(MainActivity main, ViewPager pager, int position) {
        // Jumps without smooth scrolling, then idles the main looper so the pager lays out the
        // page.
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Banner pages carry their position as view tag, which is how the page view is found.
        pager.findViewWithTag(position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A finger pulling the view down from its top. */
    private static void pullDown(View view) throws Exception {
        // Sends 13 events 16 ms apart: DOWN at y = 20, eleven MOVEs, and UP at y = 20 + 12 × 60 =
        // 740, a 720 px pull down the middle.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 16, action, x, 20 + i * 60, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        // The spinner tells the listener when its grow animation ends, which happens in a drawn frame; Robolectric
        // draws none, so the animation's end is delivered here as the renderer would.
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View child = ((ViewGroup) view).getChildAt(i);
            if (child.getAnimation() != null) {
                // View.onAnimationEnd is not public, hence the reflection.
                Method end = View.class.getDeclaredMethod("onAnimationEnd");
                end.setAccessible(true);
                end.invoke(child);
            }
        }
    }

    @Test
    public void homeShowsServerDataRefreshesAndBannersOpenTheirPages() throws Exception {
        MainActivity main = openHome();
        RecyclerView list = main.findViewById(R.id.home_recyclerview);
        // The adapter holds one item before the rows plus one per nursing home in the store.
        assertEquals(1 + server.store().recuperates.size(), list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("西湖颐养"));
        assertTrue(texts(list).contains("西湖慢生活康养7日游"));

        // Renames the first nursing home on the server only, so the new name can appear on screen
        // only through a refetch.
        Store.Recuperate first = server.store().recuperate("1");
        synchronized (server.store()) {
            first.shortName = "西湖颐养（新）";
        }
        try {
            pullDown(main.findViewById(R.id.swipe_re_layout));
            waitFor(() -> texts(list).contains("西湖颐养（新）"));
        } finally {
            // Restores the name for other tests; the screen keeps the refreshed name, which the
            // "more" check below relies on.
            synchronized (server.store()) {
                first.shortName = "西湖颐养";
            }
        }

        ViewPager pager = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(server.store().banners.size(), pager.getAdapter().getCount());
        // Banners 0, 1 and 2 lead to the three target kinds: an activity detail, a nursing-home
        // detail and a web page with the rule URL.
        Intent act = tapBanner(main, pager, 0);
        assertEquals(ActDetailActivity.class.getName(), act.getComponent().getClassName());
        assertEquals("1", act.getStringExtra("activityId"));
        Intent home = tapBanner(main, pager, 1);
        assertEquals(RecuperateDetailActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("id"));
        Intent page = tapBanner(main, pager, 2);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/page/rule", page.getStringExtra("url"));

        // The first nursing home's row: its logo, its activity and its "more" cell.
        View row = list.getChildAt(1);
        // Child 1 is the first nursing home's row, child 0 being the item before the rows; its
        // logo opens that home by id.
        row.findViewById(R.id.ecuperate_img).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        RecyclerView cells = row.findViewById(R.id.detail_recyclerview);
        cells.getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("activityId"));
        // The last cell of the row's inner list is the "more" cell. It opens the home's activities
        // as type "4", named after the home.
        cells.getChildAt(cells.getChildCount() - 1).findViewById(R.id.rl).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(HotActActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("4", more.getStringExtra("type"));
        assertEquals("西湖颐养（新）", more.getStringExtra("name")); // as the refreshed row shows it
    }

    @Test
    public void loggedOutMessagesOpenLoginAndLoggingInThereReturnsHomeLoggedIn() throws Exception {
        MainActivity main = openHome();
        // The scan button stays hidden while logged out.
        assertEquals(View.GONE, main.findViewById(R.id.scan_rl).getVisibility());
        main.findViewById(R.id.message_rl).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Completes the login on the login screen started from this intent, as the user would.
        login(main, login, "13800000001", "123456");

        // Reloaded as the logged-in organiser: the scan button shows; still on the home tab.
        waitFor(() -> main.findViewById(R.id.scan_rl).getVisibility() == View.VISIBLE);
        // User 1 is now stored as logged in, the home tab is still showing, and no further screen
        // was started.
        assertEquals("1", UserInfoBean.getInstance().getId(main));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void dailySignInGrantsPointsOnceADay() throws Exception {
        Store.User u = newUser("首页");
        login(u.mobile, u.password);
        MainActivity main = openHome();
        // The second screen loads its sign-in state before the first screen signs in, so its
        // button is still enabled afterwards.
        MainActivity other = openHome(); // loaded before the sign-in, so its button is still on
        int before = server.store().balance(u.id);
        // The points a sign-in grants come from the store's config, so the test does not fix a
        // number.
        int points = server.store().config.signInPoints;

        ImageView button = main.findViewById(R.id.sign_in_img);
        assertTrue(button.isEnabled());
        button.performClick();
        // The sign-in answer arrives asynchronously, so the test waits for the dialog to be
        // showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("+" + points + "积分", text(dialog, R.id.integral_tv));
        assertEquals("今日签到成功", text(dialog, R.id.tip_tv));
        assertFalse(button.isEnabled());
        // The button switches to the signed-in image and is disabled after a successful sign-in.
        assertEquals(R.mipmap.btn_signed_in, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(before + points, server.store().balance(u.id));

        // The stale screen's tap reaches the server, which refuses a second sign-in that day with
        // a toast and grants nothing.
        other.findViewById(R.id.sign_in_img).performClick();
        waitFor(() -> "今日已签到，明天再来吧".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + points, server.store().balance(u.id));
        // A home opened afresh learns from the server that today is signed, so its button starts
        // disabled.
        assertFalse(openHome().findViewById(R.id.sign_in_img).isEnabled());
    }
}
