/*
 * Shows a paged, pull-to-refresh list of activities, and the Intent's "type" extra decides which
 * query it runs. In type "2" it also offers a right-side filter drawer whose chosen conditions
 * feed that query. onCreate reads the extras, wires the RecyclerView and refresh frames, then
 * starts loading. loadData builds a parameter map from page, pager_size, type and the stored
 * filter values and passes it to goHttp. httpPostBack receives each reply by its action tag and
 * fills either the main list or the drawer's option list. selectSlideItem records which filter
 * condition is being edited, so the option click, the date dialog and the reply handler all act on
 * the same slot.
 */
package com.lanlalor.goodlongota.activity.home;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.teltetra.common.utils.DateUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.HotActAdapter;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门活动
 */
public class HotActActivity extends BaseActivity implements View.OnClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    /**
     * The title bar's right text also acts as a switch: outside type 2 the right button opens
     * another screen only while this text is non-empty.
     */
    private TitleView my_titleview;
    /**
     * Both frames get a pull-to-refresh handler that restarts at page 1, but only
     * recycler_view_frame gets load-more and has its load-more state set after each list reply.
     */
    private PtrClassicFrameLayout error_view_frame, recycler_view_frame;
    /**
     * Header/footer wrapper around HotActAdapter; item clicks from it arrive in onItemClick with a
     * position that is used as an index into list.
     */
    private RecyclerAdapterWithHF adapter;
    /**
     * Rows of the main list, shared with HotActAdapter; cleared when a page-1 reply arrives and
     * appended to on later pages.
     */
    private ArrayList<HashMap<String, String>> list;
    private String type = "1";//1：热门活动 2：全部活动 3：主页主题集合  4:首页康养方式 5：往届活动  6：目的地
    private String id = "";//主题id、康养方式id或者目的地id
    /**
     * One-based page number: reset to 1 by pull-to-refresh and by the filter confirm button, and
     * incremented by load-more before the request is sent.
     */
    private int page = 1;
    /**
     * Page size, also used to judge whether more pages exist: after a reply, fewer than page *
     * pager_size rows turns load-more off.
     */
    private int pager_size = 10;
    //筛选布局
    private DrawerLayout drawerlayout1, drawerlayout2;
    private RelativeLayout screening_rl, screening_list_rl;
    /**
     * Fed from slideList, one list reused for every filter category; each option reply clears it
     * before refilling.
     */
    private SlideAdapter slideAdapter;
    private ArrayList<HashMap<String, String>> slideList;
    private TextView slide_listview_name_tv;//侧滑选项listview的动态标题
    //切换打开侧滑时，显示的view
    private TextView slid_item_tv1, slid_item_tv2, slid_item_tv3, slid_item_tv4, slid_item_tv5, slid_item_tv6, slid_item_tv7;
    /**
     * Built once in initDrawerView and shared by the start-date and end-date rows; the listener
     * uses selectSlideItem to tell which one was tapped.
     */
    private DatePickerDialog datePickerDialog;
    /**
     * Set in onClick before the option request or date dialog starts, and read later by the
     * asynchronous reply, the option click and the date listener, so it must be set first.
     */
    private int selectSlideItem;//选择选项为1：主题2：天数3：价格4:出发城市5：目的地城市6：开始时间7：结束时间
    //存储筛选条件：0：主题,1：天数开始、2：天数结束、3：价格开始，4：价格结束，5：出发城市id，6：目的地城市id
    private String[] selectId;
    /**
     * Both hold dates in the display form yyyy年MM月dd日 written by onDateSet; they are converted to
     * yyyy-MM-dd only when the request is built.
     */
    private String startTime = "", endTime = "";
    /**
     * Read only in type 5, where loadData sends it to the past-activity endpoint.
     */
    private String activityId = "";//往届活动详情id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned ahead of super.onCreate, so the inherited field already holds the status-bar
        // color while the base onCreate runs.
        color = R.color.status_bar_color;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_act);
        my_titleview = (TitleView) findViewById(R.id.my_titleview);
        error_view_frame = (PtrClassicFrameLayout) findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) findViewById(R.id.recycler_view_frame);
        RecyclerView recyclerview = (RecyclerView) findViewById(R.id.recyclerview);
        drawerlayout1 = (DrawerLayout) findViewById(R.id.drawerlayout1);
        drawerlayout2 = (DrawerLayout) findViewById(R.id.drawerlayout2);
        // Locked closed so the user cannot swipe them open; only openDrawer calls in code (right
        // button, condition rows) open them.
        drawerlayout1.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerlayout2.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        initCommonView(recycler_view_frame);
        list = new ArrayList<HashMap<String, String>>();
        // Every slot starts as "" so loadData sends empty strings for unset filters; loadData
        // reads indices 0 to 6.
        selectId = new String[9];
        for (int i = 0; i < selectId.length; i++) {
            selectId[i] = "";
        }
        //加载传递过来的数据
        Intent intent = getIntent();
        // Without a "type" extra the screen keeps the default "1" (hot activities).
        if (intent.getStringExtra("type") != null) {
            type = intent.getStringExtra("type");
        }
        if (type.equals("1")) {
            my_titleview.setTitleText("热门活动");
            my_titleview.setRightText("全部活动");
        } else if (type.equals("2")) {
            my_titleview.setTitleText("全部活动");
            my_titleview.setRightText("筛选");
            // Drawer views are looked up only in type 2; in other modes those fields stay null,
            // and the drawers there stay locked closed and are never opened by code.
            initDrawerView();
        } else if (type.equals("5")) {
            // Type 5 takes its key from "activityId" rather than "id"; loadData sends it to a
            // separate endpoint.
            activityId = intent.getStringExtra("activityId");
            my_titleview.setTitleText("往届活动");
            my_titleview.setRightText("");
        } else {
            // Types 3, 4, 6 and any unrecognized value land here, taking id and the title from the
            // extras; the title is widened to fit longer names.
            id = intent.getStringExtra("id");
            my_titleview.setTitleWidth((int) getResources().getDimension(R.dimen.layout_dimen_600));
            my_titleview.setTitleText(intent.getStringExtra("name"));
            my_titleview.setRightText("全部活动");
        }

        HotActAdapter hotActAdapter = new HotActAdapter(this, list, type);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .color(ContextCompat.getColor(this, R.color.transparent)).sizeResId(R.dimen.layout_dimen_30)
                .build());
        adapter = new RecyclerAdapterWithHF(hotActAdapter);
        recyclerview.setAdapter(adapter);
        initRefresh();
        isLoadData();
        my_titleview.setLeftBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        my_titleview.setRightBtnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // In type 2 the right button opens the filter drawer. Otherwise it starts a new
                // copy of this screen in type 2 with request code 1, unless the right text is
                // empty, as type 5 sets it.
                if (type.equals("2")) {
                    drawerlayout2.openDrawer(Gravity.RIGHT);
                } else {
                    if (!"".equals(my_titleview.getRightText())) {
                        Intent intent = new Intent(HotActActivity.this, HotActActivity.class);
                        intent.putExtra("type", "2");
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(this);
    }

    //初始化侧滑view
    private void initDrawerView() {
        screening_rl = (RelativeLayout) findViewById(R.id.screening_rl);
        screening_list_rl = (RelativeLayout) findViewById(R.id.screening_list_rl);
        RelativeLayout slide_item_rl1 = (RelativeLayout) findViewById(R.id.slide_item_rl1);
        RelativeLayout slide_item_rl2 = (RelativeLayout) findViewById(R.id.slide_item_rl2);
        RelativeLayout slide_item_rl3 = (RelativeLayout) findViewById(R.id.slide_item_rl3);
        RelativeLayout slide_item_rl4 = (RelativeLayout) findViewById(R.id.slide_item_rl4);
        RelativeLayout slide_item_rl5 = (RelativeLayout) findViewById(R.id.slide_item_rl5);
        RelativeLayout slide_item_rl6 = (RelativeLayout) findViewById(R.id.slide_item_rl6);
        RelativeLayout slide_item_rl7 = (RelativeLayout) findViewById(R.id.slide_item_rl7);
        slid_item_tv1 = (TextView) findViewById(R.id.slid_item_tv1);
        slid_item_tv2 = (TextView) findViewById(R.id.slid_item_tv2);
        slid_item_tv3 = (TextView) findViewById(R.id.slid_item_tv3);
        slid_item_tv4 = (TextView) findViewById(R.id.slid_item_tv4);
        slid_item_tv5 = (TextView) findViewById(R.id.slid_item_tv5);
        slid_item_tv6 = (TextView) findViewById(R.id.slid_item_tv6);
        slid_item_tv7 = (TextView) findViewById(R.id.slid_item_tv7);
        TextView slide_cancel_tv = (TextView) findViewById(R.id.slide_cancel_tv);
        TextView slide_confirm_tv = (TextView) findViewById(R.id.slide_confirm_tv);
        TextView slide_list_cancel_tv = (TextView) findViewById(R.id.slide_list_cancel_tv);
        slide_listview_name_tv = (TextView) findViewById(R.id.slide_listview_name_tv);
        RecyclerView slide_recyclerview = (RecyclerView) findViewById(R.id.slide_recyclerview);
        slideList = new ArrayList<HashMap<String, String>>();

        // The shared date dialog opens on today's date the first time it is shown.
        Calendar mCalendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, onDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        // An option click copies the chosen row's fields into the selectId slots for the current
        // condition and shows its label. For example, a day row in case 2 stores beginDay at index
        // 1 and endDay at index 2. Key names differ by category ("id"/"themeName" for themes,
        // "ID"/"AREA_NAME" for cities). The values are sent only on the next load.
        slideAdapter = new SlideAdapter(this, slideList, new IOnRecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (selectSlideItem) {
                    case 1:
                        selectId[0] = slideList.get(position).get("id");
                        slid_item_tv1.setText(slideList.get(position).get("themeName"));
                        break;
                    case 2:
                        selectId[1] = slideList.get(position).get("beginDay");
                        selectId[2] = slideList.get(position).get("endDay");
                        slid_item_tv2.setText(slideList.get(position).get("dayName"));
                        break;
                    case 3:
                        selectId[3] = slideList.get(position).get("beginPrice");
                        selectId[4] = slideList.get(position).get("endPrice");
                        slid_item_tv3.setText(slideList.get(position).get("priceName"));
                        break;
                    case 4:
                        selectId[5] = slideList.get(position).get("ID");
                        slid_item_tv4.setText(slideList.get(position).get("AREA_NAME"));
                        break;
                    case 5:
                        selectId[6] = slideList.get(position).get("ID");
                        slid_item_tv5.setText(slideList.get(position).get("AREA_NAME"));
                        break;
                }
                // Closing only the option drawer returns the user to the condition list in
                // drawerlayout2.
                drawerlayout1.closeDrawer(screening_list_rl);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        slide_recyclerview.setLayoutManager(linearLayoutManager);
        slide_recyclerview.setAdapter(slideAdapter);

        // Every drawer control routes to this activity's onClick, which switches on the view id.
        slide_cancel_tv.setOnClickListener(this);
        slide_confirm_tv.setOnClickListener(this);
        slide_item_rl1.setOnClickListener(this);
        slide_item_rl2.setOnClickListener(this);
        slide_item_rl3.setOnClickListener(this);
        slide_item_rl4.setOnClickListener(this);
        slide_item_rl5.setOnClickListener(this);
        slide_item_rl6.setOnClickListener(this);
        slide_item_rl7.setOnClickListener(this);
        slide_list_cancel_tv.setOnClickListener(this);
    }

    // 下拉刷新
    private void initRefresh() {
        // 下拉刷新
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Restarting at page 1 makes httpPostBack clear the list before filling it, so a
                // refresh replaces rows instead of appending them.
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
                // The page is incremented before the request, so the paging check in httpPostBack
                // compares against the new page number.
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
        // Type 2 always sends all seven filter keys, using "" for any condition not chosen; a
        // pull-to-refresh here keeps the current filters.
        if (type.equals("2")) {//全部活动
            map.put("themeId", selectId[0]);//活动主题Id
            map.put("beginPrice", selectId[3]);//最低金额
            map.put("endPrice", selectId[4]);//最高金额
            map.put("beginDay", selectId[1]);//最少天数
            map.put("endDay", selectId[2]);//最大天数
            map.put("sendCityId", selectId[5]);//出发城市id
            map.put("aimCityId", selectId[6]);//目的地城市id
            String startTime = this.startTime;
            // Turns the display string from onDateSet into yyyy-MM-dd before sending; an empty
            // string is sent unchanged.
            if (!StringUtil.isNull(startTime)) {
                startTime = DateUtils.dateToString(DateUtils.dateStringToDate(startTime, "yyyy年MM月dd日"), "yyyy-MM-dd");
            }
            map.put("beginDate", startTime);
            String endTime = this.endTime;
            if (!StringUtil.isNull(endTime)) {
                endTime = DateUtils.dateToString(DateUtils.dateStringToDate(endTime, "yyyy年MM月dd日"), "yyyy-MM-dd");
            }
            map.put("endDate", endTime);
        } else if (type.equals("3")) {//首页主题集合
            map.put("themeId", id);//活动主题Id
        } else if (type.equals("4")) {//首页康养方式
            map.put("recuperateId", id);//活动康养Id
        } else if (type.equals("5")) {//往届活动详情
            map.put("activityId", activityId);//往届活动详情id
            goHttp(Common.HTTP_HIS_ACT_LIST, "HTTP_HIS_ACT_LIST", map);
            return;
        } else if (type.equals("6")) {//目的地
            map.put("aimCityId", id);
        }
        // isHot is "1" only for type 1; every other type that reaches this line sends "".
        map.put("isHot", type.equals("1") ? "1" : "");
        goHttp(Common.HTTP_GET_ACT_LIST, "HTTP_GET_ACT_LIST", map);
    }

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence the +1 when building the display string. The other
            // bound is read back from its label, and if DateUtils.isBefore reports the end before
            // the start, a toast is shown. The field is then restored from this row's label, so
            // field and label stay matched and the rejected date is dropped.
            if (selectSlideItem == 6) {
                startTime = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                endTime = slid_item_tv7.getText().toString();
                Date startTimeDate = DateUtils.dateStringToDate(startTime, "yyyy年MM月dd日");
                if (!StringUtil.isNull(endTime)) {
                    Date endTimeDate = DateUtils.dateStringToDate(endTime, "yyyy年MM月dd日");
                    boolean before = DateUtils.isBefore(endTimeDate, startTimeDate);
                    if (before) {
                        ToastUtils.showTextToast(HotActActivity.this, "开始时间必须小于等于结束时间");
                        startTime = slid_item_tv6.getText().toString();
                        return;
                    }
                }
                slid_item_tv6.setText(startTime);
            } else if (selectSlideItem == 7) {
                // Mirror of the start-date case: the start is taken from the tv6 label, and a
                // rejected end date restores endTime from tv7.
                startTime = slid_item_tv6.getText().toString();
                endTime = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
                Date endTimeDate = DateUtils.dateStringToDate(endTime, "yyyy年MM月dd日");
                if (!StringUtil.isNull(startTime)) {
                    Date startTimeDate = DateUtils.dateStringToDate(startTime, "yyyy年MM月dd日");
                    boolean before = DateUtils.isBefore(endTimeDate, startTimeDate);
                    if (before) {
                        ToastUtils.showTextToast(HotActActivity.this, "结束时间必须大于等于开始时间");
                        endTime = slid_item_tv7.getText().toString();
                        return;
                    }
                }
                slid_item_tv7.setText(endTime);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.slide_cancel_tv:
                drawerlayout2.closeDrawer(screening_rl);
                break;
            // Confirm resets only the page before reloading. Cancel just closes the drawer, and
            // the chosen values stay in selectId for the next load.
            case R.id.slide_confirm_tv:
                drawerlayout2.closeDrawer(screening_rl);
                page = 1;
                loadData();
                break;
            // Each condition row sets selectSlideItem, retitles and opens the option drawer, then
            // requests that category's options. Until the reply arrives the drawer still shows the
            // previous category's rows.
            case R.id.slide_item_rl1:
                selectSlideItem = 1;
                slide_listview_name_tv.setText("旅居特色");
                drawerlayout1.openDrawer(screening_list_rl);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "");
                goHttp(Common.HTTP_GET_ACT_THEM_LIST, "HTTP_GET_ACT_THEM_LIST", map);
                break;
            case R.id.slide_item_rl2:
                selectSlideItem = 2;
                slide_listview_name_tv.setText("旅居天数");
                drawerlayout1.openDrawer(screening_list_rl);
                HashMap<String, String> map2 = new HashMap<String, String>();
                goHttp(Common.HTTP_GET_ACT_DAY_LIST, "HTTP_GET_ACT_DAY_LIST", map2);
                break;
            case R.id.slide_item_rl3:
                selectSlideItem = 3;
                slide_listview_name_tv.setText("价格区间");
                drawerlayout1.openDrawer(screening_list_rl);
                HashMap<String, String> map3 = new HashMap<String, String>();
                goHttp(Common.HTTP_GET_ACT_PRICE_LIST, "HTTP_GET_ACT_PRICE_LIST", map3);
                break;
            // Departure and destination cities use the same endpoint with type "3" or "4"; the
            // reply handler tells them apart through selectSlideItem.
            case R.id.slide_item_rl4:
                selectSlideItem = 4;
                slide_listview_name_tv.setText("出发城市");
                drawerlayout1.openDrawer(screening_list_rl);
                HashMap<String, String> map4 = new HashMap<String, String>();
                map4.put("type", "3");
                goHttp(Common.HTTP_GET_ACT_CITY_LIST, "HTTP_GET_ACT_CITY_LIST", map4);
                break;
            case R.id.slide_item_rl5:
                selectSlideItem = 5;
                slide_listview_name_tv.setText("目的地城市");
                drawerlayout1.openDrawer(screening_list_rl);
                HashMap<String, String> map5 = new HashMap<String, String>();
                map5.put("type", "4");
                goHttp(Common.HTTP_GET_ACT_CITY_LIST, "HTTP_GET_ACT_CITY_LIST", map5);
                break;
            // Rows 6 and 7 share one dialog; only selectSlideItem differs.
            case R.id.slide_item_rl6:
                selectSlideItem = 6;
                datePickerDialog.show();
                break;
            case R.id.slide_item_rl7:
                selectSlideItem = 7;
                datePickerDialog.show();
                break;
            case R.id.slide_list_cancel_tv:
                drawerlayout1.closeDrawer(screening_list_rl);
                break;
        }
    }

    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // Opens the detail screen with request code 2; its result is handled in onActivityResult.
        Intent intent = new Intent(this, ActDetailActivity.class);
        intent.putExtra("activityId", list.get(position).get("id"));
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. Any child returning RESULT_OK marks this screen
        // RESULT_OK too, so the result passes up a chain such as hot list, then all-activities
        // list, then detail.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the option drawer first, then the condition drawer, returning without
        // calling super. Only when neither is open does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//点击了返回键
            if (drawerlayout1.isDrawerOpen(Gravity.RIGHT)) {
                drawerlayout1.closeDrawer(screening_list_rl);
                return false;
            } else if (drawerlayout2.isDrawerOpen(Gravity.RIGHT)) {
                drawerlayout2.closeDrawer(screening_rl);
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAfterUIRun(ExchangeBean etBean) {
        super.onAfterUIRun(etBean);
        // Stops both refresh indicators after every exchange, including the drawer's option
        // requests.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            // Replies are matched by the action tag passed to goHttp in loadData or onClick.
            if (action.equals("HTTP_GET_ACT_LIST")) {
                // A page-1 reply clears old rows before parsing, so refresh and filter confirm
                // replace the list.
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                JSONObject jsonObject = new JSONObject(returnBean.getAttributes());
                // An empty reply on the first page switches to view state 2. On a later page the
                // existing rows stay, and the paging check below runs.
                if (JsonUitl.isNull(jsonObject.toString()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(jsonObject.toString())) {
                        // The activity rows sit in the activityList array of the reply's
                        // attributes.
                        DataUtils.parseList(list, jsonObject.optJSONArray("activityList").toString());
                        adapter.notifyDataSetChanged();
                    }
                    // For example, page 2 with size 10: 17 rows total gives 17 < 20, so load-more
                    // is turned off; exactly 20 rows keeps it on.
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
            } else if (action.equals("HTTP_HIS_ACT_LIST")) {
                if (page == 1) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // Same flow as the activity list, but the rows come straight from the reply's obj
                // string.
                if (JsonUitl.isNull(returnBean.getObj()) && page <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        adapter.notifyDataSetChanged();
                    }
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
            } else if (action.equals("HTTP_GET_ACT_THEM_LIST")) {
                // Option replies replace slideList. setType passes a category code and the current
                // label, and the adapter receives both before notifyDataSetChanged.
                slideList.clear();
                DataUtils.parseList(slideList, returnBean.getObj());
                slideAdapter.setType("1", slid_item_tv1.getText().toString());
                slideAdapter.notifyDataSetChanged();
            } else if (action.equals("HTTP_GET_ACT_DAY_LIST")) {
                slideList.clear();
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                // Day and price replies wrap their rows in an object, under daysSetList and
                // priceSetList.
                DataUtils.parseList(slideList, jsonObject.optJSONArray("daysSetList").toString());
                slideAdapter.setType("2", slid_item_tv2.getText().toString());
                slideAdapter.notifyDataSetChanged();
            } else if (action.equals("HTTP_GET_ACT_PRICE_LIST")) {
                slideList.clear();
                JSONObject jsonObject = new JSONObject(returnBean.getObj());
                DataUtils.parseList(slideList, jsonObject.optJSONArray("priceSetList").toString());
                slideAdapter.setType("3", slid_item_tv3.getText().toString());
                slideAdapter.notifyDataSetChanged();
            } else if (action.equals("HTTP_GET_ACT_CITY_LIST")) {
                slideList.clear();
                DataUtils.parseList(slideList, returnBean.getObj());
                // Both city lists use category code "4"; the current label comes from tv4 or tv5
                // according to which row was tapped.
                if (selectSlideItem == 4) {
                    slideAdapter.setType("4", slid_item_tv4.getText().toString());
                } else if (selectSlideItem == 5) {
                    slideAdapter.setType("4", slid_item_tv5.getText().toString());
                }
                slideAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // A JSON parse error is only logged, and the list keeps whatever state it had reached.
            e.printStackTrace();
        }
    }


}
