/*
 * Each test opens SettingActivity with fixed extras through openSetting and drives one of its
 * rows. Confirmation prompts are found among Robolectric's shown dialogs by tips(), read with
 * dialogText() and accepted with confirmDialog(). Answers from the stub server are awaited with
 * waitFor. The update test raises the store's latestVersionCode under the store lock and puts it
 * back in a finally block, so later tests see the original value even when an assertion fails.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.dialog.TipsDialog;
import com.lanlalor.goodlongota.exchange.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/** SettingActivity and the screens it opens: cache, update check, about us, feedback, log out. */
public class SettingTest extends AppTestCase {

    private static SettingActivity openSetting() {
        // The activity reads these two extras on start; they are given here as plain fixed
        // strings.
        Intent intent = new Intent().putExtra("serverTel", "400-800-1234").putExtra("is_have_update", "0");
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    /** The confirmation dialog (TipsDialog) on screen, or null. */
    private static Dialog tips() {
        // The last showing TipsDialog in the shown list wins, so dialogs that were dismissed
        // earlier are passed over.
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof TipsDialog && d.isShowing()) {
                shown = d;
            }
        }
        return shown;
    }

    private static String dialogText() {
        // Returns the empty string rather than null when no dialog is up, so waitFor conditions
        // can call equals on it directly.
        return tips() == null ? "" : text(tips(), R.id.content_text);
    }

    private static void confirmDialog() {
        // Throws a NullPointerException if no TipsDialog is showing; callers check the dialog's
        // text first.
        tips().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        File cached = new File(Common.getImgPath(1), "cached.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2048 bytes are 2048 / 1024 = 2 KB, shown with two decimals as "2.00KB".
            out.write(new byte[2048]);
        }
        SettingActivity setting = openSetting();
        TextView size = setting.findViewById(R.id.clear_cache_text);
        assertEquals("2.00KB", size.getText().toString());

        setting.findViewById(R.id.clear_cache_rl).performClick();
        assertEquals("是否要清空所有缓存？", dialogText());
        confirmDialog();
        waitFor(() -> "缓存清理成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once cleared, the size label is redrawn as "0B" and the file is gone from the folder.
        assertEquals("0B", size.getText().toString());
        assertFalse(cached.exists());
    }

    @Test
    public void checkUpdateOffersTheDownloadOrSaysNone() throws Exception {
        SettingActivity setting = openSetting();
        setting.findViewById(R.id.version_update_rl).performClick();
        waitFor(() -> dialogText().equals("未检测到新版本！"));
        confirmDialog();
        // Confirming the no-new-version dialog starts nothing.
        assertNull(shadowOf(setting).getNextStartedActivity());

        Store s = server.store();
        int latest = s.config.latestVersionCode;
        synchronized (s) {
            // Raising the server's latest version by one makes it newer than the app, so the next
            // check offers the download.
            s.config.latestVersionCode = latest + 1;
        }
        try {
            setting.findViewById(R.id.version_update_rl).performClick();
            waitFor(() -> dialogText().equals("检测到新版本，是否现在更新？"));
            confirmDialog();
            Intent view = shadowOf(setting).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The download page is opened in a browser through ACTION_VIEW on the server's base
            // URL plus /page/download.
            assertEquals(server.baseUrl() + "/page/download", view.getDataString());
        } finally {
            synchronized (s) {
                s.config.latestVersionCode = latest;
            }
        }
    }

    @Test
    public void aboutUsShowsTheCompanyAndTheDownloadQr() throws Exception {
        AboutUsActivity about = open(openSetting(), R.id.about_us_rl, AboutUsActivity.class);
        TextView address = about.findViewById(R.id.website_text);
        // The address arrives from the server, so the view is empty at first and the wait is
        // needed before comparing.
        waitFor(() -> address.getText().length() > 0);
        assertEquals(server.store().config.officialAddress, address.getText().toString());
        assertEquals(server.store().config.officialMail, text(about, R.id.email_text));
        // The version text is fixed, not taken from the server.
        assertEquals("好龙游-V1.0", text(about, R.id.version_text));

        about.findViewById(R.id.qr_logo_img).performClick();
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
    }

    @Test
    public void feedbackIsRefusedEmptyAndSentToTheServer() throws Exception {
        Store.User u = newUser("我");
        login(u.mobile, u.password);
        FeedbackActivity feedback = open(openSetting(), R.id.feedback_rl, FeedbackActivity.class);
        feedback.findViewById(R.id.right_rl).performClick();
        // Empty feedback is refused with a toast and nothing is sent.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望多些海南的活动");
        // The counter shows typed characters over the 300 limit; the message has 9 characters,
        // hence "9/300".
        assertEquals("9/300", text(feedback, R.id.length_text));
        feedback.findViewById(R.id.right_rl).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        synchronized (server.store()) {
            // The store keeps every feedback with its user id, so the match on both id and text
            // finds this test's entry among others.
            assertTrue(server.store().feedbacks.stream()
                    .anyMatch(f -> f.userId.equals(u.id) && f.feedbackTxt.equals("希望多些海南的活动")));
        }
    }

    @Test
    public void logOutClearsTheSessionAndReturnsToMainLoggedOut() throws Exception {
        Store.User u = newUser("我");
        login(u.mobile, u.password);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.tab_me_rl).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("me");
        TextView nickname = me.getView().findViewById(R.id.nickname_tv);
        // Both the load finishing and the nickname being shown are awaited, so the later change
        // back to the logged-out label can only come from the log out.
        waitFor(() -> me.exchangeBase.getConnectCount() == 0 && nickname.getText().toString().equals(u.nickname));

        SettingActivity setting = open(main, R.id.setting_tv, SettingActivity.class);
        setting.findViewById(R.id.logout).performClick();
        assertEquals("是否退出登录?", dialogText());
        confirmDialog();
        // The stored user id is emptied as soon as the dialog is confirmed, before MainActivity is
        // shown again.
        assertEquals("", UserInfoBean.getInstance().getId(setting));
        Intent back = shadowOf(setting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is restarted with flag "1", which it treats as a return from log out.
        assertEquals("1", back.getStringExtra("flag"));
        assertTrue(setting.isFinishing());

        // newIntent delivers the intent to the MainActivity that already exists. That activity
        // then starts LoginActivity and resets the nickname label to "登录/注册".
        controller.newIntent(back);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> nickname.getText().toString().equals("登录/注册"));
    }
}
