/*
 * Covers messages: the list opened from the home tab, reading them, an order message and
 * swipe-to-delete. Each test seeds a fresh user's messages straight into the stub store and logs
 * in as that user. Robolectric does not launch started activities, so openRow builds the detail
 * from the list's intent and feeds the detail's result back into the list. The list's own result
 * turns RESULT_OK once no unread message is left, and MainActivity hides its red dots when it
 * receives that result.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.me.OrderDetailActivity;
import com.zj.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Messages: the list from the home tab, reading (the red dots go), an order message, swipe-open delete. */
public class MessageTest extends AppTestCase {

    /** A fresh user holding the given messages as {moduleCode, title, businessId}, all unread, last newest. */
    private static Store.User userWithMessages(String[]... messages) {
        // Each message array is read as {moduleCode, title, businessId}. The content is the title
        // plus 的内容, and every message shares one creation time. isReal is never set here, so each
        // message starts unread.
        Store.User u = newUser("消息");
        Store s = server.store();
        synchronized (s) {
            for (String[] m : messages) {
                Store.Message msg = new Store.Message();
                msg.id = s.nextId();
                msg.userId = u.id;
                msg.moduleCode = m[0];
                msg.pushTitle = m[1];
                msg.pushContent = m[1] + "的内容";
                msg.businessId = m[2];
                msg.createDate = "2024-05-01 10:00:00";
                s.messages.add(msg);
            }
            // Returns from inside the lock, so all the messages are in the store before the caller
            // logs in.
            return u;
        }
    }

    /**
     * The first message matching user and title, or null once it is gone from the store; the
     * deletion checks rely on that null.
     */
    private static Store.Message serverMessage(String userId, String title) {
        synchronized (server.store()) {
            for (Store.Message m : server.store().messages) {
                if (m.userId.equals(userId) && m.pushTitle.equals(title)) {
                    return m;
                }
            }
            return null;
        }
    }

