/*
 * Drives RegisterActivity and LoginActivity against the stub server. Verification codes are read
 * back with server.lastCode, and the session UserInfoBean keeps afterwards is then checked.
 * clickAndWait clicks a button and waits until the screen finishes or the expected toast shows, so
 * one helper serves both success and refusal.
 */
package com.lanlalor.goodlongota.activity.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.bean.UserInfoBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Register and log in through the real screens against the server replacement. */
public class AccountTest extends AppTestCase {

    /**
     * With a null toast only finishing ends the wait; && binds tighter than ||, so the toast
     * comparison needs a non-null toast.
     */
    private static void clickAndWait(Activity activity, int id, String toast) throws Exception {
        activity.findViewById(id).performClick();
        waitFor(() -> activity.isFinishing() || toast != null && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerWithCodeStoresSessionAndCloses() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        fill(activity, R.id.phone_edit, "13911110001");
        clickAndWait(activity, R.id.get_validation_code_tv, "发送验证码成功");
        fill(activity, R.id.validation_code_edit, server.lastCode("13911110001"));
        fill(activity, R.id.password_edit, "abc123");
        clickAndWait(activity, R.id.register_card, null);

        // Registering closes the screen with RESULT_OK, and the id, access token and last user are
        // stored.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(UserInfoBean.getInstance().getId(activity).isEmpty());
        assertFalse(UserInfoBean.getInstance().getAccessToken(activity).isEmpty());
        assertEquals("13911110001", UserInfoBean.getInstance().getLastUser(activity));
    }

    @Test
    public void registerRefusesKnownPhoneAndWrongCode() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        fill(activity, R.id.phone_edit, "13800000001");
        // A phone the store already holds is refused when the code is requested, before any code
        // is sent.
        clickAndWait(activity, R.id.get_validation_code_tv, "该手机号已注册");

        fill(activity, R.id.phone_edit, "13911110002");
        clickAndWait(activity, R.id.get_validation_code_tv, "发送验证码成功");
        // Picks a six-digit code that always differs from the real one: "000000", or "111111" when
        // the real code happens to be "000000".
        String wrong = server.lastCode("13911110002").equals("000000") ? "111111" : "000000";
        fill(activity, R.id.validation_code_edit, wrong);
        fill(activity, R.id.password_edit, "abc123");
        clickAndWait(activity, R.id.register_card, "验证码错误");
        assertFalse(activity.isFinishing());
        // After a refused registration no user id is stored.
        assertEquals("", UserInfoBean.getInstance().getId(activity));
    }

    @Test
    public void loginStoresSession() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        fill(activity, R.id.phone_edit, "13800000001");
        fill(activity, R.id.password_edit, "123456");
        clickAndWait(activity, R.id.login_card, null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(UserInfoBean.getInstance().getAccessToken(activity).isEmpty());
        assertFalse(UserInfoBean.getInstance().getNickName(activity).isEmpty());
        assertEquals("13800000001", UserInfoBean.getInstance().getLastUser(activity));
    }

    @Test
    public void loginRefusesWrongPasswordAndEmptyPhone() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        fill(activity, R.id.phone_edit, "");
        activity.findViewById(R.id.login_card).performClick();
        // An empty phone is refused at once with a toast, without a server round trip.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        fill(activity, R.id.phone_edit, "13800000001");
        fill(activity, R.id.password_edit, "wrong99");
        clickAndWait(activity, R.id.login_card, "密码错误");
        // A wrong password leaves the screen open and stores no session.
        assertFalse(activity.isFinishing());
        assertTrue(UserInfoBean.getInstance().getId(activity).isEmpty());
    }
}
