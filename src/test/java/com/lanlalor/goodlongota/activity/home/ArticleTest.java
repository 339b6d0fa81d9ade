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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Stories and tips: their lists, a row opening its article page; the agreement pages. */
public class ArticleTest extends AppTestCase {

    private static String title(BaseActivity screen) {
        return ((TitleView) screen.findViewById(R.id.my_titleview)).getTitleText();
    }

    /** Opens the list, taps the row and opens the page it asks for; returns the page screen. */
    private static WebViewActivity openArticle(Class<? extends BaseActivity> screen, String row) throws Exception {
        BaseActivity list = Robolectric.buildActivity(screen, new Intent()).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitFor(() -> list.exchangeBase.getConnectCount() == 0 && rows.getChildCount() > 0);
        tapRow(rows, row);
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
    }

    /** The URL the page screen loaded, after checking that the server serves it with the text. */
    private static String shown(WebViewActivity page, String text) throws Exception {
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
        }
        return url;
    }

    @Test
    public void storyAndTipRowsOpenTheirArticles() throws Exception {
        WebViewActivity story = openArticle(StoryActivity.class, "七十岁，我在西湖边学会了太极");
        assertEquals("正文", title(story));
        assertEquals(server.baseUrl() + "/page/story/1", shown(story, "七十岁，我在西湖边学会了太极"));

        WebViewActivity tip = openArticle(TipActivity.class, "泡温泉的五个注意事项");
        assertEquals("正文", title(tip));
        assertEquals(server.baseUrl() + "/page/tip/2", shown(tip, "泡温泉的五个注意事项"));
    }

    @Test
    public void agreementFlagsShowTheServersAgreementPages() throws Exception {
        WebViewActivity register = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("flag", "1")).setup().get();
        assertEquals("注册协议", title(register));
        assertEquals(server.baseUrl() + "/page/agreement", shown(register, "用户注册协议"));

        WebViewActivity service = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("flag", "2")).setup().get();
        assertEquals("服务协议", title(service));
        assertTrue(texts(service.getWindow().getDecorView()).contains("服务协议"));
        assertEquals(server.baseUrl() + "/page/service", shown(service, "本平台提供康养活动报名"));
    }
}
