/*
 * Shows a two-column grid of popular cities fetched page by page, with pull-to-refresh on both the
 * content frame and the error frame and load-more on the content frame. A refresh resets page to 1
 * and reloads, while load-more increments page and calls loadData, which sends page, size and type
 * through goHttp. The response reaches httpPostBack, which clears the shared list on page 1,
 * appends parsed rows and switches load-more on or off, and onAfterUIRun then stops both refresh
 * indicators. Tapping a cell opens HotActActivity for that city.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.PopularityAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;
import com.zj.view.util.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class PopularityActivity extends BaseActivity implements
		RecyclerAdapterWithHF.OnItemClickListener {

	private TitleView my_titleview;
	private PtrClassicFrameLayout error_view_frame;
	private PtrClassicFrameLayout recycler_view_frame;
	private ArrayList<HashMap<String, String>> list;
	private RecyclerAdapterWithHF adapter;
	/**
	 * Starts at 1, reset to 1 by each refresh and incremented by each load-more before the
	 * request; httpPostBack reads it to decide whether to clear the list and whether more pages
	 * exist.
	 */
	private int page = 1;
	/**
	 * Sent as the request size and also used as the expected rows per page when judging the end of
	 * the data.
	 */
	private int pager_size = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the base class already has the value when its own
		// onCreate runs.
		color = R.color.status_bar_color;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview);
		my_titleview = (TitleView) findViewById(R.id.my_titleview);
		error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
		recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
		RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);

		initCommonView(recycler_view_frame);
		my_titleview.setTitleText("人气城市");

		// The adapter and onItemClick share this one instance and httpPostBack mutates it in
		// place, so replacing it with a new list would leave the adapter showing stale rows.
		list = new ArrayList<HashMap<String, String>>();
		PopularityAdapter popularityAdapter = new PopularityAdapter(this, list);
		//添加分割线
		recyclerview.setLayoutManager(new GridLayoutManager(this, 2));
		recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
				.color(ContextCompat.getColor(this,R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());
		recyclerview.addItemDecoration(new VerticalDividerItemDecoration.Builder(this)
				.color(ContextCompat.getColor(this,R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());
		//添加分割线end
		adapter = new RecyclerAdapterWithHF(popularityAdapter);
		// The wrapper, not popularityAdapter, is the adapter that gets notified and carries the
		// item click listener.
		recyclerview.setAdapter(adapter);

		initRefresh();
		// 加载数据
		isLoadData();

		my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		adapter.setOnItemClickListener(this);
	}

	// 初始化刷新控件
	private void initRefresh() {
		error_view_frame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Both frames reset paging the same way, so pulling on the error frame retries
				// from the first page.
				page = 1;
				pager_size = 10;
				isLoadData();
			}
		});

		recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				pager_size = 10;
				isLoadData();
			}
		});

		recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				// Incremented before the request so loadData asks for the next page and
				// httpPostBack compares against the new page count.
				page++;
				loadData();
			}

		});

	}

	// 加载数据
	@Override
	public void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("size", String.valueOf(pager_size));
		params.put("type", "2");
		// The action string must equal the one tested in httpPostBack, or the response is ignored
		// there.
		goHttp(Common.HTTP_GET_ACT_CITY_LIST, "HTTP_GET_ACT_CITY_LIST", params);
	}

	// item点击事件
	@Override
	public void onItemClick(RecyclerAdapterWithHF adapter,
			RecyclerView.ViewHolder vh, int position) {
		Intent intent = new Intent(this, HotActActivity.class);
		intent.putExtra("type", "6");
		// The position indexes list directly, and the ID and AREA_NAME keys must match the keys of
		// the parsed city rows.
		intent.putExtra("id", list.get(position).get("ID"));
		intent.putExtra("name", list.get(position).get("AREA_NAME"));
		startActivity(intent);
	}

	@Override
	public void onAfterUIRun(ExchangeBean bean) {
		super.onAfterUIRun(bean);
		// Either frame may have started the request, so both indicators are stopped.
		error_view_frame.refreshComplete();
		recycler_view_frame.refreshComplete();
	}

	@Override
	public void httpPostBack(String action, ReturnBean remsg) {
		super.httpPostBack(action, remsg);

		try {
			if (action.equals("HTTP_GET_ACT_CITY_LIST")) {
				if (page == 1) {
					// A refresh replaces the rows, while a later page appends to them.
					list.clear();
				}

				// An empty later page still enters this branch, so the grid stays shown and
				// load-more gets switched off below; only an empty first page leads to
				// showView(2).
				if (!JsonUitl.isNull(remsg.getObj()) || (page > 1)) {

					showView(0);

					if (!JsonUitl.isNull(remsg.getObj())) {
						DataUtils.parseList(list, remsg.getObj());
						adapter.notifyDataSetChanged();
					}

					// A short page means no more data: for example page 2 with size 10 and 17 rows
					// gives 17 < 20, so load-more is disabled, while 20 rows keeps it enabled.
					if (list.size() < page * pager_size) {
						recycler_view_frame.setLoadMoreEnable(false);
						if (recycler_view_frame.isLoadingMore()) {
							recycler_view_frame.loadMoreComplete(false);
						}
					} else {
						recycler_view_frame.setLoadMoreEnable(true);
						recycler_view_frame.loadMoreComplete(true);
					}
				} else {
					showView(2);
				}
			}
		} catch (JSONException e) {
			// A parse failure is only logged, and neither the adapter nor the load-more state is
			// updated.
			e.printStackTrace();
		}

	}

}
