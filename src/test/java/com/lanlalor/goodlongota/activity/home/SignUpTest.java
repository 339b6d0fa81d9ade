/*
 * Walks the sign-up form for an activity from its detail screen to the order the server records.
 * PayTest also uses signUpForm and addRow to reach a payment. The tests check the running total
 * against the number of rows, and saving rows as contacts and picking them back without
 * duplicates. They also check the validation toasts in the order the form raises them, and what a
 * paid versus a free activity leads to after submit. Server state is read under the store's lock.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.me.OrderDetailActivity;
import com.lanlalor.goodlongota.activity.me.SignUpContactActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Sign-up (FillJoinInfoActivity) from the activity detail: participant rows, checks, contacts, the order. */
public class SignUpTest extends AppTestCase {

    /** Logs in and opens the sign-up form from the activity's detail screen. */
    static FillJoinInfoActivity signUpForm(String phone, String activityId) throws Exception {
        login(phone, "123456");
        Intent intent = new Intent().putExtra("activityId", activityId);
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        // The sign-up button is tapped only once the detail has loaded, shown by a non-empty
        // activity name.
        waitFor(() -> !text(detail, R.id.act_name_tv).isEmpty());
        detail.findViewById(R.id.sign_up_btn).performClick();
        // The form is started for result, and the test builds it from that very intent so it gets
        // the activity id the detail passed.
        Intent form = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(FillJoinInfoActivity.class.getName(), form.getComponent().getClassName());
        return Robolectric.buildActivity(FillJoinInfoActivity.class, form).setup().get();
    }

    /** Adds a row through the form's add button and types name and phone into it. */
    static void addRow(FillJoinInfoActivity form, String name, String phone) throws Exception {
        RecyclerView list = form.findViewById(R.id.recyclerview);
        // Participant rows occupy adapter positions 1 to n, so with n rows the new one appears at
        // n + 1; with no rows yet that is position 1.
        int rows = Integer.parseInt(text(form, R.id.mem_size_tv));
        list.findViewById(R.id.add_ll).performClick();
        // Before typing, the wait needs both a holder at the new position and its name field.
        waitFor(() -> list.findViewHolderForAdapterPosition(rows + 1) != null
                && list.findViewHolderForAdapterPosition(rows + 1).itemView.findViewById(R.id.name_edit) != null);
        View row = list.findViewHolderForAdapterPosition(rows + 1).itemView;
        ((EditText) row.findViewById(R.id.name_edit)).setText(name);
        ((EditText) row.findViewById(R.id.phone_edit)).setText(phone);
    }

    private static Store.Order lastOrder(String userId, String activityId) {
        synchronized (server.store()) {
            // The last match in the store's list wins, and the result is null when the user has no
            // order for the activity.
            Store.Order last = null;
            for (Store.Order o : server.store().orders) {
                if (o.userId.equals(userId) && o.activityId.equals(activityId)) {
                    last = o;
                }
            }
            return last;
        }
    }

