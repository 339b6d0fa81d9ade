/*
 * Runs the feed tab against the stub server. openFeed starts the main activity, switches to the
 * feed tab and waits for rows; openFirstPost clicks the top row and builds the detail screen from
 * the intent that click started. One test fills more than a page and checks that a page holds ten,
 * that scrolling loads more and that a refresh shows a new post or an empty store. Another follows
 * one post through like, comment, follow, picture viewer and back to the feed. The last deletes
 * the reader's own post.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.MainActivity;
import com.lanlalor.goodlongota.image.activity.ImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;

/** The feed tab: browsing, paging and refreshing; a post's detail with like, comment, follow, pictures and delete. */
public class FeedTest extends AppTestCase {

    /** The main screen on the feed tab, its first page loaded. */
    static MainActivity openFeed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_dynamic_rl).performClick();
        // findViewById can give null until the tab's fragment has made its view, so the null check
        // comes before getChildCount. The connect count must also be zero, or rows could still
        // change.
        waitFor(() -> main.exchangeBase.getConnectCount() == 0 && feed(main) != null && feed(main).getChildCount() > 0);
        return main;
    }

    static RecyclerView feed(MainActivity main) {
        return main.findViewById(R.id.recyclerview);
    }

    /** Clicks the feed's first row and starts the detail screen it asks for. */
    private static DynamicDetailActivity openFirstPost(MainActivity main) throws Exception {
        feed(main).getChildAt(0).performClick();
        // The click only asks for the detail screen, and open builds it from that request. A
        // non-empty like count then shows that the detail's own load has answered.
        DynamicDetailActivity detail = open(main, DynamicDetailActivity.class);
        waitFor(() -> detail.exchangeBase.getConnectCount() == 0 && !text(detail, R.id.zan_num_tv).isEmpty());
        return detail;
    }

    @Test
    public void feedShowsPostsRefreshesAndLoadsMore() throws Exception {
        Store.User author = newUser("动态作者");
        // Fills the store to at least twelve posts and then adds one more as the newest. With 13
        // posts, for example, page one holds 10 and a second page has 3.
        while (server.store().posts.size() < 12) {
            FeedData.newPost(server, author, "旧动态");
        }
        Store.Post post = FeedData.newPost(server, author, "湖边的早晨", "post_1.png", "post_2.png");
        synchronized (server.store()) {
            // User "1" likes the post, so the row's like count must read 1 while the comment count
            // stays 0.
            post.likes.add("1");
        }
        MainActivity main = openFeed();
        View row = feed(main).getChildAt(0);
        assertEquals("湖边的早晨", text(row, R.id.item_content_tv));
        assertEquals(author.nickname, text(row, R.id.item_name_tv));
        assertEquals(2, ((ViewGroup) row.findViewById(R.id.nine_grid_layout)).getChildCount());
        assertEquals("1", text(row, R.id.like_num_tv));
        assertEquals("0", text(row, R.id.comment_num_tv));
        // Only one page is loaded at first, and a page is ten rows.
        assertEquals(10, feed(main).getAdapter().getItemCount());

        // Scrolling far past the end reaches the bottom and asks for the next page; any count
        // above ten passes.
        feed(main).scrollBy(0, 100000);
        waitFor(() -> main.exchangeBase.getConnectCount() == 0 && feed(main).getAdapter().getItemCount() > 10);

        FeedData.newPost(server, author, "刚刚发的");
        ((PtrFrameLayout) main.findViewById(R.id.recycler_view_frame)).autoRefresh();
        // A refresh starts again from page one, so the count drops back to exactly ten instead of
        // growing.
        waitFor(() -> main.exchangeBase.getConnectCount() == 0 && feed(main).getAdapter().getItemCount() == 10);
        // The earlier scroll left the list at the bottom; scrolling back to the top makes row 0
        // the newest post.
        feed(main).scrollToPosition(0);
        waitFor(() -> text(feed(main).getChildAt(0), R.id.item_content_tv).equals("刚刚发的"));

        // Every post gone: a refresh empties the feed.
        List<Store.Post> all;
        synchronized (server.store()) {
            all = new ArrayList<>(server.store().posts);
            server.store().posts.clear();
        }
        // The posts are copied and cleared under one lock. The finally block puts them back even
        // if the wait fails, so the store ends as it began.
        try {
            ((PtrFrameLayout) main.findViewById(R.id.recycler_view_frame)).autoRefresh();
            waitFor(() -> main.exchangeBase.getConnectCount() == 0 && feed(main).getChildCount() == 0);
        } finally {
            synchronized (server.store()) {
                server.store().posts.addAll(all);
            }
        }
    }

    @Test
    public void detailLikesCommentsFollowsAndOpensPictures() throws Exception {
        Store.User author = newUser("作者");
        Store.Post post = FeedData.newPost(server, author, "桂花开了", "post_1.png", "post_2.png");
        Store.User me = newUser("读者");
        // The reader is a different user from the author, so the follow button is shown and a like
        // counts as new.
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        DynamicDetailActivity detail = openFirstPost(main);
        assertEquals(author.nickname, text(detail, R.id.item_name_tv));
        assertEquals("0", text(detail, R.id.zan_num_tv));

        clickAndWait(detail.findViewById(R.id.zan_img), "点赞成功");
        assertEquals("1", text(detail, R.id.zan_num_tv));
        // After a like, the like button is disabled, so a second like can't be sent.
        assertFalse(detail.findViewById(R.id.zan_img).isEnabled());
        assertEquals("1人点赞", text(detail, R.id.like_totle_num_tv));
        assertTrue(FeedData.post(server, post.id).likes.contains(me.id));

        // The comment dialog is read as Robolectric's latest dialog. Submitting while it is empty
        // only shows a toast and sends nothing.
        detail.findViewById(R.id.foot_comment_ll).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        comment.findViewById(R.id.submit_text).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.evaluate_edit)).setText("真香");
        comment.findViewById(R.id.submit_text).performClick();
        // The total line changes only once the server has answered, and by then the dialog must be
        // closed. The store must then hold a comment with this text on this post.
        waitFor(() -> text(detail, R.id.comment_totle_num_tv).equals("1人评论"));
        assertFalse(comment.isShowing());
        synchronized (server.store()) {
            assertTrue(server.store().comments.stream().anyMatch(c -> c.businessId.equals(post.id) && c.commentTxt.equals("真香")));
        }

        clickAndWait(detail.findViewById(R.id.item_star_tv), "关注成功");
        // A successful follow hides the follow button, and the store records the author in the
        // reader's following.
        assertEquals(View.GONE, detail.findViewById(R.id.item_star_tv).getVisibility());
        assertTrue(server.store().following(me.id).contains(author.id));

        ((ViewGroup) detail.findViewById(R.id.nine_grid_layout)).getChildAt(1).performClick();
        // Clicking the second picture (index 1) starts the viewer with both picture keys. Built
        // from that intent, the viewer shows 2/2, so its position is counted from one.
        Intent pictures = shadowOf(detail).getNextStartedActivity();
        assertEquals(2, pictures.getStringArrayListExtra("list").size());
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, pictures).setup().get();
        assertEquals("2/2", text(image, R.id.image_index_tv));

        // back on the feed, the row shows the new counts
        detail.findViewById(R.id.left_rl).performClick();
        // The detail's result is handed to the main activity by hand, together with the intent
        // that started the detail. The top row then has to catch up to one like and one comment.
        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        waitFor(() -> text(feed(main).getChildAt(0), R.id.like_num_tv).equals("1"));
        assertEquals("1", text(feed(main).getChildAt(0), R.id.comment_num_tv));

        // the seeded post (2 likes, 1 comment) shows its likers and its comment
        DynamicDetailActivity seeded = Robolectric.buildActivity(DynamicDetailActivity.class,
                new Intent(main, DynamicDetailActivity.class).putExtra("id", "1")).setup().get();
        // Seeded post "1" is opened directly by its id extra. Its comment is awaited on its own
        // because it may be shown after the like count has filled.
        View content = seeded.findViewById(android.R.id.content);
        waitFor(() -> seeded.exchangeBase.getConnectCount() == 0 && !text(seeded, R.id.zan_num_tv).isEmpty());
        assertTrue(texts(content).contains("2人点赞"));
        waitFor(() -> texts(content).contains("真羡慕！"));
    }

    @Test
    public void ownPostIsDeletedAndLeavesTheFeed() throws Exception {
        Store.User me = newUser("删帖");
        Store.Post post = FeedData.newPost(server, me, "写错了");
        login(me.mobile, me.password);
        MainActivity main = openFeed();
        DynamicDetailActivity detail = openFirstPost(main);
        // On the reader's own post the follow button is gone.
        assertEquals(View.GONE, detail.findViewById(R.id.item_star_tv).getVisibility());

        detail.findViewById(R.id.item_del_tv).performClick();
        // Deleting asks for confirmation first. After it, the screen finishes, a success toast
        // shows and the post is gone from the store.
        assertEquals("是否删除动态", confirm());
        waitFor(detail::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(FeedData.post(server, post.id));

        shadowOf(main).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Idling the main looper runs the work the result posted, so the feed has reacted before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Only checks that the deleted text is no longer on top; row 0 may now be any other post.
        assertFalse(text(feed(main).getChildAt(0), R.id.item_content_tv).equals("写错了"));
    }
}
