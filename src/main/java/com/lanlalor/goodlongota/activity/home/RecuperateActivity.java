/*
 * Shows a paged list from the home-list endpoint, narrowed by a city and a theme chosen in two
 * right-hand drawers. loadData sends the current page, size and both filter ids, and httpPostBack
 * either replaces the list or appends to it, then turns load-more on or off. The outer drawer
 * holds the filter form. The inner drawer lists the choices, which are fetched from the city or
 * theme endpoint each time a filter row is tapped. A tapped item opens RecuperateDetailActivity,
 * and an OK result from it is passed back to this activity's caller.
 */
package com.lanlalor.goodlongota.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.RecuperateAdapter;
import com.lanlalor.goodlongota.adapter.SlideAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.IOnRecyclerItemListener;
import com.zj.view.TitleView;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class RecuperateActivity extends BaseActivity implements View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {

    private TitleView my_titleview;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private RecyclerAdapterWithHF adapter;
    private ArrayList<HashMap<String, String>> list;
    private DrawerLayout drawerlayout1, drawerlayout2;
    /**
     * page is 1-based and pager_size stays 10. Both feed the request and the load-more check in
     * httpPostBack, and both are reset on every pull-down.
     */
    private int page = 1, pager_size = 10;
    private RelativeLayout screening_rl;
    private RelativeLayout screening_list_rl;
    private SlideAdapter slideAdapter;
    private ArrayList<HashMap<String, String>> slideList;
    private TextView slide_item_tv1;
    private TextView slide_item_tv2;
    private TextView slide_listview_name_tv;
    /**
     * Is 1 after the city row is tapped and 2 after the theme row, 0 before either. It decides
     * which filter a tap in the shared choice list sets.
     */
    private int selectSlideItem;
    /**
     * Both ids start empty, so the first request sends empty filters. They change only when a
     * choice is tapped in the inner drawer.
     */
    private String cityId = "", themeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperate);

        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        drawerlayout1 = (DrawerLayout) findViewById(R.id.drawerlayout1);
        drawerlayout2 = (DrawerLayout) findViewById(R.id.drawerlayout2);
        initCommonView(recycler_view_frame);
        // Locking both drawers closed stops the user from swiping them open. DrawerLayout still
        // lets openDrawer open them, which the title button and the filter rows do.
        drawerlayout1.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerlayout2.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The adapter and httpPostBack share this list instance. Responses are parsed into it in
        // place, so assigning a new list would leave the adapter showing the old one.
        list = new ArrayList<>();
        RecuperateAdapter recuperateAdapter = new RecuperateAdapter(this, list, "1");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_30).build());
        // The list adapter is wrapped, so data-change notices and item clicks go through this
        // wrapper rather than through RecuperateAdapter.
        adapter = new RecyclerAdapterWithHF(recuperateAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();

        my_titleview.setTitleText("疗养院");
        my_titleview.setRightText("筛选");
        initScreeningView();
        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter.setOnItemClickListener(this);
    }

    private void initScreeningView() {
        screening_rl = (RelativeLayout) findViewById(R.id.screening_rl);
        screening_list_rl = (RelativeLayout) findViewById(R.id.screening_list_rl);
        RelativeLayout slide_item_rl1 = (RelativeLayout) findViewById(R.id.slide_item_rl1);
        RelativeLayout slide_item_rl2 = (RelativeLayout) findViewById(R.id.slide_item_rl2);
        TextView slide_cancel_tv = (TextView) findViewById(R.id.slide_cancel_tv);
        TextView slide_confirm_tv = (TextView) findViewById(R.id.slide_confirm_tv);
        slide_item_tv1 = (TextView) findViewById(R.id.slide_item_tv1);
        slide_item_tv2 = (TextView) findViewById(R.id.slide_item_tv2);
        TextView slide_list_cancel_tv = (TextView) findViewById(R.id.slide_list_cancel_tv);
        slide_listview_name_tv = (TextView) findViewById(R.id.slide_listview_name_tv);
        RecyclerView slide_recyclerview = (RecyclerView) findViewById(R.id.slide_recyclerview);

        slideList = new ArrayList<>();
        slideAdapter = new SlideAdapter(this, slideList, new IOnRecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any other value, such as 0, sets no filter but still closes the inner drawer.
                switch (selectSlideItem) {
                    case 1:
                        cityId = slideList.get(position).get("ID");
                        slide_item_tv1.setText(slideList.get(position).get("AREA_NAME"));
                        break;
                    case 2:
                        themeId = slideList.get(position).get("ID");
                        slide_item_tv2.setText(slideList.get(position).get("TYPE_NAME"));
                        break;
                }

                // Only the inner drawer closes, so the filter form stays open with the new label.
                // The list is not reloaded until confirm is tapped.
                drawerlayout1.closeDrawer(screening_list_rl);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        slide_recyclerview.setLayoutManager(linearLayoutManager);
        slide_recyclerview.setAdapter(slideAdapter);

        my_titleview.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerlayout2.openDrawer(screening_rl);
            }
        });

        slide_cancel_tv.setOnClickListener(this);
        slide_confirm_tv.setOnClickListener(this);
        slide_item_rl1.setOnClickListener(this);
        slide_item_rl2.setOnClickListener(this);
        slide_list_cancel_tv.setOnClickListener(this);
    }

    private void initRefresh() {
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Going back to page 1 makes httpPostBack clear the list before parsing, so the
                // refreshed result replaces the old items instead of being appended.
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
                // The page is raised before the request, so loadData asks for the next page and
                // httpPostBack appends it because page is above 1.
                page++;

                loadData();
            }
        });
    }

    @Override
    public void loadData() {
        HashMap<String, String> map = new HashMap<>();
        // Numbers are sent as decimal strings. cityId and themeId are always sent, as empty
        // strings when no filter has been chosen.
        map.put("page", page + "");
        map.put("size", pager_size + "");
        map.put("cityId", cityId);
        map.put("themeId", themeId);
        goHttp(Common.HTTP_GET_HOME_LIST, "HTTP_GET_HOME_LIST", map);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slide_cancel_tv:
                drawerlayout2.closeDrawer(screening_rl);
                break;
            case R.id.slide_confirm_tv:
                drawerlayout2.closeDrawer(screening_rl);
                // Resetting to page 1 makes the filtered result replace the current list.
                // pager_size is left as it is.
                page = 1;
                loadData();
                break;
            case R.id.slide_item_rl1:
                // Set before the choice list is requested, so a later tap in the shared list is
                // applied to the city filter.
                selectSlideItem = 1;
                slide_listview_name_tv.setText("所在城市");
                drawerlayout1.openDrawer(screening_list_rl);
                goHttp(Common.HTTP_GET_RECUPERATE_CITY_LIST, "HTTP_GET_RECUPERATE_CITY_LIST", new HashMap<String, String>());
                break;
            case R.id.slide_item_rl2:
                selectSlideItem = 2;
                slide_listview_name_tv.setText("疗养院主题");
                drawerlayout1.openDrawer(screening_list_rl);
                goHttp(Common.HTTP_GET_RECUPERATE_THEME_LIST, "HTTP_GET_RECUPERATE_THEME_LIST", new HashMap<String, String>());
                break;
            case R.id.slide_list_cancel_tv:
                drawerlayout1.closeDrawer(screening_list_rl);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        Intent intent = new Intent(this, RecuperateDetailActivity.class);
        // The position from the wrapper is used directly as the index into list, and the item's
        // "id" value is passed on as the "id" extra.
        intent.putExtra("id", list.get(position).get("id"));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any OK result is forwarded as this activity's own
        // result, and this activity stays open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled here, not key repeats. The check looks only for a
        // drawer at the right edge, and the inner drawer is checked first so it closes before the
        // form.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (drawerlayout1.isDrawerOpen(Gravity.RIGHT)) {
                drawerlayout1.closeDrawer(screening_list_rl);
            } else if (drawerlayout2.isDrawerOpen(Gravity.RIGHT)) {
                drawerlayout2.closeDrawer(screening_rl);
            } else {
                return super.onKeyDown(keyCode, event);
            }
            // Returning without calling super means a back press that closed a drawer does not
            // also go on to the base handling.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onAfterUIRun(ExchangeBean bean) {
        super.onAfterUIRun(bean);
        // Both frames end their refresh after every exchange, whatever the action, so a pull-down
        // spinner stops even when the reply is a choice list.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            if (action.equals("HTTP_GET_HOME_LIST")) {
                // On page 1 the list is emptied and redrawn first, so an empty first page leaves
                // no stale rows behind.
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // showView gets 2 only when the first page is empty. An empty later page keeps the
                // items already shown and goes on to the load-more check below.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
                    // Example: on page 3 the list should hold 30 rows. If it holds 27, the last
                    // page was short, so load-more is turned off. With exactly 30 it stays on, and
                    // the next page may come back empty.
                    if (list.size() < page * pager_size) {
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore()) {
                            recycler_view_frame.loadMoreComplete(false);
                        }
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            } else if (action.equals("HTTP_GET_RECUPERATE_CITY_LIST")) {
                // City and theme replies share slideList, so each reply replaces whatever the
                // other one put there.
                slideList.clear();
                DataUtils.parseList(slideList, returnBean.getObj());
                // The adapter gets type "4" and the city label currently shown, so the list is
                // drawn against the present choice.
                slideAdapter.setType("4", slide_item_tv1.getText().toString());
                slideAdapter.notifyDataSetChanged();
            } else if (action.equals("HTTP_GET_RECUPERATE_THEME_LIST")) {
                slideList.clear();
                DataUtils.parseList(slideList, returnBean.getObj());
                slideAdapter.setType("5", slide_item_tv2.getText().toString());
                slideAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
