/*
 * Drives the account screens end to end against a stub server: changing the phone number and the
 * password from the profile, and resetting a forgotten password from the login screen. Each test
 * creates a fresh user, fills fields and clicks through real activities, then waits for the toast
 * that marks a finished request. It checks results both on screen and in the server's store,
 * reading the store under its lock. The `UserInfoBean` id serves as the logged-in marker: empty
 * after a change that logs the user out, non-empty after a login.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Store;

/** Change phone and change password (from the profile) and the forgotten password (from the login screen). */
public class AccountChangeTest extends AppTestCase {
    /**
     * Static, so the count carries across every test method in the class and each generated phone
     * number is distinct for the run.
     */
    private static final AtomicInteger PHONES = new AtomicInteger();

    /**
     * Pads the counter to seven digits behind the 1376 prefix, so the first call returns
     * "13760000001" and the second "13760000002", each eleven digits long.
     */
    private static String freePhone() {
        return String.format("1376%07d", PHONES.incrementAndGet());
    }

    /**
     * Waits on the exact toast text rather than a fixed delay, because the request it triggers
     * completes asynchronously; `equals` on the expected string also copes with no toast having
     * been shown yet.
     */
    private static void clickFor(Activity activity, int id, String toast) throws Exception {
        activity.findViewById(id).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The toast is cleared after the send-code success so that a later `clickFor` cannot be
     * satisfied by this stale message.
     */
    private static void sendCode(Activity activity) throws Exception {
        clickFor(activity, R.id.get_validation_code_tv, "发送验证码成功");
        ShadowToast.reset();
    }

    /**
     * Reads under the store's monitor, the same lock every test here takes when it touches the
     * store, so a change made by the server side is seen.
     */
    private static String mobile(Store.User u) {
        synchronized (server.store()) {
            return u.mobile;
        }
    }

    @Test
    public void changePhoneLogsOutAndLoginOpensWithTheNewPhone() throws Exception {
        Store.User u = newUser("我");
        login(u.mobile, u.password);
        PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
        ChangePhoneActivity change = open(info, R.id.change_tv, ChangePhoneActivity.class);
        String phone = freePhone();
        fill(change, R.id.phone_edit, phone);
        sendCode(change);
        // The code the server issued for the new number is the one typed in, so the change goes
        // through.
        fill(change, R.id.validation_code_edit, server.lastCode(phone));
        clickFor(change, R.id.right_rl, "手机号修改成功，请重新登录");

        assertEquals(phone, mobile(u));
        // An empty id shows the phone change logged the user out.
        assertEquals("", UserInfoBean.getInstance().getId(change));
        Intent main = shadowOf(change).getNextStartedActivity();
        // Flag "2" sends the user back to `MainActivity`, which is expected to open the login
        // screen in turn.
        assertEquals("2", main.getStringExtra("flag"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().newIntent(main).get();
        Intent login = shadowOf(home).getNextStartedActivity();
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The login screen arrives with the new number already filled in.
        assertEquals(phone, text(loginScreen, R.id.phone_edit));
    }

    @Test
    public void changePasswordLogsOutAndTheNewPasswordLogsIn() throws Exception {
        Store.User u = newUser("我");
        login(u.mobile, u.password);
        PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
        ChangePwdActivity change = open(info, R.id.update_pwd_ll, ChangePwdActivity.class);
        assertEquals("修改密码", text(change, R.id.title_tv));
        // When opened from the profile the phone field is hidden, and the code goes to the
        // logged-in user's number.
        assertEquals(View.GONE, change.findViewById(R.id.phone_edit).getVisibility());
        sendCode(change);
        fill(change, R.id.validation_code_edit, server.lastCode(u.mobile));
        fill(change, R.id.password_edit, "654321");
        clickFor(change, R.id.right_rl, "修改密码成功");

        assertEquals("", UserInfoBean.getInstance().getId(change));
        // Flag "1" is what the password change passes on after logging out, unlike the "2" of the
        // phone change.
        assertEquals("1", shadowOf(change).getNextStartedActivity().getStringExtra("flag"));
        login(u.mobile, "654321");
        assertFalse(UserInfoBean.getInstance().getId(change).isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetFromTheLoginScreen() throws Exception {
        Store.User u = newUser("我");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ChangePwdActivity reset = open(login, R.id.forget_password_tv, ChangePwdActivity.class);
        assertEquals("忘记密码", text(reset, R.id.title_tv));
        fill(reset, R.id.phone_edit, u.mobile);
        sendCode(reset);
        fill(reset, R.id.validation_code_edit, server.lastCode(u.mobile));
        fill(reset, R.id.password_edit, "888888");
        clickFor(reset, R.id.right_rl, "重置密码成功");
        // The reset screen closes itself on success, leaving the user on the login screen.
        assertTrue(reset.isFinishing());

        login(u.mobile, "888888");
        assertFalse(UserInfoBean.getInstance().getId(reset).isEmpty());
    }

    @Test
    public void wrongCodesAndBadInputAreRefused() throws Exception {
        Store.User u = newUser("我");
        login(u.mobile, u.password);
        ChangePhoneActivity phone = Robolectric.setupActivity(ChangePhoneActivity.class);
        fill(phone, R.id.phone_edit, "13800000001");
        // A number that is already registered is refused before any code is sent.
        clickFor(phone, R.id.get_validation_code_tv, "该手机号已注册");
        String newPhone = freePhone();
        fill(phone, R.id.phone_edit, newPhone);
        // With no code typed, submitting is refused.
        clickFor(phone, R.id.right_rl, "请输入验证码");
        sendCode(phone);
        // Picks a code that surely differs from the real one: if the server sent "000000" the test
        // types "111111", otherwise "000000".
        String wrong = server.lastCode(newPhone).equals("000000") ? "111111" : "000000";
        fill(phone, R.id.validation_code_edit, wrong);
        clickFor(phone, R.id.right_rl, "验证码错误");
        assertFalse(phone.isFinishing());
        // A refused code leaves the stored phone untouched and the screen open.
        assertEquals(u.mobile, mobile(u));

        // Builds the same intent the profile passes, flag "1" with the user's phone, without going
        // through the profile.
        Intent pwdIntent = new Intent().putExtra("flag", "1").putExtra("phone", u.mobile);
        ChangePwdActivity pwd = Robolectric.buildActivity(ChangePwdActivity.class, pwdIntent).setup().get();
        fill(pwd, R.id.validation_code_edit, "123456");
        fill(pwd, R.id.password_edit, "123");
        // The password length is checked before the code: "123" fails here even though a code is
        // present.
        clickFor(pwd, R.id.right_rl, "请输入6至16位密码");
        fill(pwd, R.id.password_edit, "654321");
        clickFor(pwd, R.id.right_rl, "验证码错误");
        // A refused password change does not log the user out.
        assertFalse(UserInfoBean.getInstance().getId(pwd).isEmpty());

        // Flag "2" opens the forgotten-password mode, where the phone is typed by hand.
        ChangePwdActivity reset = Robolectric.buildActivity(ChangePwdActivity.class,
                new Intent().putExtra("flag", "2")).setup().get();
        fill(reset, R.id.phone_edit, freePhone());
        // A fresh number from `freePhone` is expected to be unknown to the server, so no code is
        // sent.
        clickFor(reset, R.id.get_validation_code_tv, "该手机号未注册");
    }
}
