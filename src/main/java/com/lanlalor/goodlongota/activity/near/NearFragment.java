/*
 * Shows nearby institutions (type "1") or nearby people (type "2"), either as Baidu map markers
 * (showType "1") or as a paged pull-to-refresh list (showType "2"). Taps on the tabs and the view
 * switch call loadData, which sends the current position to one of two endpoints; httpPostBack
 * then fills the shared list or the per-type map list, and loadTabData draws that data. A Baidu
 * LocationClient writes each fix into GoodLongOTAApplication's latitude and longitude, which
 * loadData reads. The fields type, showType, dataType, pager, list and lastMarker are shared by
 * the click, marker, location and response callbacks, so each one reads the state the others leave
 * behind.
 */
package com.lanlalor.goodlongota.activity.near;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetra.common.utils.MathUtils;
import com.teltetra.common.utils.StringUtil;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.utils.LogUtil;
import com.lanlalor.goodlongota.GoodLongOTAApplication;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.activity.dynamic.HomePageActivity;
import com.lanlalor.goodlongota.activity.home.RecuperateDetailActivity;
import com.lanlalor.goodlongota.adapter.NearPersonAdapter;
import com.lanlalor.goodlongota.adapter.RecuperateAdapter;
import com.lanlalor.goodlongota.base.BaseFragment;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.bean.UserInfoBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.lanlalor.goodlongota.util.ImageOpetion;
import com.lanlalor.goodlongota.util.JsonUitl;
import com.zj.view.util.HorizontalDividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click, marker-click and list-item listener for its own views. The root view and
 * the loaded lists outlive view re-creation, while the map, location client and widgets are found
 * again in each onViewCreated.
 */
public class NearFragment extends BaseFragment implements View.OnClickListener, BaiduMap.OnMarkerClickListener, RecyclerAdapterWithHF.OnItemClickListener {
    private View v;
    private View statusBar;

    private TextView head_tab_tv1;
    private TextView head_tab_tv2;
    private ImageView switch_list_img;
    private ImageView location_img;


    //地图相关
    private MapView mMapView = null;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Created once per fragment, so the same listener is registered with each view's new
     * LocationClient and unregistered in onDestroyView.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    private RelativeLayout list_rl;
    private PtrClassicFrameLayout error_view_frame;
    private PtrClassicFrameLayout recycler_view_frame;
    private RecyclerView recyclerview;


    private String type = "1";// 1附近机构 2附近的人
    private String showType = "2";// 1地图 2列表
    /**
     * "0" matches neither tab, so the next switch to list mode always reloads; the location
     * callback sets it back to "0" for that reason.
     */
    private String dataType = "0";// 列表当前数据：1附近机构 2附近的人

    /**
     * Both list adapters are built around this one list. It is only cleared and refilled in place,
     * never replaced, so the adapters keep seeing the current rows.
     */
    private ArrayList<HashMap<String, String>> list;
    /**
     * Null until map mode first needs institutions, so the null check in onClick also means "not
     * fetched yet". httpPostBack in map mode clears it without a null check, so it must be created
     * before a map-mode request for type "1" is sent.
     */
    private ArrayList<HashMap<String, String>> recuperateMapList;
    private ArrayList<HashMap<String, String>> nearPersonMapList;
    /**
     * The list the current markers were drawn from; each marker's "position" extra is an index
     * into it.
     */
    private ArrayList<HashMap<String, String>> markerList;

    private NearPersonAdapter nearPersonAdapter;
    private RecuperateAdapter recuperateAdapter;
    private RecyclerAdapterWithHF adapter;
    private RecyclerView.ItemDecoration decor;


    /**
     * While true, the next valid fix also moves the camera to that point at zoom 18. The location
     * button sets it back to true.
     */
    private boolean isFirstLoc = true;// 是否首次定位
    /**
     * Page numbers start at 1. Pull-to-refresh, a list reset and call(100) put it back to 1, and
     * load-more adds one.
     */
    private int pager = 1;
    private int pager_size = 10;
    /**
     * Skips the reload on the first fix, because onViewCreated has already called loadData; every
     * later fix reloads.
     */
    private boolean isFirst = true;
    /**
     * The marker that currently shows the larger "_m" icon and the info window, or null. Map
     * drags, tab switches and clicks on another marker reset it.
     */
    private Marker lastMarker;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view re-creation. A reused root is first removed from
        // its old parent, because Android will not add a view that still has a parent.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_near, null);

