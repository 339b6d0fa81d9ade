/*
 * Checks the "me" tab inside `MainActivity`, both logged out and logged in. `openMeTab` clicks the
 * tab, waits for the fragment tagged "me" and then for its requests to finish, so what it shows
 * reflects the server. Screens started from the fragment are read from the hosting activity, and
 * results are delivered back to it, which makes the fragment refresh the user shown. The logged-in
 * test bumps a shared version setting in the store and restores it in `finally`, since the store
 * outlives the test.
 */
package com.lanlalor.goodlongota.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

/** The me tab of MainActivity: logged out it offers login; logged in it shows the user and opens the me screens. */
public class MeTabTest extends AppTestCase {

    private static MeFragment openMeTab(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_me_rl).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("me") != null);
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag("me");
        // A connect count of zero means the fragment's pending requests have completed.
        waitFor(() -> me.exchangeBase.getConnectCount() == 0);
        return me;
    }

    /**
     * Reads text from the fragment's view, not the activity's.
     */
    private static String text(MeFragment me, int id) {
        return text(me.getView(), id);
    }

    /**
     * The fragment starts screens through its host, so the started intent is taken from `main`.
     */
    private static Intent click(MainActivity main, MeFragment me, int id) {
        me.getView().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void loggedOutOffersLoginAndShowsUserAfterIt() throws Exception {
        Store.User u = newUser("我");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeFragment me = openMeTab(main);
        assertEquals("登录/注册", text(me, R.id.nickname_tv));

        Intent login = click(main, me, R.id.user_rl);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        login(u.mobile, u.password);
        // Returning RESULT_OK from login makes the tab reload and show the nickname.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> text(me, R.id.nickname_tv).equals(u.nickname));
    }

    @Test
    public void loggedInShowsUserAndEachEntryOpensItsScreen() throws Exception {
        Store.User u = newUser("我");
        Store s = server.store();
        // The current value is saved so `finally` can put it back for later tests.
        int latest = s.config.latestVersionCode;
        synchronized (s) {
            Store.Points p = new Store.Points();
            p.id = s.nextId();
            p.userId = u.id;
            p.value = 7;
            p.instructions = "测试";
            p.integralGainTime = "2024-01-01 00:00:00";
            s.points.add(p);
            s.config.latestVersionCode = latest + 1; // the home tab learns of a new version
        }
        try {
            login(u.mobile, u.password);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The update check runs on the home tab, so the test waits for the flag before opening
            // the me tab.
            waitFor(() -> main.getIsHaveUpdate().equals("1"));
            MeFragment me = openMeTab(main);
            assertEquals(u.nickname, text(me, R.id.nickname_tv));
            // The seven points seeded above show as the balance.
            assertEquals("7", text(me, R.id.integral_tv));

            Intent profile = click(main, me, R.id.person_info_tv);
            assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
            // the nickname changed meanwhile shows once the profile is left by its title back (which sets no result)
            PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, profile).setup().get();
            synchronized (s) {
                // The nickname changes on the server while the profile is open; the tab has to
                // refetch to see it.
                u.nickname = "新昵称" + u.id;
            }
            info.findViewById(R.id.left_rl).performClick();
            // Whatever result code the profile set is passed on, so the refresh does not depend on
            // RESULT_OK.
            shadowOf(main).receiveResult(profile, shadowOf(info).getResultCode(), null);
            waitFor(() -> text(me, R.id.nickname_tv).equals(u.nickname));
            Intent home = click(main, me, R.id.home_page_tv);
            assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
            // The home-page entry passes the user's own id.
            assertEquals(u.id, home.getStringExtra("id"));
            assertEquals(MyOrderActivity.class.getName(), click(main, me, R.id.order_tv).getComponent().getClassName());
            assertEquals(MyCollectActivity.class.getName(), click(main, me, R.id.collect_tv).getComponent().getClassName());
            assertEquals(MyIntegralActivity.class.getName(), click(main, me, R.id.integral_rl).getComponent().getClassName());
            Intent contacts = click(main, me, R.id.contact_tv);
            assertEquals(SignUpContactActivity.class.getName(), contacts.getComponent().getClassName());
            // Contacts open in frequent-contacts mode, flag "3".
            assertEquals("3", contacts.getStringExtra("flag"));
            Intent setting = click(main, me, R.id.setting_tv);
            assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
            assertEquals("400-800-1234", setting.getStringExtra("serverTel"));
            // The update flag learned by the home tab reaches the settings screen as "1".
            assertEquals("1", setting.getStringExtra("is_have_update"));
        } finally {
            synchronized (s) {
                // Restored under the lock, whether the test passed or failed.
                s.config.latestVersionCode = latest;
            }
        }
    }
}
