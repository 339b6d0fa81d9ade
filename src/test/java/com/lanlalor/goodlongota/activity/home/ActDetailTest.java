/*
 * Drives the activity detail screen under Robolectric against the stub server. One test reaches it
 * from the hot list as a logged-in user, toggles collecting, then opens the reviews, sign-up
 * friends and past-editions screens from it. The other test opens a closed activity while logged
 * out. Every step waits for the screen's text before it asserts, and collecting is checked in the
 * server store, not only on the label.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.validation.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Activity detail (ActDetailActivity) opened from a list: its data, collecting, reviews, friends, past editions. */
public class ActDetailTest extends AppTestCase {

    /**
     * Reads the store's collected list for "1" under the store's lock, so the check cannot
     * interleave with a store change made while the server answers.
     */
    private static boolean collected() {
        synchronized (server.store()) {
            return server.store().collected("1", "activity_collection").contains("1");
        }
    }

    @Test
    public void detailFromListCollectsAndOpensReviewsFriendsAndPastEditions() throws Exception {
        // Gives a fresh user an order first; the friends title asserted below must not read
        // 报名好友(0).
        order(newUser("好友"), "1", "2", "2", "甲");
        // Logs in before the detail opens; logged out, the collect button starts LoginActivity
        // instead, as the second test shows.
        login("13800000001", "123456");
        HotActActivity hot = Robolectric.setupActivity(HotActActivity.class);
        RecyclerView hotList = hot.findViewById(R.id.recyclerview);
        waitFor(() -> row(hotList, "西湖慢生活康养7日游") != null);
        tapRow(hotList, "西湖慢生活康养7日游");
        ActDetailActivity detail = open(hot, ActDetailActivity.class);
        waitFor(() -> text(detail, R.id.act_name_tv).equals("西湖慢生活康养7日游"));
        assertTrue(text(detail, R.id.act_price_tv).contains("1980"));
        assertTrue(detail.findViewById(R.id.sign_up_btn).isEnabled());

        // The starting state comes from the server, so the test works whichever way it begins. If
        // the activity was already collected, the tap removes it and the label must read 收藏;
        // otherwise it must read 已收藏.
        boolean before = collected();
        detail.findViewById(com.lanlalor.base.R.id.right_rl).performClick();
        waitFor(() -> text(detail, com.lanlalor.base.R.id.right_tv).equals(before ? "收藏" : "已收藏"));
        assertTrue(collected() != before);
        // A changed collect state is reported to the opener as RESULT_OK; the logged-out test
        // below keeps RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        CommentActivity comments = open(detail, R.id.comment_tv, CommentActivity.class);
        // The reviews screen's title is the detail's label with 活动评价 swapped for 评论, e.g. 活动评价(3)
        // becomes 评论(3).
        String reviews = text(detail, R.id.comment_tv).replace("活动评价", "评论");
        waitFor(() -> text(comments, com.lanlalor.base.R.id.title_tv).equals(reviews));
        assertTrue(!reviews.equals("评论(0)"));

        JoinFriendsActivity friends = open(detail, R.id.join_friends_tv, JoinFriendsActivity.class);
        assertEquals(text(detail, R.id.join_friends_tv), text(friends, com.lanlalor.base.R.id.title_tv));
        assertTrue(!text(friends, com.lanlalor.base.R.id.title_tv).equals("报名好友(0)"));

        // Past editions reuse HotActActivity under the title 往届活动, listing the earlier edition of
        // the same activity.
        HotActActivity past = open(detail, R.id.his_act_tv, HotActActivity.class);
        assertEquals("往届活动", text(past, com.lanlalor.base.R.id.title_tv));
        RecyclerView pastList = past.findViewById(R.id.recyclerview);
        waitFor(() -> row(pastList, "西湖慢生活康养7日游（第一期）") != null);
        assertNotNull(row(pastList, "西湖慢生活康养7日游（第一期）"));
    }

    @Test
    public void closedSignUpIsRefusedAndCollectingAsksToLogIn() throws Exception {
        // Activity 5 has a closed sign-up, and no login is done in this test.
        Intent intent = new Intent().putExtra("activityId", "5");
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, intent).setup().get();
        waitFor(() -> text(detail, R.id.act_name_tv).equals("成都青城山养生6日"));
        assertEquals("报名已截止", text(detail, R.id.sign_up_btn));
        assertTrue(!detail.findViewById(R.id.sign_up_btn).isEnabled());

        // Logged out, the collect tap starts LoginActivity and leaves the result at
        // RESULT_CANCELED, since nothing was collected.
        detail.findViewById(com.lanlalor.base.R.id.right_rl).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }
}