    @Test
    public void rowsFollowTotalSaveAndPickContactsThenSubmitMakesOrder() throws Exception {
        FillJoinInfoActivity form = signUpForm("13800000002", "2");
        // The suffix makes the names unlikely to match contacts saved earlier, so the prefix count
        // below sees only the two saved here.
        String name = "报名" + System.nanoTime() % 100000, other = name + "乙";
        addRow(form, name, "13912345678");
        addRow(form, other, "13912345679");
        assertEquals("2", text(form, R.id.mem_size_tv));
        // Two rows at ¥1280 a person give ¥2560.
        assertEquals("¥2560", text(form, R.id.totle_money_tv));
        RecyclerView list = form.findViewById(R.id.recyclerview);
        // Saving stores the rows as contacts of user 2, checked by counting contacts whose name
        // starts with the prefix.
        clickAndWait(list.findViewById(R.id.save_user_tv), "保存成功");
        synchronized (server.store()) {
            assertEquals(2, server.store().contacts.stream()
                    .filter(c -> c.userId.equals("2") && c.name.startsWith(name)).count());
        }
        // Removing the row at position 2 leaves one person and brings the total back to ¥1280.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.operation_rl).performClick();
        waitFor(() -> text(form, R.id.mem_size_tv).equals("1"));
        assertEquals("¥1280", text(form, R.id.totle_money_tv));

        form.findViewById(com.lanlalor.base.R.id.right_rl).performClick();
        // The title's right button opens the contact picker for result, with flag "1".
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("1", pick.getStringExtra("flag"));
        SignUpContactActivity contacts = Robolectric.buildActivity(SignUpContactActivity.class, pick).setup().get();
        RecyclerView contactList = contacts.findViewById(R.id.recyclerview);
        waitFor(() -> row(contactList, name) != null && row(contactList, other) != null);
        tapRow(contactList, name); // already a row of the form
        tapRow(contactList, other);
        // The confirm label counts the picked contacts.
        assertEquals("确定(2)", text(contacts, com.lanlalor.base.R.id.right_tv));
        contacts.findViewById(com.lanlalor.base.R.id.right_rl).performClick();
        assertTrue(contacts.isFinishing());
        // The picker's result is replayed into the form. The contact already present as a row is
        // not added again, so only the other one joins.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(contacts).getResultIntent());
        assertEquals("2", text(form, R.id.mem_size_tv)); // the row already there is not doubled
        assertEquals("¥2560", text(form, R.id.totle_money_tv));

        // Submitting a paid activity finishes the form with RESULT_OK and starts PayActivity. The
        // server order holds both people, with status "1" and 2 × 1280.
        form.findViewById(R.id.submit_btn).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(PayActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Store.Order order = lastOrder("2", "2");
        assertEquals(2, order.members.size());
        assertEquals("1", order.orderStatus);
        assertEquals("2560", order.orderAmount);
    }

    @Test
    public void rowsAreCheckedBeforeSavingOrSubmitting() throws Exception {
        FillJoinInfoActivity form = signUpForm("13800000002", "2");
        View submit = form.findViewById(R.id.submit_btn);
        // Checks come in order: first an empty list, then a row with no name, then a missing
        // phone, then a malformed phone.
        submit.performClick();
        assertEquals("请添加报名人员", ShadowToast.getTextOfLatestToast());

        addRow(form, "", "13912345678");
        submit.performClick();
        assertEquals("报名人姓名不能为空", ShadowToast.getTextOfLatestToast());

        addRow(form, "钱阿姨", "");
        RecyclerView list = form.findViewById(R.id.recyclerview);
        ((EditText) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name_edit)).setText("孙伯伯");
        // Saving also checks the rows and stops at the empty phone.
        list.findViewById(R.id.save_user_tv).performClick();
        assertEquals("报名人手机不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.phone_edit)).setText("1391234");
        submit.performClick();
        assertEquals("报名人\"钱阿姨\"手机有误", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void freeActivitySubmitShowsSubmittedWhoseButtonsOpenOrderAndHome() throws Exception {
        // Activity 3 is free: the total is ¥0, and submitting creates an order already at status
        // "2" with no payment step.
        FillJoinInfoActivity form = signUpForm("13800000002", "3");
        addRow(form, "周阿姨", "13912345670");
        assertEquals("¥0", text(form, R.id.totle_money_tv));
        form.findViewById(R.id.submit_btn).performClick();
        waitFor(form::isFinishing);
        Store.Order order = lastOrder("2", "3");
        assertEquals("0", order.orderAmount);
        assertEquals("2", order.orderStatus);

        // Instead of PayActivity, the form starts PayResultActivity, titled 提交成功.
        Intent result = shadowOf(form).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        PayResultActivity submitted = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        assertEquals("提交成功", text(submitted, com.lanlalor.base.R.id.title_tv));
        // The continue button opens the order's detail, passing the order id.
        submitted.findViewById(R.id.continue_btn).performClick();
        Intent detail = shadowOf(submitted).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order.id, detail.getStringExtra("id"));

        // A second instance from the same intent checks the other button. Back home starts
        // MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the result screen.
        PayResultActivity again = Robolectric.buildActivity(PayResultActivity.class, result).setup().get();
        again.findViewById(R.id.back_home_btn).performClick();
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(again.isFinishing());
    }
}
