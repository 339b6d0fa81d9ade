/*
 * Shows a searchable, letter-indexed list of cities and returns the one tapped as the activity
 * result. loadData posts HTTP_GET_ACT_CITY_LIST. httpPostBack keeps level-2 rows, sorts them into
 * cityList, copies them into showCityList and gives the sidebar the distinct initials. Typing
 * refilters showCityList from cityList, and the sidebar scrolls to the first shown row with the
 * touched letter. The adapter was built around showCityList, so that list is only ever cleared and
 * refilled, each time followed by notifyDataSetChanged.
 */
package com.lanlalor.goodlongota.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.teltetra.common.utils.ToastUtils;
import com.lanlalor.goodlongota.R;
import com.lanlalor.goodlongota.adapter.CityAdapter;
import com.lanlalor.goodlongota.base.BaseActivity;
import com.lanlalor.goodlongota.bean.CityBean;
import com.lanlalor.goodlongota.bean.ReturnBean;
import com.lanlalor.goodlongota.exchange.Common;
import com.lanlalor.goodlongota.exchange.DataUtils;
import com.zj.view.ClearEditText;
import com.zj.view.MySideBar;
import com.zj.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

/**
 * 城市选择界面
 */
public class CityActivity extends BaseActivity implements TextWatcher,
		AdapterView.OnItemClickListener, MySideBar.OnTouchingLetterChangedListener {

	private TitleView my_titleview;
	private ClearEditText search_edit;
	private ExpandableStickyListHeadersListView cityListView;
	private MySideBar slidebar; // 侧边栏
	/**
	 * Distinct AREA_INITIAL values in the order they first occur in the sorted cityList.
	 */
	private ArrayList<String> letters; // 字母表
	/**
	 * Full set of level-2 cities from the last reply; filtering reads from it but never changes
	 * it.
	 */
	private ArrayList<CityBean> cityList; // 数据源
	private ArrayList<CityBean> showCityList; // 显示的数据源
	private CityAdapter adapter; // 适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		color = R.color.status_bar_color;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);

		my_titleview = (TitleView) findViewById(R.id.my_titleview);
		search_edit = (ClearEditText) findViewById(R.id.search_edit);
		cityListView = (ExpandableStickyListHeadersListView) findViewById(R.id.city_listview);
		slidebar = (MySideBar) findViewById(R.id.slidebar);
		
		initCommonView(findViewById(R.id.rl));

		letters = new ArrayList<String>();
		cityList = new ArrayList<CityBean>();
		showCityList = new ArrayList<CityBean>();
		adapter = new CityAdapter(this, showCityList);
		cityListView.setAdapter(adapter);

		slidebar.setOverlay((TextView) findViewById(R.id.tv_letter_overlay));

		isLoadData();

		my_titleview.setLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_edit.addTextChangedListener(this);
		cityListView.setOnItemClickListener(this);
		slidebar.setOnTouchingLetterChangedListener(this);

	}

	/**
	 * 获取数据
	 */
	@Override
	public void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		goHttp(Common.HTTP_GET_ACT_CITY_LIST, "HTTP_GET_ACT_CITY_LIST", map);
	}

	// 搜索框文字改变监听
	@Override
	public void afterTextChanged(Editable s) {
		// Matching is a case-sensitive contains on full spelling, spelling or name, using the
		// untrimmed text. The emptiness test uses trim, so "  " shows every city, while " a"
		// matches only text containing " a".
		showCityList.clear();
		String str = s.toString();
		if (!str.trim().equals("")) {
			for (int i = 0; i < cityList.size(); i++) {
				if (cityList.get(i).getArea_full_spelling().contains(str)
						|| cityList.get(i).getArea_spelling().contains(str)
						|| cityList.get(i).getName().contains(str)) {
					// Adds clone() results, not the entries of cityList itself.
					showCityList.add((CityBean) cityList.get(i).clone());
				}
			}
			if (showCityList.size() == 0) {
				ToastUtils.showTextToast(this, "暂无搜索结果");
			}
		} else {
			for (int i = 0; i < cityList.size(); i++) {
				showCityList.add((CityBean) cityList.get(i).clone());
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes showCityList, so a filtered list returns the city that was actually
		// tapped.
		intent.putExtra("city", showCityList.get(position)); // 传递选择的城市
		setResult(RESULT_OK, intent);
		finish();
	}

	// 侧栏监听
	@Override
	public void onTouchingLetterChanged(int s) {
		// s indexes the sidebar's letter list. The first character of each shown city's initial is
		// compared with it, and the list jumps to the first match. If filtering has removed every
		// match, the list does not move.
		String str = slidebar.getLetters().get(s);
		for (int i = 0; i < showCityList.size(); i++) {
			CityBean cityBean = showCityList.get(i);
			if (cityBean.getArea_initial().substring(0, 1).equals(str)) {
				cityListView.setSelection(i);
				break;
			}
		}
	}

	@Override
	public void httpPostBack(String action, ReturnBean returnBean) {
		super.httpPostBack(action, returnBean);
		try {
			if (action.equals("HTTP_GET_ACT_CITY_LIST")) {

				// cityList is emptied before parsing. If parseList throws, cityList stays empty
				// while showCityList and letters keep their previous contents.
				cityList.clear();

				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
				DataUtils.parseList(list, returnBean.getObj());

				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> cityMap = list.get(i);

					// Only rows with LEVEL_NO "2" become CityBeans; all other rows are skipped.
					if (cityMap.get("LEVEL_NO").equals("2")) {
						CityBean city = new CityBean();
						city.setId(cityMap.get("ID"));
						city.setParent_id(cityMap.get("PARENT_ID"));
						city.setParent_name(cityMap.get("PARENT_NAME"));
						city.setName(cityMap.get("AREA_NAME"));
						city.setArea_initial(cityMap.get("AREA_INITIAL"));
						city.setArea_spelling(cityMap.get("AREA_SPELLING"));
						city.setArea_full_spelling(cityMap
								.get("AREA_FULL_SPELLING"));
						city.setIs_hot(cityMap.get("IS_HOT"));
						cityList.add(city);
					}

				}

				// Letters are collected after this sort, so the sidebar follows the order sortData
				// leaves in cityList.
				DataUtils.sortData(cityList);

				letters.clear();
				showCityList.clear();

				for (int i = 0; i < cityList.size(); i++) {
					showCityList.add((CityBean) cityList.get(i).clone());
					if (!letters.contains(cityList.get(i).getArea_initial())) {
						letters.add(cityList.get(i).getArea_initial());
					}
				}

				slidebar.setLetters(letters);

				adapter.notifyDataSetChanged();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
