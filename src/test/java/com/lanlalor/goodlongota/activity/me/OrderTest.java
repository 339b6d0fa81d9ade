/*
 * Tests the order list and the order detail against orders made in the stub server's store.
 * Judging by the assertions, the second argument of `order` picks the status: "1" shows 待支付, "2"
 * is paid, "3" shows 已完成, "4" shows 待退款 and "6" shows 已取消; participant names come last. `detail`
 * opens the detail screen by order id and waits until it has loaded. Each action is checked on
 * screen, in the store's order fields and, where the screen returns a result, through RESULT_OK.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.home.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** My orders and order detail: statuses, pay, cancel, refund, delete, participants, review. */
public class OrderTest extends AppTestCase {

    /**
     * The order number text ending with the order's `orderNo` marks that the detail has loaded.
     */
    private static OrderDetailActivity detail(Store.Order o) throws Exception {
        Intent intent = new Intent().putExtra("id", o.id);
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.order_no_tv).endsWith(o.orderNo));
        return a;
    }

    /**
     * Creates a user and logs in before any order is made; tests that need orders visible on the
     * first list load seed them before login instead.
     */
    private static Store.User loggedIn() throws Exception {
        Store.User u = newUser("测试");
        login(u.mobile, "123456");
        return u;
    }

    @Test
    public void myOrdersShowStatusesOpenDetailAndPay() throws Exception {
        Store.User u = newUser("测试");
        Store.Order unpaid = order(u, "1", "1", "", "甲", "乙");
        order(u, "1", "4", "2", "丙");
        login(u.mobile, "123456");
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);

        // Rows are found by their "订单号：" label, which makes the order number unique among rows.
        View row = row(list, "订单号：" + unpaid.orderNo);
        assertTrue(texts(row).contains("待支付"));
        assertNotNull(row(list, "待退款"));
        row.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(unpaid.id, open.getStringExtra("id"));

        // On an unpaid row the operation button starts the pay screen.
        row.findViewById(R.id.operation_tv).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        // Two participants give ¥3960, twice the ¥1980 that a one-participant order of the same
        // kind shows below.
        assertEquals("¥3960", text(payScreen, R.id.totle_money_tv));
    }

    @Test
    public void myOrdersDeleteCancelledAfterConfirm() throws Exception {
        Store.User u = newUser("测试");
        Store.Order cancelled = order(u, "1", "6", "", "甲");
        order(u, "6", "3", "2", "乙");
        login(u.mobile, "123456");
        MyOrderActivity activity = Robolectric.setupActivity(MyOrderActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);

        // On a cancelled row the operation button deletes, after a confirmation.
        row(list, "已取消").findViewById(R.id.operation_tv).performClick();
        assertEquals("是否删除订单", confirm());
        waitFor(() -> list.getChildCount() == 1);
        assertNull(row(list, "订单号：" + cancelled.orderNo));
        // The store marks the order deleted rather than removing it.
        assertTrue(cancelled.deleted);
    }

    @Test
    public void orderDetailCancelsUnpaidAndRefundsPaid() throws Exception {
        Store.User u = loggedIn();
        Store.Order unpaid = order(u, "1", "1", "", "甲");
        OrderDetailActivity a = detail(unpaid);
        assertEquals("待支付", text(a, R.id.order_status_tv));
        assertEquals("¥1980", text(a, R.id.totle_price_tv));
        // For an unpaid order, cancelling sets the status to "6".
        a.findViewById(R.id.cancel_btn).performClick();
        assertEquals("是否取消订单", confirm());
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已取消", text(a, R.id.order_status_tv));
        assertEquals("6", unpaid.orderStatus);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        Store.Order paid = order(u, "1", "2", "2", "丙");
        OrderDetailActivity c = detail(paid);
        // The same button on a paid order asks for a refund instead, moving the status from "2" to
        // "4".
        c.findViewById(R.id.cancel_btn).performClick();
        confirm();
        waitFor(() -> "退款申请已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待退款", text(c, R.id.order_status_tv));
        assertEquals("4", paid.orderStatus);
    }

    @Test
    public void orderDetailShowsParticipantsAndDeletes() throws Exception {
        Store.User u = loggedIn();
        Store.Order done = order(u, "6", "3", "1", "甲", "乙");
        OrderDetailActivity a = detail(done);
        assertEquals("已完成", text(a, R.id.order_status_tv));

        // The participant list is opened with the intent the detail started; its title counts two
        // people.
        a.findViewById(R.id.join_user_ll).performClick();
        Intent people = shadowOf(a).getNextStartedActivity();
        SignUpContactActivity contacts = Robolectric.buildActivity(SignUpContactActivity.class, people).setup().get();
        waitFor(() -> text(contacts, R.id.title_tv).equals("报名人(2)"));
        RecyclerView list = contacts.findViewById(R.id.recyclerview);
        waitFor(() -> row(list, "甲") != null && row(list, "乙") != null);

        // On a finished order the price field reads "删除订单" and acts as the delete button.
        assertEquals("删除订单", text(a, R.id.totle_price_tv));
        a.findViewById(R.id.totle_price_tv).performClick();
        assertEquals("是否删除订单", confirm());
        // Deleting closes the detail with RESULT_OK.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(done.deleted);
    }

    @Test
    public void reviewFinishedOrderWithStars() throws Exception {
        Store.User u = loggedIn();
        Store.Order done = order(u, "6", "3", "2", "甲");
        OrderDetailActivity a = detail(done);
        a.findViewById(R.id.write_comment_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting an empty review is refused.
        dialog.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.evaluate_edit)).setText("很满意");
        dialog.findViewById(R.id.submit_text).performClick();
        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("很满意", text(a, R.id.comment_content_tv));
        assertEquals(View.GONE, a.findViewById(R.id.write_comment_btn).getVisibility());
        // The newest comment in the store is the one just submitted.
        Store.Comment saved = server.store().comments.get(server.store().comments.size() - 1);
        assertEquals(done.id, saved.orderId);
        // The rating is stored as the string "4".
        assertEquals("4", saved.star);

        // Reopening the detail shows the saved review and stars, with the write button hidden.
        OrderDetailActivity again = detail(done);
        assertEquals("很满意", text(again, R.id.comment_content_tv));
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingbar)).getRating(), 0.01);
        assertFalse(again.findViewById(R.id.write_comment_btn).isShown());
    }
}
