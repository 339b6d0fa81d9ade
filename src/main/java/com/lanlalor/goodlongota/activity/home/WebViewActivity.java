/*
 * Picks a title and an address from intent extras, unless flag "1" or "2" replaces both with a
 * fixed page under Common.SERVER. The WebView is released when the activity is destroyed.
 */
package com.lanlalor.goodlongota.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.exchange.Common;
import com.zj.view.TitleView;

/**
 * 网页：flag "1" 注册协议，"2" 服务协议（服务器提供的页面）；其他 flag 显示 url，标题为 titleName。
 */
public class WebViewActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        TitleView my_titleview = (TitleView) findViewById(R.id.my_titleview);
        webview = (WebView) findViewById(R.id.webview);

        String flag = getIntent().getStringExtra("flag");
        String titleName = getIntent().getStringExtra("titleName");
        String url = getIntent().getStringExtra("url");
        // For flags "1" and "2", any passed titleName or url is ignored.
        if ("1".equals(flag)) {
            titleName = "注册协议";
            url = Common.SERVER + "/page/agreement";
        } else if ("2".equals(flag)) {
            titleName = "服务协议";
            url = Common.SERVER + "/page/service";
        }
        my_titleview.setTitleText(titleName);
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 页面内的链接仍在本页打开
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the rest of the teardown; the view must not be used after
        // this call.
        webview.destroy();
        super.onDestroy();
    }
}
