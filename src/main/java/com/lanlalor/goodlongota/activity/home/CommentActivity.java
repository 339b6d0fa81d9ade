/*
 * Shows a paged list of comments for the id passed in the Intent as "id", sent as businessId with
 * moduleCode "activity_comment". Pulling either frame resets paging to page 1 and calls loadData,
 * while load-more advances page; each request goes out through goHttp under the tag
 * "HTTP_GET_COMMENT_LIST". httpPostBack matches that tag and parses the reply into the single list
 * the adapter was built with, clearing it first on page 1. It then decides from the list size
 * whether more pages may exist. Tapping a row opens HomePageActivity for that comment's userId.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.adapter.CommentAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 评论
 */
public class CommentActivity extends BaseActivity {


    private TitleView my_titleview;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;


    /**
     * One-based page number: refresh sets it to 1, load-more increments it before loadData runs,
     * and httpPostBack reads it to decide whether to clear the list.
     */
    private int page = 1;
    /**
     * Used both as the requested page size and in the end-of-data check, so both must stay the
     * same value.
     */
    private int pager_size = 10;
    /**
     * Overwritten in onCreate by getStringExtra, which yields null when the extra is absent, so
     * this initial value does not survive.
     */
    private String id = "";
    private RecyclerAdapterWithHF adapter;
    /**
     * The instance handed to CommentAdapter; it is only cleared or appended to in place and never
     * reassigned, and changes are announced through the wrapping adapter.
     */
    private ArrayList<HashMap<String, String>> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so it already holds the status bar colour when the base
        // class's onCreate runs.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        initCommonView(recycler_view_frame);

        id = getIntent().getStringExtra("id");
        my_titleview.setTitleText("评论");

        list = new ArrayList<>();
        CommentAdapter commentAdapter = new CommentAdapter(this, list, new OnItemClickListener());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(manager);
        // The header/footer wrapper is what the RecyclerView shows, so notifications go to adapter
        // rather than to commentAdapter.
        adapter = new RecyclerAdapterWithHF(commentAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();
        isLoadData();


        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initRefresh() {

        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Resetting to page 1 makes httpPostBack clear the list, so a pull replaces the
                // rows instead of appending duplicates.
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                page = 1;
                pager_size = 10;
                loadData();
            }
        });
        recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Increments first, so loadData requests the next page and the end-of-data check
                // compares against the new page count.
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
        map.put("moduleCode", "activity_comment");
        map.put("businessId", id);

        goHttp(Common.HTTP_GET_COMMENT_LIST, "HTTP_GET_COMMENT_LIST", map);
    }

    @Override
    public void onAfterUIRun(ExchangeBean msg) {
        super.onAfterUIRun(msg);
        // Both frames are stopped because the pull may have started on either one.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean msg) {
        super.httpPostBack(action, msg);

        try {

            if (action.equals("HTTP_GET_COMMENT_LIST")) {
                // Only the first page clears; later pages are appended by DataUtils.parseList.
                if (page == 1) {
                    list.clear();
                }

                // An empty reply on the first page takes the no-data branch, while an empty reply
                // on a later page falls through with the list unchanged, which then disables
                // load-more below.
                if (JsonUitl.isNull(msg.getObj()) && page <= 1) {
                    /**没有数据*/
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(msg.getObj())) {
                        DataUtils.parseList(list, msg.getObj());
                        adapter.notifyDataSetChanged();
                    }

                    error_view_frame.refreshComplete();
                    recycler_view_frame.refreshComplete();
                    // A short page means the end was reached: on page 3 with size 10 the list must
                    // hold 30 rows, so 25 rows disables load-more. Exactly 30 keeps it on, and an
                    // empty page 4 then gives 30 < 40 and turns it off.
                    if (list.size() < page * pager_size) {
                        recycler_view_frame.setLoadMoreEnable(false);
                        // Finishes the load-more indicator only if one is running, so a refresh on
                        // page 1 does not report a load-more that never started.
                        if (recycler_view_frame.isLoadingMore())
                            recycler_view_frame.loadMoreComplete(false);
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        recycler_view_frame.loadMoreComplete(true);
                    }

                    // The count is the number of rows loaded so far, not a server total.
                    my_titleview.setTitleText("评论(" + list.size() + ")");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private class OnItemClickListener implements IOnRecyclerItemListener {
        @Override
        public void onItemClick(View view, int position) {
            Intent it = new Intent(CommentActivity.this, HomePageActivity.class);
            it.putExtra("id", list.get(position).get("userId"));
            startActivity(it);
        }
    }
}