            statusBar = v.findViewById(R.id.status_bar_view);
            // From KitKat up, the spacer takes the status bar height; below that it is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBar.getLayoutParams().height = getStatusBarHeight(getContext());
            } else {
                statusBar.setVisibility(View.GONE);
            }
        } else {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        head_tab_tv1 = (TextView) view.findViewById(R.id.head_tab_tv1);
        head_tab_tv2 = (TextView) view.findViewById(R.id.head_tab_tv2);
        RelativeLayout switch_list_rl = (RelativeLayout) view.findViewById(R.id.switch_list_rl);
        switch_list_img = (ImageView) view.findViewById(R.id.switch_list_img);

        //地图相关
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        list_rl = (RelativeLayout) view.findViewById(R.id.list_rl);
        error_view_frame = (PtrClassicFrameLayout) view.findViewById(R.id.error_view_frame);
        recycler_view_frame = (PtrClassicFrameLayout) view.findViewById(R.id.recycler_view_frame);
        recyclerview = (RecyclerView) view.findViewById(R.id.near_recyclerview);
        location_img = (ImageView) view.findViewById(R.id.location_img);

        // initCommonView gets the list's pull frame, so the refresh and empty-state handling
        // shared from BaseFragment work with this layout.
        initCommonView(view, recycler_view_frame);
        recyclerview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        initRefresh();

        // A re-created view keeps the list that the cached adapters show.
        if (list == null) {
            list = new ArrayList<>();
        }

        // This first request runs before the location client starts, so it uses whatever
        // coordinates GoodLongOTAApplication already holds.
        loadData();


        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // A new client is made for each view and stopped in onDestroyView, so two views never
        // share one client.
        mLocClient = new LocationClient(getContext());
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认值gcj02
        option.setScanSpan(0); // 只定位一次
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setOpenGps(true); // 打开gps
        option.setLocationNotify(true); // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true); // 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation
        // .getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true); // 可选，默认false，设置是否需要POI结果，可以在BDLocation
        // .getPoiList里得到
        option.setIgnoreKillProcess(false); // 可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认不杀死
        option.SetIgnoreCacheException(false); // 可选，默认false，设置是否收集CRASH信息，默认收集
        option.setEnableSimulateGps(false); // 可选，默认false，设置是否需要过滤GPS仿真结果，默认需要
        mLocClient.setLocOption(option);
        mLocClient.start();

        // 去掉百度logo
        View child = mMapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mMapView.showScaleControl(false);// 去掉地图上的比例尺
        mMapView.showZoomControls(false);// 去掉地图上的缩放按钮

        // Only the tab highlight is set here; the map and list visibility come from the layout
        // until changeTab first runs.
        head_tab_tv1.setSelected(true);
        head_tab_tv1.setOnClickListener(this);
        head_tab_tv2.setOnClickListener(this);
        switch_list_rl.setOnClickListener(this);
        location_img.setOnClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
        // Dragging the map deselects the marker: it gets back the small icon for the current type,
        // and the info window is hidden.
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (lastMarker != null) {
                        if (type.equals("1")) {
                            lastMarker.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.map_nursing_s));
                        } else {
                            lastMarker.setIcon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.map_people_s));
                        }
                        lastMarker = null;
                    }
                    mBaiduMap.hideInfoWindow();
                }
            }
        });
    }

    /**
     * Both pull frames reset paging and reload. The error frame needs its own handler because it
     * is the one shown when the first page is empty.
     */
    private void initRefresh() {
        error_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pager = 1;
                pager_size = 10;
                loadData();
            }
        });

        recycler_view_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                pager = 1;
                pager_size = 10;
                loadData();
            }
        });

        // Load-more asks for the next page; because pager is then above 1, httpPostBack appends to
        // list instead of replacing it.
        recycler_view_frame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                pager++;
                loadData();
            }
        });

    }

    @Override
    public void loadData() {
        // The coordinates are the strings the location listener last stored, not a fresh fix.
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserInfoBean.getInstance().getId(getContext()));
        map.put("token", UserInfoBean.getInstance().getAccessToken(getContext()));
        map.put("longitude", GoodLongOTAApplication.longitude);
        map.put("latitude", GoodLongOTAApplication.latitude);

        // Only list mode sends paging; a map-mode request asks for one unpaged set to draw as
        // markers. For example, list mode with type "2" and pager 3 sends page "3", size "10" to
        // the member endpoint.
        if (showType.equals("2")) {
            map.put("page", String.valueOf(pager));// 页数
            map.put("size", String.valueOf(pager_size));// 每页的条数
        }
        // The second goHttp argument comes back as the action in httpPostBack, where it decides
        // how the result is stored.
        if (type.equals("1")) {
            goHttp(Common.HTTP_GET_NEAR_RECUPERATE_LIST, "HTTP_GET_NEAR_RECUPERATE_LIST", map);
        } else {
            goHttp(Common.HTTP_GET_NEAR_MEMBER_LIST, "HTTP_GET_NEAR_MEMBER_LIST", map);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_tab_tv1:// 附近机构
                // A click on the tab that is already active does nothing.
                if (!type.equals("1")) {
                    type = "1";
                    // The selected marker is forgotten, so later drags and marker clicks do not
                    // restyle a marker from the other tab's icon set.
                    lastMarker = null;
                    changeTab();
                    // In list mode a reload happens only if list does not already hold this type's
                    // rows. In map mode the first visit creates the cache and fetches it, and
                    // later visits redraw the cached markers without a request.
                    if (showType.equals("2")) {
                        if (!dataType.equals("1")) {
                            clearListData();
                            loadData();
                        }
                    } else {
                        if (recuperateMapList == null) {
                            recuperateMapList = new ArrayList<>();
                            loadData();
                        } else {
                            loadTabData();
                        }
                    }
                }
                break;
            case R.id.head_tab_tv2:// 附近的人
                if (!type.equals("2")) {
                    type = "2";
                    lastMarker = null;
                    changeTab();
                    if (showType.equals("2")) {
                        if (!dataType.equals("2")) {
                            clearListData();
                            loadData();
                        }
                    } else {
                        if (nearPersonMapList == null) {
                            nearPersonMapList = new ArrayList<>();
                            loadData();
                        } else {
                            loadTabData();
                        }
                    }
                }
                break;
            case R.id.location_img:// 定位
                // Setting isFirstLoc makes the next fix recentre the map. Because isFirst is
                // already false by then, that fix also clears the list and reloads.
                isFirstLoc = true;
                mLocClient.requestLocation();
                break;
            // Toggles between map and list. Each branch then uses the same rules as the tab
            // clicks: the map cache is fetched once, and the list reloads only when dataType
            // belongs to the other type.
            case R.id.switch_list_rl:// 切换列表视图
                if (showType.equals("1")) {
                    showType = "2";
                } else {
                    showType = "1";
                }
                changeTab();
                if (type.equals("1")) {
                    if (showType.equals("1")) {
                        if (recuperateMapList == null) {
                            recuperateMapList = new ArrayList<>();
                            loadData();
                        } else {
                            loadTabData();
                        }
                    } else {
                        if (!dataType.equals("1")) {
                            clearListData();
                            loadData();
                        }
                    }
                } else {
                    if (showType.equals("1")) {
                        if (nearPersonMapList == null) {
                            nearPersonMapList = new ArrayList<>();
                            loadData();
                        } else {
                            loadTabData();
                        }
                    } else {
                        if (!dataType.equals("2")) {
                            clearListData();
                            loadData();
                        }
                    }
                }
                break;
        }
    }


    /**
     * Puts list mode back to an empty page 1. Load-more is turned off and any pending load-more is
     * ended, and the adapter is detached so loadTabData attaches a new wrapper when page 1
     * arrives.
     */
    private void clearListData() {
        recycler_view_frame.setLoadMoreEnable(false);
        if (recycler_view_frame.isLoadingMore()) {
            recycler_view_frame.loadMoreComplete(false);
        }
        recyclerview.setAdapter(null);
        pager = 1;
        list.clear();
    }


    /**
     * 跳转详情
     *
     * @param adapter
     * @param vh
     * @param position
     */
    @Override
    public void onItemClick(RecyclerAdapterWithHF adapter, RecyclerView.ViewHolder vh, int position) {
        // position is used as an index into list, and type picks the detail screen: an
        // institution's detail page for "1", a person's home page for "2".
        if (type.equals("1")) {
            Intent intent = new Intent(getActivity(), RecuperateDetailActivity.class);
            intent.putExtra("id", list.get(position).get("id"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), HomePageActivity.class);
            intent.putExtra("id", list.get(position).get("id"));
            startActivity(intent);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Clicking the marker that is already selected returns at once, so its info window and
        // icon stay as they are.
        if (lastMarker != null) {
            if (lastMarker == marker) {
                return false;
            }
            // 把前一个点击的marker还原为未选中时的样子
            if (type.equals("1")) {
                lastMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.map_nursing_s));
            } else {
                lastMarker.setIcon(BitmapDescriptorFactory
                        .fromResource(R.mipmap.map_people_s));
            }
        }
        // 记录当前点击的marker
        lastMarker = marker;
        // The index comes from the string stored in the marker's extra bundle by addMapMarker, and
        // it is looked up in markerList as it stands now.
        final int position = StringUtil.stringToInt(marker.getExtraInfo().getString("position"));
        View view;
        if (type.equals("1")) {
            view = View.inflate(getContext(), R.layout.layout_map_mark_recuperate, null);

            ImageView recuperate_img = (ImageView) view.findViewById(R.id.recuperate_img);
            TextView recuperate_name_tv = (TextView) view.findViewById(R.id.recuperate_name_tv);
            TextView recuperate_act_num_tv = (TextView) view.findViewById(R.id.recuperate_act_num_tv);
            LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.root_ll);

            // The click listener reads markerList when the window is tapped, not when it was
            // built.
            root_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RecuperateDetailActivity.class);
                    intent.putExtra("id", markerList.get(position).get("id"));
                    startActivity(intent);
                }
            });

            HashMap<String, String> map = markerList.get(position);
            ImageLoader.getInstance().displayImage(map.get("logo"), recuperate_img, ImageOpetion.getImageOption());
            recuperate_name_tv.setText(map.get("shortName"));
            recuperate_act_num_tv.setText("活动：" + map.get("activityCount") + "个");


            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_nursing_m));

        } else {
            view = View.inflate(getContext(), R.layout.layout_map_mark_person, null);

            ImageView user_img = (ImageView) view.findViewById(R.id.user_img);
            TextView username_tv = (TextView) view.findViewById(R.id.username_tv);
            ImageView sex_img = (ImageView) view.findViewById(R.id.sex_img);
            TextView distance_tv = (TextView) view.findViewById(R.id.distance_tv);
            LinearLayout root_ll = (LinearLayout) view.findViewById(R.id.root_ll);

            root_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("id", markerList.get(position).get("id"));
                    startActivity(intent);
                }
            });

            HashMap<String, String> map = markerList.get(position);
            ImageLoader.getInstance().displayImage(map.get("headImg"), user_img, ImageOpetion.getHeadImageOption());
            username_tv.setText(map.get("nickName"));
            // The female icon is shown only when sex is "1"; any other value shows the male icon.
            sex_img.setImageResource(map.get("sex").equals("1") ? R.mipmap.icon_gender_female : R.mipmap.icon_gender_male);

            // A distance above 1000 is divided by 1000 and shown in km through reserved2Decimals,
            // so "2345" becomes 2.345 before formatting. A distance of 1000 or less shows the raw
            // string with "m".
            double dis = StringUtil.stringToDouble(map.get("dis"));
            if (dis > 1000) {
                distance_tv.setText("距离：" + MathUtils.reserved2Decimals("" + dis / 1000) + "km");
            } else {
                distance_tv.setText("距离：" + map.get("dis") + "m");
            }
            marker.setIcon(BitmapDescriptorFactory
                    .fromResource(R.mipmap.map_people_m));
        }

        // The window is tied to the marker's position with a vertical offset of -140.
        InfoWindow infoWindow = new InfoWindow(view, marker.getPosition(), -140);
        mBaiduMap.showInfoWindow(infoWindow);

        showInPosition(marker.getPosition());
        // Every path through this method returns false.
        return false;
    }


    /**
     * Makes the widgets match showType and type. Map mode shows the map and the location button
     * and hides the list; list mode does the reverse.
     */
    private void changeTab() {
        if (showType.equals("1")) {
            switch_list_img.setImageResource(R.mipmap.nav_btn_list_show);
            location_img.setVisibility(View.VISIBLE);
            mMapView.setVisibility(View.VISIBLE);
            list_rl.setVisibility(View.GONE);
        } else if (showType.equals("2")) {
            switch_list_img.setImageResource(R.mipmap.nav_btn_map_show);
            location_img.setVisibility(View.GONE);
            mMapView.setVisibility(View.GONE);
            list_rl.setVisibility(View.VISIBLE);
        }
        if (type.equals("1")) {
            head_tab_tv1.setSelected(true);
            head_tab_tv2.setSelected(false);
        } else {
            head_tab_tv1.setSelected(false);
            head_tab_tv2.setSelected(true);
        }
    }

    /**
     * In map mode it redraws every marker from the current type's cache. In list mode it attaches
     * a new wrapper only for page 1; later pages only add rows to list, which the attached adapter
     * already wraps.
     */
    private void loadTabData() {
        if (type.equals("1")) {
            if (showType.equals("1")) {
                addMapMarker(recuperateMapList);
            } else {
                if (pager == 1) {
                    adapter = new RecyclerAdapterWithHF(getRecuperateAdapter());
                    recyclerview.setAdapter(adapter);
                    adapter.setOnItemClickListener(this);
                }
            }
        } else {
            if (showType.equals("1")) {
                addMapMarker(nearPersonMapList);
            } else {
                if (pager == 1) {
                    adapter = new RecyclerAdapterWithHF(getNearPersonAdapter());
                    recyclerview.setAdapter(adapter);
                    adapter.setOnItemClickListener(this);
                }
            }
        }
    }

    /**
     * The adapter is made once around the shared list. The divider is built once and removed
     * before being added again, so it is never stacked twice.
     */
    private RecuperateAdapter getRecuperateAdapter() {
        if (recuperateAdapter == null) {
            recuperateAdapter = new RecuperateAdapter(getContext(), list, "2");
        }
        if (decor == null) {
            decor = new HorizontalDividerItemDecoration
                    .Builder(getContext())
                    .color(ContextCompat.getColor(getContext(), R.color.transparent))
                    .sizeResId(R.dimen.layout_dimen_30)
                    .build();
        } else {
            recyclerview.removeItemDecoration(decor);
        }
        recyclerview.addItemDecoration(decor);
        return recuperateAdapter;
    }

    private NearPersonAdapter getNearPersonAdapter() {
        if (nearPersonAdapter == null) {
            nearPersonAdapter = new NearPersonAdapter(getContext(), list);
        }
        // Removes the institution divider, so the person list shows no spacing decoration.
        if (decor != null) {
            recyclerview.removeItemDecoration(decor);
        }
        return nearPersonAdapter;
    }

    /**
     * 地图定位监听
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Only GPS, network and offline fixes are used; any other result type shows a toast
            // and changes nothing.
            if (location.getLocType() == BDLocation.TypeGpsLocation
                    || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {
                // The direction is fixed at 100, while accuracy comes from the fix radius.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                if (isFirstLoc) {
                    isFirstLoc = false;
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    LatLng ll = new LatLng(latitude, longitude);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                            .newMapStatus(builder.build()));
                }

                // Values are stored as strings because loadData passes them straight into the
                // request map. The city field joins city and district with no separator.
                GoodLongOTAApplication.latitude = location.getLatitude() + "";
                GoodLongOTAApplication.longitude = location.getLongitude() + "";
                GoodLongOTAApplication.city = location.getCity() + location.getDistrict();

                LogUtil.d(TAG, "================>>" + location.getLatitude() + "," + location.getLongitude());
                LogUtil.d(TAG, "================>>" + location.getAddrStr());
                // Every fix after the first forces a fresh load for the new position. dataType is
                // reset so the list is not taken as current, even when the fragment is in map
                // mode.
                if (!isFirst) {
                    clearListData();
                    dataType = "0";
                    loadData();
                } else {
                    isFirst = false;
                }
            } else {
                ToastUtils.showTextToast(getContext(), "暂未定位到您的位置");
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    /**
     * The list is kept by reference, so later marker clicks index into this exact list. Clearing
     * the map first removes the old markers and any info window, so markers from the two tabs
     * never mix.
     */
    public void addMapMarker(ArrayList<HashMap<String, String>> markerList) {
        this.markerList = markerList;
        mBaiduMap.clear();
        mBaiduMap.hideInfoWindow();
        List<OverlayOptions> overlayOptionses = new ArrayList<>();
        for (int i = 0; i < markerList.size(); i++) {
            HashMap<String, String> map = markerList.get(i);
            // Coordinates are read from the "latitude" and "logitude" keys and converted with
            // StringUtil.stringToDouble. Every marker starts with the small icon for the current
            // type.
            MarkerOptions markerOptions = new MarkerOptions().animateType(MarkerOptions.MarkerAnimateType.grow)
                    .position(new LatLng(StringUtil.stringToDouble(map.get("latitude")), StringUtil.stringToDouble(map.get("logitude"))))
                    .icon(BitmapDescriptorFactory.fromResource(type.equals("1") ? R.mipmap.map_nursing_s : R.mipmap.map_people_s))
                    .zIndex(0).alpha(1);
            Bundle bundle = new Bundle();
            // The loop index is stored as a string; onMarkerClick turns it back into an int to
            // find the row.
            bundle.putString("position", "" + i);
            markerOptions.extraInfo(bundle);
            overlayOptionses.add(markerOptions);
        }
        mBaiduMap.addOverlays(overlayOptionses);
    }

    private void showInPosition(LatLng mLatLng) {
        double targetLa = mBaiduMap.getMapStatus().target.latitude;
        double targetLo = mBaiduMap.getMapStatus().target.longitude;

        // 地图中心坐标保留5位小数后再比较
        BigDecimal bLa = new BigDecimal(targetLa);
        BigDecimal bLo = new BigDecimal(targetLo);
        // For example, a centre latitude of 30.1234567 becomes 30.12346, so a marker at exactly
        // 30.12346 does not trigger a move on that axis.
        targetLa = bLa.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();
        targetLo = bLo.setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The camera moves when either coordinate differs from the rounded centre, which keeps
        // a click on an already centred marker from animating.
        if (targetLa != mLatLng.latitude || targetLo != mLatLng.longitude) {
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLng(mLatLng);
            mBaiduMap.animateMapStatus(u);
        }
    }

    @Override
    public void call(int what, Object obj) {
        // A call with what 100 only resets to page 1 and reloads; in list mode the old rows are
        // dropped when the response clears list for page 1.
        if (what == 100) {
            pager = 1;
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // Each view starts its own location client, so it is stopped with its view.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    public void onAfterUIRun(ExchangeBean exchangeBean) {
        super.onAfterUIRun(exchangeBean);
        // Both frames are completed because either one may have started the refresh that this
        // exchange ends.
        error_view_frame.refreshComplete();
        recycler_view_frame.refreshComplete();
    }

    @Override
    public void httpPostBack(String action, ReturnBean returnBean) {
        super.httpPostBack(action, returnBean);
        try {
            // In map mode either action fills the cache picked by the current type, not by the
            // action, and then redraws the markers.
            if (showType.equals("1")) {
                if (action.equals("HTTP_GET_NEAR_RECUPERATE_LIST") || action.equals("HTTP_GET_NEAR_MEMBER_LIST")) {
                    if (type.equals("1")) {
                        recuperateMapList.clear();
                        if (!JsonUitl.isNull(returnBean.getObj())) {
                            DataUtils.parseList(recuperateMapList, returnBean.getObj());
                        }
                        loadTabData();
                    } else {
                        nearPersonMapList.clear();
                        if (!JsonUitl.isNull(returnBean.getObj())) {
                            DataUtils.parseList(nearPersonMapList, returnBean.getObj());
                        }
                        loadTabData();
                    }
                }
            } else {
                // In list mode the action records which type list now holds; responses to any
                // other action are ignored.
                if (action.equals("HTTP_GET_NEAR_RECUPERATE_LIST")) {
                    dataType = "1";
                } else if (action.equals("HTTP_GET_NEAR_MEMBER_LIST")) {
                    dataType = "2";
                } else {
                    return;
                }
                // Page 1 replaces the rows; later pages append.
                if (pager == 1) {
                    list.clear();
                }
                // An empty first page calls showView(2). An empty later page still calls
                // showView(0) and keeps the rows already shown.
                if (JsonUitl.isNull(returnBean.getObj()) && pager <= 1) {
                    showView(2);
                } else {
                    showView(0);
                    if (!JsonUitl.isNull(returnBean.getObj())) {
                        DataUtils.parseList(list, returnBean.getObj());
                        loadTabData();
                    }
                    // Load-more stays on only while every page came back full. For example, on
                    // page 2 with size 10, 17 rows turns it off and 20 rows keeps it on.
                    if (list.size() < pager * pager_size) {
                        recycler_view_frame.setLoadMoreEnable(false);
                        if (recycler_view_frame.isLoadingMore()) {
                            recycler_view_frame.loadMoreComplete(false);
                        }
                    } else {
                        recycler_view_frame.setLoadMoreEnable(true);
                        recycler_view_frame.loadMoreComplete(true);
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed, so the list keeps whatever rows were added before
            // the error.
            e.printStackTrace();
        }
    }

}
