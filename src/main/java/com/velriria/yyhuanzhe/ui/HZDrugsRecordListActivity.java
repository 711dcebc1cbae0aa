/*
 * Shows a strip of seven days ending today and, under it, the medication records the server
 * returns for the chosen day. getWeekOfDate fills three parallel arrays, where index 0 is six days
 * ago and index 6 is today. initViews binds those arrays to the strip, attaches the adapter and
 * starts the first request. A tap on a day sets current, recolours the strip and calls loadData,
 * which asks for that day's records. Responses come back through onSuccess, keyed by a type
 * string, and onSuccess rebuilds the items list that MyAdapter renders; onFail shows a toast and
 * stops the loading indicator.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back button and the seven day cells, and as the
 * DataListener that loadData hands to the API, so responses to its requests come back to onSuccess
 * or onFail here.
 */
public class HZDrugsRecordListActivity extends BaseActivity implements
		View.OnClickListener, DataListener {
	/**
	 * Rows read by MyAdapter by position. Each map holds the four drurec_ keys as strings.
	 * onSuccess clears and refills it, and notifyDataSetChanged must follow any change so the list
	 * does not read stale counts.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * These three arrays run in parallel: index i holds the weekday label, the day of the month
	 * and the Date of the same day. Index 6 is today and index 0 is six days earlier.
	 */
	String[] weeks = new String[7];
	int[] dates = new int[7];
	Date[] days = new Date[7];
	/**
	 * Index into days of the selected day. It starts at 6, so the first load asks for today.
	 */
	int current = 6;
	/**
	 * Reset to -1 by loadData. getView then sets it to the position of the first row it renders
	 * whose state is "1".
	 */
	int fuyao = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_drugsrecord_list);
		// Kept for the toast in onFail.
		context = this;
		// initViews both fills the date arrays and sends the first request, so it has to run after
		// setContentView has created the views it looks up.
		initViews();
	}

	/**
	 * Steps one Calendar back a day at a time from now and fills the arrays from index 6 down to
	 * 0. Calendar.add rolls over month and year ends. If today is a Wednesday the 3rd, index 6
	 * gets Wednesday and 3, index 4 gets Monday and 1, and index 3 gets Sunday and the last day of
	 * the previous month.
	 */
	public void getWeekOfDate() {
		String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
		// into weekDays, which starts with Sunday. For example, Wednesday is 4, which gives index
		// 3.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[6] = weekDays[w];
		// getDate gives the day of the month, 1 to 31, in the default time zone. days keeps the
		// current time of day, but loadData formats only the date part.
		dates[6] = cal.getTime().getDate();
		days[6] = cal.getTime();

		// Each add of -1 to DATE moves back exactly one calendar day, so the seven entries are
		// consecutive days.
		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[5] = weekDays[w];
		dates[5] = cal.getTime().getDate();
		days[5] = cal.getTime();

		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[4] = weekDays[w];
		dates[4] = cal.getTime().getDate();
		days[4] = cal.getTime();

		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[3] = weekDays[w];
		dates[3] = cal.getTime().getDate();
		days[3] = cal.getTime();

		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[2] = weekDays[w];
		dates[2] = cal.getTime().getDate();
		days[2] = cal.getTime();

		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[1] = weekDays[w];
		dates[1] = cal.getTime().getDate();
		days[1] = cal.getTime();

		cal.add(Calendar.DATE, -1);
		w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		weeks[0] = weekDays[w];
		dates[0] = cal.getTime().getDate();
		days[0] = cal.getTime();
	}

	/**
	 * The order matters here. getWeekOfDate must fill the arrays before the labels are set and
	 * before loadData reads days[current].
	 */
	private void initViews() {
		// 返回按钮
		((View) findViewById(R.id.public_title_back))
				.setOnClickListener(HZDrugsRecordListActivity.this);

		// The pull-to-refresh wrapper is kept only for its loading indicator, which is started
		// below and stopped in onSuccess and onFail.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// 设置为不支持加载更多
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		getWeekOfDate();

		// Cell N's click listener, week label and day number all use index N of the arrays, and
		// onClick uses the same numbering. The day numbers are appended to "" so setText receives
		// a String, because setText(int) would treat the number as a resource id.
		findViewById(R.id.grugs0_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs1_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs2_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs3_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs4_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs5_time_layout).setOnClickListener(this);
		findViewById(R.id.grugs6_time_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.grugs0_week_tv)).setText(weeks[0]);
		((TextView) findViewById(R.id.grugs1_week_tv)).setText(weeks[1]);
		((TextView) findViewById(R.id.grugs2_week_tv)).setText(weeks[2]);
		((TextView) findViewById(R.id.grugs3_week_tv)).setText(weeks[3]);
		((TextView) findViewById(R.id.grugs4_week_tv)).setText(weeks[4]);
		((TextView) findViewById(R.id.grugs5_week_tv)).setText(weeks[5]);
		((TextView) findViewById(R.id.grugs6_week_tv)).setText(weeks[6]);
		((TextView) findViewById(R.id.grugs0_day_tv)).setText(dates[0] + "");
		((TextView) findViewById(R.id.grugs1_day_tv)).setText(dates[1] + "");
		((TextView) findViewById(R.id.grugs2_day_tv)).setText(dates[2] + "");
		((TextView) findViewById(R.id.grugs3_day_tv)).setText(dates[3] + "");
		((TextView) findViewById(R.id.grugs4_day_tv)).setText(dates[4] + "");
		((TextView) findViewById(R.id.grugs5_day_tv)).setText(dates[5] + "");
		((TextView) findViewById(R.id.grugs6_day_tv)).setText(dates[6] + "");

		mAdapter = new MyAdapter(HZDrugsRecordListActivity.this);
		// The adapter has to be set on the ListView inside the wrapper, which getRefreshableView
		// returns.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		// The indicator stays on until onSuccess or onFail calls onRefreshComplete.
		mPullRefreshListView.setRefreshing(true);
		loadData();
	}

	/**
	 * Requests the records for days[current]. fuyao is reset because the rows it refers to are
	 * about to be replaced. A new SimpleDateFormat uses the same default time zone as the Calendar
	 * that built days, so the requested date matches the label shown. A day that falls on the 3rd
	 * is sent with "-03" as its last part.
	 */
	private void loadData() {
		fuyao = -1;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		API.showDrugsrecord(HZDrugsRecordListActivity.this,
				HZDrugsRecordListActivity.this, true, "1", "20",
				UserCenter.getId(), formatter.format(days[current]));
	}

	@Override
	protected void onResume() {
		// 加载数据
		loadData();
		// Each return to the foreground refetches the selected day, for example after a detail
		// screen opened from a row is closed. current is not reset here, so the same day stays
		// selected.
		super.onResume();
	}

	/**
	 * The back button closes the screen. For a day cell, each case stores its index in current,
	 * colours that cell's two labels red and the other twelve labels black, and then calls
	 * loadData. To add a cell, it must be added to every case and to initViews.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.grugs0_time_layout:
			current = 0;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs1_time_layout:
			current = 1;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs2_time_layout:
			current = 2;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs3_time_layout:
			current = 3;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs4_time_layout:
			current = 4;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs5_time_layout:
			current = 5;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.black));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			loadData();
			break;
		case R.id.grugs6_time_layout:
			current = 6;
			((TextView) findViewById(R.id.grugs0_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_week_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_week_tv))
					.setTextColor(getResources().getColor(R.color.red));

			((TextView) findViewById(R.id.grugs0_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs1_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs2_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs3_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs4_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs5_day_tv))
					.setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.grugs6_day_tv))
					.setTextColor(getResources().getColor(R.color.red));
			loadData();
			break;
		default:
			break;
		}
	}

	/**
	 * Routes each response by its type string. Only "showDrugsrecord" changes what the screen
	 * shows.
	 */
	@Override
	public void onSuccess(String json, String type) {
		Log.i("", "onSuccess: " + json);
		if (StringUtils.equals("showDrugsrecord", type)) {
			// The list is cleared before parsing, so a null or empty response leaves the list
			// empty instead of showing the previous day's rows.
			items.clear();
			// getJsonObject and getJsonArray come from BaseActivity. The code here treats a null
			// result as "no usable data".
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				mPullRefreshListView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
			} else {
				JSONArray itemArray = getJsonArray(obj, "array");
				// A missing "array" and an empty one are handled the same way: the indicator stops
				// and the empty list is shown.
				if (itemArray == null || itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				} else {
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						// An element that is not a JSON object is skipped by the empty catch.
						// optString turns missing fields into "", so the adapter receives a string
						// for every key.
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("drurec_id",
									tempJson.optString("drurec_id", ""));
							item.put("drurec_time",
									tempJson.optString("drurec_time", ""));
							item.put("drurec_type",
									tempJson.optString("drurec_type", ""));
							item.put("drurec_state",
									tempJson.optString("drurec_state", ""));
							items.add(item);
						} catch (JSONException e) {
						}
					}
					// Both calls are also made in the two empty branches above, so the indicator
					// stops whatever the response contains.
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		} else if (StringUtils.equals("getLicenseType", type)) {
			// This type is parsed as a top-level array, not wrapped in an object. getString throws
			// when "id" or "name" is missing, and that element is then skipped.
			JSONArray types = getJsonArray(json);
			if (types != null) {
				List<String> typeList = new ArrayList<String>();
				int size = types.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject temp = types.getJSONObject(i);
						String id = temp.getString("id");
						String name = temp.getString("name");
						typeList.add(name);
					} catch (JSONException e) {
					}
				}
			}
		} else if (StringUtils.equals("getcoachfieldsbypro", type)) {
			// Both adds come after both getString calls have succeeded, so changdiList and
			// changdiIdList stay the same length and index i of each refers to the same entry.
			JSONArray changdis = getJsonArray(json);
			if (changdis != null) {
				List<String> changdiList = new ArrayList<String>();
				List<String> changdiIdList = new ArrayList<String>();
				int size = changdis.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject temp = changdis.getJSONObject(i);
						String id = temp.getString("id");
						String name = temp.getString("fieldname");
						changdiList.add(name);
						changdiIdList.add(id);
					} catch (JSONException e) {
					}
				}

			}
		}
	}

	/**
	 * Handles failures for every request type the same way. items is left unchanged, so the rows
	 * from the last successful load stay on screen.
	 */
	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Renders items, one row per map, and records fuyao as a side effect. It reads the outer
	 * activity's fields directly.
	 */
	private class MyAdapter extends BaseAdapter {

		/**
		 * This field shadows the activity's context field. It is used as the source of the Intents
		 * started from row clicks.
		 */
		private Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Returns the position boxed as an Integer, not the record. Code that needs the record
		 * must read items at that position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// position stays below getCount, which is items.size(), as long as
			// notifyDataSetChanged has followed the last change to items.
			final Map<String, String> item = items.get(position);
			// convertView is ignored, so each call inflates a new row. A null root means the item
			// layout's root layout params are not applied, which is what the SuppressLint
			// annotation covers.
			View view = inflater.inflate(R.layout.activity_hz_drugsrecord_list_item,
					null);

			TextView titleTv = FindView.byId(view, R.id.title_tv);
			titleTv.setText(item.get("drurec_type"));
			TextView title2Tv = FindView.byId(view, R.id.title2_tv);
			// A state of "1" gets the first label in red. Any other value, including "" from a
			// missing field, gets the second label in gray.
			if (StringUtils.equals(item.get("drurec_state"), "1")) {
				title2Tv.setText("未服药");
				title2Tv.setTextColor(getResources().getColor(R.color.red));
			} else {
				title2Tv.setText("已服药");
				title2Tv.setTextColor(getResources().getColor(
						R.color.gray_hint_color));
			}

			TextView title3Tv = FindView.byId(view, R.id.title3_tv);
			title3Tv.setText("详情");
			// The same state test chooses the target screen. Both targets receive the record id
			// under the extra key "drurecid".
			if (StringUtils.equals(item.get("drurec_state"), "1")) {
				// Only the first "1" row rendered since the last loadData sets fuyao. Later ones
				// keep the stored position.
				if (fuyao == -1) {
					fuyao = position;
				}
				title3Tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// item is a captured final reference, so the listener opens this row's
						// record even after items has been cleared and refilled.
						Intent intent = new Intent();
						intent.setClass(context,
								HZDrugsRecordFuyaoActivity.class);
						intent.putExtra("drurecid", item.get("drurec_id"));
						startActivity(intent);
					}
				});
			} else {
				title3Tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								HZDrugsRecordInfoActivity.class);
						intent.putExtra("drurecid", item.get("drurec_id"));
						startActivity(intent);
					}
				});
			}

			return view;
		}
	}
}