    private static MessageActivity openList(Intent intent) throws Exception {
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> list.exchangeBase.getConnectCount() == 0 && rv.getChildCount() > 0);
        return list;
    }

    private static View row(MessageActivity list, int position) {
        // Positions count laid-out children, so they are rows currently on screen.
        return ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    private static String title(View row) {
        return text(row, R.id.name_tv);
    }

    /** Opens the row's detail as the user taps it; returns the detail screen once its mark-read call is done. */
    private static MessageDetailActivity openRow(MessageActivity list, int position) throws Exception {
        row(list, position).findViewById(R.id.content_item).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), intent.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.exchangeBase.getConnectCount() == 0);
        // Hands the detail's result to the list as if the detail had closed. Opening an unread
        // message returns RESULT_OK, which clears the row's dot; an already-read message leaves
        // RESULT_CANCELED.
        shadowOf(list).receiveResult(intent, shadowOf(detail).getResultCode(), null);
        return detail;
    }

    @Test
    public void readingEveryUnreadMessageClearsHomeRedDot() throws Exception {
        Store.User u = userWithMessages(new String[]{"USER_MESSAGE", "积分到账", ""},
                new String[]{"activity_orderattend", "报名成功", "1"});
        login(u.mobile, u.password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unread messages on the server show the red dot on the home tab.
        waitFor(() -> main.findViewById(R.id.home_reddot_img).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.message_rl).performClick();
        Intent listIntent = shadowOf(main).getNextStartedActivity();
        MessageActivity list = openList(listIntent);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recyclerview)).getChildCount());
        // The later-added message, 报名成功, is listed first.
        assertEquals("报名成功", title(row(list, 0)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_reddot_img).getVisibility());

        MessageDetailActivity order = openRow(list, 0);
        assertEquals("订单通知", ((TitleView) order.findViewById(R.id.my_titleview)).getTitleText());
        // On the server, isReal becomes "1" once the detail has marked the message read.
        assertEquals("1", serverMessage(u.id, "报名成功").isReal);
        waitFor(() -> row(list, 0).findViewById(R.id.message_reddot_img).getVisibility() == View.GONE);
        // An activity_orderattend message opens the order its businessId names, here order "1".
        order.findViewById(R.id.go_to_order_detail_btn).performClick();
        Intent orderIntent = shadowOf(order).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), orderIntent.getComponent().getClassName());
        assertEquals("1", orderIntent.getStringExtra("id"));
        // One unread message remains, so the list still reports RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        openRow(list, 1);
        assertEquals("1", serverMessage(u.id, "积分到账").isReal);
        // Both messages are read now, so the list reports RESULT_OK. Delivering that to
        // MainActivity hides both its red dots.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(main).receiveResult(listIntent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.home_reddot_img).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.message_reddot_img).getVisibility());
    }

    @Test
    public void readMessageSendsNothingAndNonOrderHasNoOrderButton() throws Exception {
        Store.User u = userWithMessages(new String[]{"USER_MESSAGE", "系统通知", ""});
        synchronized (server.store()) {
            // Marked read before the list loads, so the row has no dot and opening it calls
            // nothing.
            serverMessage(u.id, "系统通知").isReal = "1";
        }
        login(u.mobile, u.password);
        MessageActivity list = openList(new Intent());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.message_reddot_img).getVisibility());

        MessageDetailActivity detail = openRow(list, 0);
        // A USER_MESSAGE detail is titled 消息通知 and has no order button; an order message gets
        // 订单通知.
        assertEquals("消息通知", ((TitleView) detail.findViewById(R.id.my_titleview)).getTitleText());
        assertEquals(View.GONE, detail.findViewById(R.id.go_to_order_detail_btn).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
    }

    /** A finger drag across the screen from fromX to toX at height y. */
    private static void swipe(View target, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        // Five events 20 ms apart. DOWN at fromX, then a 10 px first step, the midpoint and toX.
        // UP repeats toX, because the index is capped at the last x, e.g. fromX 700 and toX 360
        // give 700, 690, 530, 360, 360.
        float[] xs = {fromX, fromX - 10, (fromX + toX) / 2, toX};
        for (int i = 0; i < xs.length + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xs[Math.min(i, xs.length - 1)], y, 0);
            target.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void swipeOpenAndDeleteRemovesOnServer() throws Exception {
        Store.User u = userWithMessages(new String[]{"USER_MESSAGE", "旧消息", ""},
                new String[]{"activity_ordercancel", "订单已取消", "2"});
        login(u.mobile, u.password);
        MessageActivity list = openList(new Intent());
        View root = list.getWindow().getDecorView();
        View first = row(list, 0);
        View content = first.findViewById(R.id.content_item);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        float y = at[1] + first.getHeight() / 2f;

        // The drag goes through the window's root at the first row's height, from near the right
        // edge to mid-screen, so the list's swipe handling receives it as from a finger.
        swipe(root, root.getWidth() - 20, root.getWidth() / 2f, y);
        float delWidth = first.findViewById(R.id.del_tv).getWidth();
        assertTrue(delWidth > 0);
        // Open means the content slid left by exactly the delete button's width, within half a
        // pixel.
        assertEquals(-delWidth, content.getTranslationX(), 0.5f);

        first.findViewById(R.id.del_tv).performClick();
        // Another row tapped before the answer comes: the deleted row is the one removed.
        row(list, 1).findViewById(R.id.content_item).performClick();
        waitFor(() -> list.exchangeBase.getConnectCount() == 0);
        // The deleted message is gone from the server, not only from the list.
        assertNull(serverMessage(u.id, "订单已取消"));
        RecyclerView rv = list.findViewById(R.id.recyclerview);
        waitFor(() -> rv.getChildCount() == 1);
        assertEquals("旧消息", title(row(list, 0)));
        // The remaining message, 旧消息, is still unread, so the list keeps RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());

        // Already gone on the server: its refusal shows and the row stays.
        Store.Message old = serverMessage(u.id, "旧消息");
        synchronized (server.store()) {
            // The message is taken out of the store so the delete below gets the server's refusal.
            server.store().messages.remove(old);
        }
        row(list, 0).findViewById(R.id.del_tv).performClick();
        waitFor(() -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rv.getChildCount());
        synchronized (server.store()) {
            // Put back so the next delete can succeed.
            server.store().messages.add(old);
        }

        // Deleting the last (unread) one empties the list and reports no unread left.
        row(list, 0).findViewById(R.id.del_tv).performClick();
        // With no rows left the error frame shows in place of the list frame, and the list reports
        // RESULT_OK since no unread message remains.
        waitFor(() -> list.findViewById(R.id.error_view_frame).getVisibility() == View.VISIBLE);
        assertNull(serverMessage(u.id, "旧消息"));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(View.GONE, list.findViewById(R.id.recycler_view_frame).getVisibility());
    }
}
