/*
 * Checks that story and tip rows open WebViewActivity on the right stub-server page, and that the
 * agreement flags pick their page. openArticle builds a list screen, waits for its rows, taps one
 * and builds WebViewActivity from the intent the list started. A started activity is not launched
 * by Robolectric on its own, so the test builds it itself. The loaded helper reads the WebView
 * shadow's last loaded URL, recorded without any fetch.
 */
package com.lanlalor.goodlongota.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.lanlalor.goodlongota.AppTestCase;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.zj.view.TitleView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Stories and tips: their lists, a row opening its article page; the agreement pages. */
public class ArticleTest extends AppTestCase {

    private static String title(BaseActivity screen) {
        return ((TitleView) screen.findViewById(R.id.my_titleview)).getTitleText();
    }

    /** Opens the list, taps the row and opens the page it asks for; returns the page screen. */
    private static WebViewActivity openArticle(Class<? extends BaseActivity> screen, String row) throws Exception {
        // The list screen is built from a blank intent; story and tip lists need no extras.
        BaseActivity list = Robolectric.buildActivity(screen, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> list.exchangeBase.getConnectCount() == 0 && rows.getChildCount() > 0);
        tapRow(rows, row);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // Builds the page from the very intent the row produced, so its extras decide what loads.
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /** The URL the page screen loaded. */
    private static String loaded(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void storyAndTipRowsOpenTheirArticles() throws Exception {
        WebViewActivity story = openArticle(StoryActivity.class, "七十岁，我在西湖边学会了太极");
        assertEquals("正文", title(story));
        // The page URL is the server base plus the article's kind and id, here story 1.
        assertEquals(server.baseUrl() + "/page/story/1", loaded(story));

        WebViewActivity tip = openArticle(TipActivity.class, "泡温泉的五个注意事项");
        assertEquals("正文", title(tip));
        // Tip 2 gives /page/tip/2, on the same pattern as the story.
        assertEquals(server.baseUrl() + "/page/tip/2", loaded(tip));
    }

    @Test
    public void agreementFlagsShowTheServersAgreementPages() throws Exception {
        // Flag "1" selects the registration agreement.
        WebViewActivity register = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        assertEquals("注册协议", title(register));
        assertEquals(server.baseUrl() + "/page/agreement", loaded(register));

        WebViewActivity service = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("flag", "2")).setup().get();
        assertEquals("服务协议", title(service));
        // The title text must also be among the texts shown in the window, not only held by the
        // title view.
        assertTrue(texts(service.getWindow().getDecorView()).contains("服务协议"));
        // Flag "2" loads the service page from the same server base.
        assertEquals(server.baseUrl() + "/page/service", loaded(service));
    }
}
