/*
 * A user search screen that sends the trimmed nickname from the edit box to the search endpoint
 * and shows matching users in a vertical list, loading further pages of ten when the list is
 * scrolled to its end. Each request goes through goHttp with an action tag, and httpPostBack picks
 * its handling by that tag: search results replace or extend the shared row list and set isNoData,
 * which the scroll listener reads before asking for the next page. Tapping a row either opens that
 * user's home page or sends a follow request. selectPosition records the tapped row so that the
 * follow reply and the home page's result can update it.
 */
package com.lanlalor.goodlongota.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.SearchAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.ClearEditText;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseActivity {

	private TitleView my_titleview;
	private ClearEditText search_edit;
	private TextView size_tv;
	private SearchAdapter adapter;
	private ArrayList<HashMap<String, String>> list;
	// 页数
	private int page = 1;
	// 每页多少条数据
	private int pager_size = 10;
	/**
	 * Once true, scrolling to the bottom stops requesting further pages. Nothing has been searched
	 * yet at the start, so there is nothing to page.
	 */
	private boolean isNoData = true;
	/**
	 * The last query that was submitted, so that later pages keep searching for it even if the
	 * edit box has changed since.
	 */
	private String contextStr = "";
	/**
	 * Index of the row last tapped, read when a follow reply or the home page result arrives to
	 * know which row's isAttent to update.
	 */
	private int selectPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.color = R.color.status_bar_color;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		my_titleview = (TitleView) findViewById(R.id.my_titleview);
		search_edit = (ClearEditText) findViewById(R.id.search_edit);
		size_tv = (TextView) findViewById(R.id.size_tv);
		RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
		size_tv.setVisibility(View.GONE);
		list = new ArrayList<HashMap<String, String>>();
		adapter = new SearchAdapter(this, list, new mOnItemClickListener());

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);
		recyclerview.setAdapter(adapter);

		my_titleview.setLeftBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		my_titleview.setRightBtnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new search always starts again from page 1, and httpPostBack clears the old
				// rows only because page is 1.
				contextStr = search_edit.getText().toString().trim();
				if (contextStr.length() > 0) {
					page = 1;
					loadData();
				} else {
					ToastUtils.showTextToast(getApplicationContext(), "请输入要搜索的昵称");
				}
			}
		});
		recyclerview.addOnScrollListener(new listScrollListener());
	}

	@Override
	public void loadData() {
		// The action tag "HTTP_SEARCH_USER" passed to goHttp is the key httpPostBack matches to
		// handle the reply; page and contextStr must be set before this is called.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
		map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
		map.put("page", String.valueOf(page));
		map.put("size", String.valueOf(pager_size));
		map.put("nickName", contextStr);
		goHttp(Common.HTTP_SEARCH_USER, "HTTP_SEARCH_USER", map);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case 1:
				// Request code 1 is the home page started from a row tap; it returns the new
				// follow state, which is written into the row saved in selectPosition.
				String isAttent = data.getStringExtra("is_attent");
				list.get(selectPosition).put("isAttent", isAttent);
				adapter.notifyItemChanged(selectPosition);
				break;
			case 100://登录成功之后刷新数据
				// Code 100 follows a login, so the search is run again from page 1.
				sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
				page = 1;
				loadData();
				break;
			}

		}
	}

	private class listScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// An onScrolled call that finds the list at the bottom while more data is expected and
			// no request is running advances page by one and requests it.
			if (isSlideToBottom(recyclerView)) {
				if (!isNoData && exchangeBase.getConnectCount() == 0) {
					page++;
					loadData();
				}
			}
		}
	}

	protected boolean isSlideToBottom(RecyclerView recyclerView) {
		if (recyclerView == null)
			return false;
		// At the bottom when the visible extent plus the scroll offset reaches the whole range,
		// e.g. extent 800 and offset 1200 against range 2000 gives 2000 >= 2000.
		if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView
				.computeVerticalScrollRange())
			return true;
		return false;
	}

	@Override
	public void httpPostBack(String action, ReturnBean returnBean) {
		super.httpPostBack(action, returnBean);
		try {
			if (action.equals("HTTP_SEARCH_USER")) {
				size_tv.setVisibility(View.VISIBLE);
				if (!JsonUitl.isNull(returnBean.getAttributes())) {
					JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
					// The total match count comes from rowCount in the attributes JSON, not from
					// the size of the list.
					size_tv.setText(String.format(getString(R.string.search_tip), jsonObject.optString("rowCount")));

					if (page == 1) {
						list.clear();
					}
					if (!JsonUitl.isNull(returnBean.getObj()) || page > 1) {
						if (!JsonUitl.isNull(returnBean.getObj())) {
							DataUtils.parseList(list, returnBean.getObj());
							// Rows of every page pile up in list, so a list of exactly page *
							// pager_size rows means every page came back full and another may
							// exist: on page 2, 20 rows allow more paging, while 17 rows stop it.
							if (list.size() == page * pager_size) {
								isNoData = false;
							} else {
								isNoData = true;
							}
						} else {
							isNoData = true;
						}
					} else {
						// A first page without rows leaves nothing more to page.
						isNoData = true;
					}
				} else {
					// A reply without attributes counts as no matches: the tip shows 0 and paging
					// stops.
					if (page == 1) {
						list.clear();
					}
					isNoData = true;
					size_tv.setText(String.format(getString(R.string.search_tip), "0"));
				}
				adapter.notifyDataSetChanged();

			} else if (action.equals("HTTP_ADD_ATTENTION")) {
				// The follow reply's obj is stored as the row's new isAttent value, and RESULT_OK
				// is set so that the screen that opened this one sees that something changed.
				setResult(RESULT_OK);
				// 关注成功
				list.get(selectPosition).put("isAttent", returnBean.getObj());
				adapter.notifyItemChanged(selectPosition);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class mOnItemClickListener implements IOnRecyclerItemListener {

		@Override
		public void onItemClick(View view, int position) {
			selectPosition = position;
			// The adapter tags the clicked view; a tag of "1" means view the user's posts, and any
			// other tag means follow.
			if (view.getTag().toString().equals("1")) {
				// 查看动态
				Intent intent = new Intent(SearchActivity.this, HomePageActivity.class);
				intent.putExtra("id", list.get(position).get("id"));
				startActivityForResult(intent, 1);
			} else {
				// 添加关注
				if (isLogin()) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("userId", UserInfoBean.getInstance().getId(getApplicationContext()));
					map.put("token", UserInfoBean.getInstance().getAccessToken(getApplicationContext()));
					map.put("attentionUserId", list.get(position).get("id"));
					goHttp(Common.HTTP_ADD_ATTENTION, "HTTP_ADD_ATTENTION", map);
				}
			}

		}
	}

}
