/*
 * Exercises the frequent-contacts list and the form that adds contacts, checking what reaches the
 * stub server's store. The list is `SignUpContactActivity` opened with flag "3"; its add button
 * starts `AddJoinContactActivity`, whose RESULT_OK is fed back so the list reloads. The form's
 * per-row validation is checked message by message, and the list's edit mode is checked for
 * select-all, deselect and delete. Contacts are read back from the shared store, filtered to the
 * test's own user.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** Frequent contacts (SignUpContactActivity flag "3") and adding them (AddJoinContactActivity). */
public class ContactTest extends AppTestCase {

    /**
     * Flag "3" opens the list in frequent-contacts mode.
     */
    private static SignUpContactActivity frequentContacts() {
        return Robolectric.buildActivity(SignUpContactActivity.class, new Intent().putExtra("flag", "3")).setup().get();
    }

    /**
     * Rows are laid out asynchronously, so it waits until the row at `index` exists; index 1
     * therefore needs a second row added first.
     */
    private static void fillRow(RecyclerView rows, int index, String name, String phone) throws Exception {
        waitFor(() -> rows.getChildCount() > index);
        View row = rows.getChildAt(index);
        ((EditText) row.findViewById(R.id.name_edit)).setText(name);
        ((EditText) row.findViewById(R.id.phone_edit)).setText(phone);
    }

    /**
     * Filters by user id because every test shares one store; each entry joins name and phone,
     * e.g. "张三13912345678".
     */
    private static List<String> contactsOf(Store.User u) {
        List<String> names = new ArrayList<>();
        synchronized (server.store()) {
            for (Store.Contact c : server.store().contacts) if (c.userId.equals(u.id)) names.add(c.name + c.moblie);
        }
        return names;
    }

    @Test
    public void addFrequentContactsThenListed() throws Exception {
        Store.User u = newUser("测试");
        login(u.mobile, "123456");
        SignUpContactActivity contacts = frequentContacts();
        // A new user has no contacts, so the empty layout shows with its hint.
        waitFor(() -> contacts.findViewById(R.id.layout_empty).isShown());
        assertEquals("您尚未添加报名人", text(contacts, R.id.empty_context_tv));

        contacts.findViewById(R.id.add_user_tv).performClick();
        // The intent is kept so the result can later be delivered against it.
        Intent add = shadowOf(contacts).getNextStartedActivity();
        AddJoinContactActivity form = Robolectric.buildActivity(AddJoinContactActivity.class, add).setup().get();
        RecyclerView rows = form.findViewById(R.id.recyclerview);
        fillRow(rows, 0, "张三", "13912345678");
        // `add_ll` appends a second empty row to the form.
        form.findViewById(R.id.add_ll).performClick();
        fillRow(rows, 1, "李四", "13912345679");
        form.findViewById(R.id.right_rl).performClick();
        waitFor(form::isFinishing);
        // A successful save closes the form with RESULT_OK.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(2, contactsOf(u).size());

        // Delivering RESULT_OK makes the list reload from the server.
        shadowOf(contacts).receiveResult(add, Activity.RESULT_OK, null);
        RecyclerView list = contacts.findViewById(R.id.recyclerview);
        waitFor(() -> row(list, "张三") != null && row(list, "李四") != null);
        // With contacts present the right button offers "编辑".
        assertEquals("编辑", text(contacts, R.id.right_tv));
    }

    @Test
    public void addContactChecksRows() throws Exception {
        Store.User u = newUser("测试");
        login(u.mobile, "123456");
        AddJoinContactActivity form = Robolectric.setupActivity(AddJoinContactActivity.class);
        RecyclerView rows = form.findViewById(R.id.recyclerview);
        View save = form.findViewById(R.id.right_rl);
        // Validation runs in order: empty name first, then empty phone, then a malformed phone.
        fillRow(rows, 0, "", "");
        save.performClick();
        assertEquals("报名人姓名不能为空", ShadowToast.getTextOfLatestToast());
        fillRow(rows, 0, "王五", "");
        save.performClick();
        assertEquals("报名人手机不能为空", ShadowToast.getTextOfLatestToast());
        // Seven digits is refused, and the message quotes the row's name.
        fillRow(rows, 0, "王五", "1391234");
        save.performClick();
        assertEquals("报名人\"王五\"手机有误", ShadowToast.getTextOfLatestToast());

        // Removing the only row leaves nothing to save.
        rows.getChildAt(0).findViewById(R.id.operation_rl).performClick();
        save.performClick();
        assertEquals("请添加报名人员", ShadowToast.getTextOfLatestToast());
        // No contact reached the store, and the form stays open.
        assertTrue(contactsOf(u).isEmpty());
        assertTrue(!form.isFinishing());
    }

    @Test
    public void selectAllThenDeleteChosen() throws Exception {
        Store.User u = newUser("测试");
        // Three contacts go into the store directly under its lock, each with an id from `nextId`,
        // before the list is opened.
        synchronized (server.store()) {
            for (String name : new String[]{"赵一", "钱二", "孙三"}) {
                Store.Contact c = new Store.Contact();
                c.id = server.store().nextId();
                c.userId = u.id;
                c.name = name;
                c.moblie = "13900000001";
                server.store().contacts.add(c);
            }
        }
        login(u.mobile, "123456");
        SignUpContactActivity contacts = frequentContacts();
        RecyclerView list = contacts.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 3);

        // Entering edit mode changes the right label to "完成".
        contacts.findViewById(R.id.right_rl).performClick();
        assertEquals("完成", text(contacts, R.id.right_tv));
        contacts.findViewById(R.id.del_tv).performClick();
        assertEquals("请选择要删除的报名人", ShadowToast.getTextOfLatestToast());

        contacts.findViewById(R.id.all_check_tv).performClick();
        assertTrue(contacts.findViewById(R.id.all_check_tv).isSelected());
        waitFor(() -> row(list, "孙三") != null);
        // Tapping one row after select-all deselects it and clears the select-all mark.
        tapRow(list, "孙三");
        assertTrue(!contacts.findViewById(R.id.all_check_tv).isSelected());
        contacts.findViewById(R.id.del_tv).performClick();
        assertEquals("确认要删除已选联系人？", confirm());
        // Deleting removes the two still-selected contacts, leaving 孙三 as the only row.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(row(list, "孙三"));
        assertEquals(1, contactsOf(u).size());
    }
}
