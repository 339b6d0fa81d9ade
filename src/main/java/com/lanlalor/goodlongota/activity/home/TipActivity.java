/*
 * Lists tips page by page in a pull-to-refresh RecyclerView. page and pager_size are the shared
 * cursor: a pull on either frame resets to page 1, load-more increments page, and loadData sends
 * both. httpPostBack clears the list only for page 1, appends the parsed rows, and picks the empty
 * or list view. It turns load-more off once there are fewer rows than page × size. Tapping a row
 * opens its contentUrl in WebViewActivity.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.TipAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 攻略列表，下拉刷新、分页加载；点击打开正文
 */
public class TipActivity extends BaseActivity implements RecyclerAdapterWithHF.OnItemClickListener {

    private TitleView my_titleview;
    /**
     * Has its own refresh handler, so a pull also reloads page 1 while this frame is the one
     * showing.
     */
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private RecyclerAdapterWithHF adapter;
    private ArrayList<HashMap<String, String>> list;
    /**
     * page is 1-based. pager_size stays 10 and is reset together with page on every refresh.
     */
    private int page = 1, pager_size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        initCommonView(recycler_view_frame);

        my_titleview.setTitleText("攻略");
        list = new ArrayList<>();
        TipAdapter tipAdapter = new TipAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        // The tip adapter is wrapped, and clicks and change notifications go through the wrapper.
        // onItemClick uses its position directly as an index into list.
        adapter = new RecyclerAdapterWithHF(tipAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();

        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter.setOnItemClickListener(this);
    }

    private void initRefresh() {
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });

        recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Incremented before loadData, which reads it for the request.
                page++;
                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_TIP_LIST, "HTTP_TIP_LIST", map);
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Flag "5" matches neither fixed page in WebViewActivity, so the url and titleName extras
        // given here are used.
        intent.putExtra("flag", "5");
        intent.putExtra("titleName", "正文");
        intent.putExtra("url", list.get(position).get("contentUrl"));
        startActivity(intent);
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        // Both frames are completed because either one may have started the refresh.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_TIP_LIST")) {
                // A refresh replaces the list; later pages append to it.
                if (page == 1) {
                    list.clear();
                }
                // An empty first page switches to view 2. An empty later page keeps the existing
                // rows and only ends paging below.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // 不足一页说明已到最后
                    if (list.size() < page * pager_size) {
                        // Example: on page 2 with size 10, the list should hold 20 rows; 17 rows
                        // turn load-more off and finish any load in progress, while 20 rows keep
                        // it on.
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore()) {
                            recycler_view_frame.loadMoreComplete(false);
                        }
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        // Ends the current load and leaves more available for the next page.
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
