/*
 * Tests a user's home page, the following and fans lists it opens, and the user search, against
 * the stub server's store. openPage builds the page from an intent carrying a user id and waits
 * until it has loaded. openList clicks a count on the page and builds the list it asked for. names
 * and row find list rows through the name column, so rows are addressed by nickname rather than by
 * position. Follows are set up straight in the store, and after each follow or unfollow both the
 * screen and the store are checked.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import static com.lanlalor.goodlongota.activity.dynamic.FeedTest.feed;
import static com.lanlalor.goodlongota.activity.dynamic.FeedTest.openFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.zj.view.pulltozoomview.PullToZoomRecyclerViewEx;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Store;

/** User pages (profile, posts, follow), their following and fans lists, and the user search. */
public class UserTest extends AppTestCase {

    private static HomePageActivity openPage(Intent intent) throws Exception {
        HomePageActivity page = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
        // The page is ready only when the connect count is zero, the name is filled in and the
        // fans view exists, since tests read the fans count right after.
        waitFor(() -> page.exchangeBase.getConnectCount() == 0 && !text(page, R.id.user_name_tv).isEmpty()
                && page.findViewById(R.id.fans_tv) != null);
        return page;
    }

    private static HomePageActivity openPage(String id) throws Exception {
        return openPage(new Intent(RuntimeEnvironment.getApplication(), HomePageActivity.class).putExtra("id", id));
    }

    /** Clicks following ("stars_tv") or fans on the page and opens the list it asks for. */
    private static FansActivity openList(HomePageActivity page, int id) throws Exception {
        page.findViewById(id).performClick();
        FansActivity list = Robolectric.buildActivity(FansActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // A title holding a parenthesis means the count has been filled in, as in a fans title
        // ending in (2).
        waitFor(() -> list.exchangeBase.getConnectCount() == 0 && text(list, R.id.title_tv).contains("("));
        return list;
    }

    private static List<String> names(Activity activity) {
        return column(activity.findViewById(R.id.recyclerview), R.id.name_tv);
    }

    /** The list row (as now shown) of the user with that nickname. */
    private static View row(Activity activity, String name) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        // The row index is the name's place among the bound rows. A missing name gives -1, and
        // getChildAt then returns null.
        return rv.getChildAt(names(activity).indexOf(name));
    }

    @Test
    public void userPageShowsProfileAndPostsAndFollowChangesFans() throws Exception {
        Store.User author = newUser("主页");
        // City 3301 has to be shown as 杭州 in the address line.
        author.cityId = "3301";
        FeedData.newPost(server, author, "第一条");
        FeedData.newPost(server, author, "第二条");
        Store.User me = newUser("访客");
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        // The top feed row is the author's newest post, so its head image opens the author's page.
        feed(main).getChildAt(0).findViewById(R.id.item_head_img).performClick();
        HomePageActivity page = openPage(shadowOf(main).getNextStartedActivity());

        assertEquals(author.nickname, text(page, R.id.user_name_tv));
        assertEquals("所在地：杭州", text(page, R.id.address_tv));
        assertEquals("粉丝 0", text(page, R.id.fans_tv));
        RecyclerView posts = ((PullToZoomRecyclerViewEx) page.findViewById(R.id.pull_to_zoom_recyclerview)).getPullRootView();
        waitFor(() -> posts.getAdapter().getItemCount() == 2 + 2); // zoom header, counts, two posts
        assertEquals("+关注", text(page, R.id.head_stars_tv));

        // A follow turns the fans count from 0 to 1 after the server answers. It also flips the
        // button to its cancel text and sets the page's result with is_attent "1".
        clickAndWait(page.findViewById(R.id.head_stars_tv), "关注成功");
        waitFor(() -> text(page, R.id.fans_tv).equals("粉丝 1"));
        assertEquals("取消关注", text(page, R.id.head_stars_tv));
        assertTrue(server.store().fans(author.id).contains(me.id));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("1", shadowOf(page).getResultIntent().getStringExtra("is_attent"));

        // Unfollowing brings the fans count back to 0, the button back to +关注 and takes the reader
        // out of the store's fans.
        clickAndWait(page.findViewById(R.id.head_stars_tv), "已取消关注");
        waitFor(() -> text(page, R.id.fans_tv).equals("粉丝 0"));
        assertEquals("+关注", text(page, R.id.head_stars_tv));
        assertFalse(server.store().fans(author.id).contains(me.id));
    }

