/*
 * Shows a paged list of articles from the story-list endpoint, with pull-to-refresh on two frames
 * and load-more on the list frame. loadData sends the page and size, and httpPostBack clears the
 * list on page 1, appends each reply and turns load-more on or off. Tapping an item opens
 * WebViewActivity with the article's id, title and content URL.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.lanlalor.goodlongota.adapter.StoryAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class StoryActivity extends BaseActivity implements RecyclerAdapterWithHF.OnItemClickListener {

    private TitleView my_titleview;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private RecyclerAdapterWithHF adapter;
    private ArrayList<HashMap<String, String>> list;
    /**
     * page is 1-based and pager_size is kept at 10. Both go into each request and the load-more
     * check, and both are reset on pull-down.
     */
    private int page = 1, pager_size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        // Reuses a generic list layout. The ids for the title, both frames and the RecyclerView
        // must exist in it, or findViewById gives null.
        setContentView(R.layout.activity_listview);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        initCommonView(recycler_view_frame);

        my_titleview.setTitleText("夕阳红故事");
        // The adapter and httpPostBack share this instance, and replies are parsed into it in
        // place.
        list = new ArrayList<>();
        StoryAdapter storyAdapter = new StoryAdapter(this, list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color
                (ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());
        adapter = new RecyclerAdapterWithHF(storyAdapter);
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
                // Either frame's pull-down reloads from page 1, which makes httpPostBack clear the
                // list first.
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
                // The page is raised before loadData, so the next page is requested and then
                // appended.
                page++;

                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // Only paging is sent, because this screen has no filters.
        map.put("page", String.valueOf(page));
        map.put("size", String.valueOf(pager_size));
        goHttp(Common.HTTP_GET_STORY_LIST, "HTTP_GET_STORY_LIST", map);
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // Each extra is read from the tapped item's map. "flag" is "3", "moduleCode" is
        // "share_sunset", and the title is fixed, while the id, share title and URL come from the
        // item.
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("flag", "3");
        intent.putExtra("articleId", list.get(position).get("id"));
        intent.putExtra("moduleCode", "share_sunset");
        intent.putExtra("titleName", "正文");
        intent.putExtra("shareTitle", list.get(position).get("articleTitle"));
        intent.putExtra("url", list.get(position).get("contentUrl"));
        startActivity(intent);
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);

        try {
            if (action.equals("HTTP_GET_STORY_LIST")) {
                // Clearing only on page 1 is what makes later pages append to the rows already
                // shown.
                if (page == 1) {
                    list.clear();
                }
                // showView gets 2 only for an empty first page. An empty later page keeps the
                // current rows and still reaches the load-more check.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // Refresh is ended here and again in onAfterUIRun, so the spinner stops
                    // whichever path runs first.
                    error_view_frame.refreshComplete();
                    recycler_view_frame.refreshComplete();
                    // Example: on page 2 the list should hold 20 rows. If it holds 14, there is
                    // nothing more to fetch and load-more is turned off. With 20 it stays on.
                    if (list.size() < page * pager_size) {
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore()) {
                            recycler_view_frame.loadMoreComplete(false);
                        }
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        // Marking the load as complete with true lets the frame fire load-more
                        // again on the next scroll to the end.
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