    @Test
    public void followingAndFansListsShowTheRightPeople() throws Exception {
        Store.User star = newUser("明星");
        Store.User other = newUser("路人");
        Store.User me = newUser("粉丝");
        // Me and other follow star, and star follows other. That gives star two fans and one
        // followed user.
        synchronized (server.store()) {
            server.store().following(me.id).add(star.id);
            server.store().following(other.id).add(star.id);
            server.store().following(star.id).add(other.id);
        }
        login(me.mobile, me.password);
        HomePageActivity page = openPage(star.id);
        assertEquals("粉丝 2", text(page, R.id.fans_tv));

        FansActivity fans = openList(page, R.id.fans_tv);
        assertEquals("TA的粉丝(2)", text(fans, R.id.title_tv));
        List<String> names = names(fans);
        assertTrue(names.contains(me.nickname) && names.contains(other.nickname));
        // In star's fans list, other is not yet followed by me, so that row offers a follow.
        // Following turns it to 已关注 and adds other to my following.
        assertEquals("+ 关注", text(row(fans, other.nickname), R.id.star_tv));
        clickAndWait(row(fans, other.nickname).findViewById(R.id.star_tv), "关注成功");
        waitFor(() -> text(row(fans, other.nickname), R.id.star_tv).equals("已关注"));
        assertTrue(server.store().following(me.id).contains(other.id));

        FansActivity following = openList(page, R.id.stars_tv);
        // Star follows only other, so the list has one row.
        assertEquals("TA的关注(1)", text(following, R.id.title_tv));
        assertEquals(other.nickname, names(following).get(0));

        HomePageActivity mine = openPage(me.id);
        // On one's own page the follow button is hidden. The following title then reads 我的 instead
        // of TA的, with two entries: star and other.
        assertEquals(View.GONE, mine.findViewById(R.id.head_stars_tv).getVisibility());
        FansActivity myFollowing = openList(mine, R.id.stars_tv);
        assertEquals("我的关注(2)", text(myFollowing, R.id.title_tv));
    }

    @Test
    public void searchFindsUsersByNicknameAndFollows() throws Exception {
        Store.User target = newUser("寻人启事");
        Store.User me = newUser("搜索者");
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        // The search button sits on the dynamic fragment's own view, which is found by the
        // fragment tag.
        main.getSupportFragmentManager().findFragmentByTag("dynamic").getView().findViewById(R.id.right_rl).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        search.findViewById(R.id.right_rl).performClick();
        // An empty search shows a toast and sends nothing.
        assertEquals("请输入要搜索的昵称", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.search_edit)).setText(" " + target.nickname + " ");
        // The nickname is typed with spaces around it, yet exactly one user must be found and
        // shown in the count line.
        search.findViewById(R.id.right_rl).performClick();
        waitFor(() -> search.exchangeBase.getConnectCount() == 0 && names(search).size() == 1);
        assertEquals("共找到1个结果", text(search, R.id.size_tv));
        assertEquals(target.nickname, names(search).get(0));

        // The row's follow button changes only after the server has answered; the store must then
        // hold the follow.
        row(search, target.nickname).findViewById(R.id.star_tv).performClick();
        waitFor(() -> text(row(search, target.nickname), R.id.star_tv).equals("已关注"));
        assertTrue(server.store().following(me.id).contains(target.id));

        // Clicking the head image starts that user's page with the user's id as the id extra.
        row(search, target.nickname).findViewById(R.id.head_img).performClick();
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(target.id, page.getStringExtra("id"));
    }
}
