/*
 * Shows every drug from the showDrugs response once under each of six dose times (05:00, 06:00,
 * 07:00, 08:00, 12:00, 18:00), lets the user tick drugs per time, and hands the ticked ids back to
 * the calling screen. onCreate parses the earlier choices from the intent extras, initViews starts
 * the request, and onSuccess builds the flat items list of header and drug maps, pre-ticking rows
 * named in those choices. The adapter reads and writes those same maps, keeping selection in the
 * "select" key, and the save button turns that state into per-time id lists plus the ticked row
 * positions.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives its own view clicks (back and save) and also API results through DataListener, whose
 * onSuccess and onFail arrive tagged with the request type.
 */
public class HZVisitsYaopinListActivity extends BaseActivity implements
		View.OnClickListener, DataListener {

	
	private final String TAG = HZVisitsYaopinListActivity.class.getSimpleName();
	
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;

	/**
	 * Flat model for the list. Header maps have type 0 and a time. Drug maps have type 1, a time,
	 * dru_* fields copied from the server and select "0" or "1". A row's index here is what drugs6
	 * records, so the order matters.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	private Context context = null;

	/**
	 * Raw drugs1 extra, parsed in onCreate into slotTime and slotDrugIds, which pre-tick rows in
	 * at most one of the 05, 06 or 07 sections.
	 */
	String slotRaw = "";
	String slotDrugIds[];
	/**
	 * Comma-separated ids from drugs2, split into ids08 to pre-tick the 08:00 section; raw12/ids12
	 * (drugs3) and raw18/ids18 (drugs4) do the same for 12:00 and 18:00.
	 */
	String raw08 = "";
	String ids08[];
	String raw12 = "";
	String ids12[];
	String raw18 = "";
	String ids18[];
	/**
	 * Underscore-separated row indexes from drugs6, shown as ticked by getView until the first tap
	 * empties it.
	 */
	String selectedPositions = "";

	/**
	 * Hour text before the first comma of drugs1, compared with "05", "06" and "07" in onSuccess.
	 */
	String slotTime = "";

	@SuppressLint("LongLogTag")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_visits_yaopin_list);
		context = this;

		// drugs1 is read as "<time>,<ids>". Everything before the first comma becomes slotTime,
		// and the rest is stripped of [, ] and quotes and then split. For example 06,["12","15"]
		// gives slotTime "06" and ids {"12","15"}. When drugs1 has no comma, slotTime stays "" and
		// slotDrugIds stays null; onSuccess only reads the array when slotTime is 05, 06 or 07.
		slotRaw = getIntent().getExtras().getString("drugs1");
		// getView calls equals on selectedPositions, so drugs6 has to be a string, empty when
		// nothing was ticked.
		selectedPositions = getIntent().getExtras().getString("drugs6");
		Log.e(TAG, "drugs11" + slotRaw);
		if (StringUtils.contains(slotRaw, ",")) {
			slotTime = slotRaw.substring(0, slotRaw.indexOf(","));
			slotDrugIds = slotRaw
					.substring(slotRaw.indexOf(",") + 1)
					.replace("[", "")
					.replace("]", "")
					.replaceAll("\"", "" // 将"替换成空
							).split(",");
		}

		// drugs2, drugs3 and drugs4 are split at once, so each extra must be present; an empty
		// string splits to a single empty entry.
		raw08 = getIntent().getExtras().getString("drugs2");
		Log.e(TAG, "drugs22" + raw08);
		ids08 = raw08.split(",");
		raw12 = getIntent().getExtras().getString("drugs3");
		ids12 = raw12.split(",");
		Log.e(TAG, "drugs33" + raw12);
		raw18 = getIntent().getExtras().getString("drugs4");
		ids18 = raw18.split(",");
		Log.e(TAG, "drugs44" + raw18);

		// Runs after every id array is ready, since it starts the request whose onSuccess reads
		// them.
		initViews();
	}

	private void initViews() {

		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);

		findViewById(R.id.public_save_tx).setVisibility(View.VISIBLE);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Pulling is switched off; the refreshing indicator only serves as a loading spinner for
		// the one request.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

		mAdapter = new MyAdapter(HZVisitsYaopinListActivity.this);

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);

		// Stopped again by onRefreshComplete in onSuccess or onFail.
		mPullRefreshListView.setRefreshing(true);

		loadData();
	}

	private void loadData() {
		// Passes this activity as the listener; onSuccess handles the reply under the type
		// "showDrugs".
		API.showDrugs(this, this, true);
	}

	/**
	 * Binds the activity's items list directly with no copy, so any change to a map shows after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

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

		@Override
		public Object getItem(int position) {
			// Returns the index rather than the map; getView reads items itself.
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
			final Map<String, String> item = items.get(position);
			// A fresh row is inflated on every call and convertView is ignored, so no view state
			// survives a rebind; the only lasting state is in the item map.
			convertView = inflater.inflate(
					R.layout.activity_hz_visits_yaopin_list_item, null);
			TextView title_tv = (TextView) FindView.byId(convertView,
					R.id.title_tv);
			final ImageView xuanze_iv = (ImageView) FindView.byId(convertView,
					R.id.xuanze_tv);
			// Header rows show only their time on grey and get no click listener.
			if (StringUtils.equals(item.get("type"), "0")) {
				title_tv.setText(item.get("time"));
				xuanze_iv.setVisibility(View.GONE);
				convertView.setBackgroundColor(getResources().getColor(
						R.color.grey));
			} else {
				title_tv.setText(item.get("dru_name"));
				// The colour checks run in order and the last match wins: red for special, green
				// for empty-stomach, orange when both flags are 1. For example, with both flags
				// set the text becomes red, then green, then orange.
				if (item.get("dru_specialdrugs").equals("1")) {
					title_tv.setTextColor(ContextCompat.getColorStateList(context, R.color.red));
				}
				if (item.get("dru_emptystomachs").equals("1")) {
					title_tv.setTextColor(ContextCompat.getColorStateList(context, R.color.green));
				}
				if (item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1")) {
					title_tv.setTextColor(ContextCompat.getColorStateList(context, R.color.orange));
				}
				// xuan2 marks an unticked row and xuan a ticked one, matching the toggle in the
				// tap handler.
				if (StringUtils.equals(item.get("select"), "0")) {
					xuanze_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.xuan2));
				} else {
					xuanze_iv.setImageDrawable(getResources().getDrawable(
							R.drawable.xuan));
				}
				//禁选

				if (StringUtils.equals(item.get("select"), "0")) {
					// Unticked special drugs are disabled in every section when the
					// SpecialMedicationtimes preference is false, but only in the 08:00, 12:00 and
					// 18:00 sections (dru_time 1) when it is true. Ticked rows skip this block, so
					// a preselected special drug can still be unticked.
					if ((boolean) SPUtils.get(context, "SpecialMedicationtimes", false) == false) {
						//dru_specialdrugs是1的禁选
						if (item.get("dru_specialdrugs").equals("1")) {
							convertView.setFocusable(false);
							convertView.setEnabled(false);
							convertView.setBackgroundResource(R.color.gray_little_color);
						}
						//dru_specialdrugs和dru_emptystomachs都为1的也禁选
						else if (item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1")) {
							convertView.setFocusable(false);
							convertView.setEnabled(false);
							convertView.setBackgroundResource(R.color.gray_little_color);
						}
					} else {
						if (item.get("dru_time").equals("1")){
							//是8、12、18点的药
							//dru_specialdrugs是1的禁选
							if (item.get("dru_specialdrugs").equals("1")) {
								convertView.setFocusable(false);
								convertView.setEnabled(false);
								convertView.setBackgroundResource(R.color.gray_little_color);
							}
							//dru_specialdrugs和dru_emptystomachs都为1的也禁选
							else if (item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1")) {
								convertView.setFocusable(false);
								convertView.setEnabled(false);
								convertView.setBackgroundResource(R.color.gray_little_color);
							}
						}
					}
				}

				// Empty-stomach drugs in the 08:00, 12:00 and 18:00 sections are disabled whether
				// ticked or not. A disabled view delivers no clicks, so such a row can't be
				// toggled.
				if (item.get("dru_time").equals("1")){
					if (item.get("dru_emptystomachs").equals("1")){
						//8、12、18点的空腹药禁选
						convertView.setFocusable(false);
						convertView.setEnabled(false);
						convertView.setBackgroundResource(R.color.gray_little_color);
					}
				}

				//恢复上个页面传来的选中状态
				if (!selectedPositions.equals("")) {
					// These positions are absolute indexes into items, header rows included. They
					// only line up if the list is rebuilt with the same server array in the same
					// order. A matching row is written back into the model as selected on every
					// bind until the first tap.
					for (int i = 0; i < selectedPositions.split("_").length; i++) {
						if (position == Integer.valueOf(selectedPositions.split("_")[i])){
							xuanze_iv.setImageDrawable(getResources().getDrawable(
									R.drawable.xuan));
							item.put("select", "1");
						}
					}
				}

				// Final copy so the listener can grey or re-enable the tapped row.
				final View finalConvertView = convertView;
				// The handler runs in this order: conflict check, special-drug enabling, clearing
				// the other early sections, then the toggle and a rebind.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Log.e("", "onClick: -----------------");
						// From the first tap on, the rows' own state rules, so a restored row can
						// be deselected or cleared with its early slot.
						selectedPositions = "";
						// When ticking, the row is refused if a ticked row in any section has an
						// id listed in this drug's comma-separated dru_conflictdrugs. For example,
						// conflicts "3,7" with dru_id 7 ticked anywhere shows the toast and
						// returns before the toggle, leaving this row grey until the list redraws.
						for (int i = 0; i < items.size(); i++) {
							if (StringUtils.equals(item.get("select"), "0")) {
								// 避免参数为空时报错
								if (item.get("dru_conflictdrugs") == null) {
									break;
								}
								// Headers carry no dru_id, so they are passed over.
								if (items.get(i).get("dru_id") == null) {
									continue;
								}
								if (Arrays.asList(item.get("dru_conflictdrugs").split(",")).contains(
										items.get(i).get("dru_id"))
										&& items.get(i).get("select").equals(
												"1")) {

									Toasts.show(
											context,
											item.get("dru_name") + "跟"
													+ items.get(i).get(
															"dru_name") + "冲突");
									finalConvertView.setFocusable(false);
									finalConvertView.setEnabled(false);
									finalConvertView.setBackgroundResource(R.color.gray_little_color);
									return;
								}
							} else {
								// When unticking, the tapped row is set back to enabled on white
								// for each ticked row that lists this drug among its conflicts.
								if (items.get(i).get("dru_conflictdrugs") != null) {
									if (Arrays.asList(items.get(i).get("dru_conflictdrugs").split(","))
											.contains(item.get("dru_id"))
											&& items.get(i).get("select")
													.equals("1")) {
										finalConvertView.setFocusable(true);
										finalConvertView.setEnabled(true);
										finalConvertView.setBackgroundResource(R.color.white);
									}
								}
							}

						}
						// These focus and enabled changes touch only the tapped view, and the
						// rebind at the end of the handler replaces them.
						if (StringUtils.equals(item.get("select"), "0")) {
							if (item.get("dru_specialdrugs").equals("1")) {
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).get("dru_specialdrugs") != null) {
										if (items.get(i).get("dru_specialdrugs")
												.equals("1")) {
											finalConvertView.setFocusable(false);
											finalConvertView.setEnabled(false);
										}
									}
								}
							}
						} else {
							if (item.get("dru_specialdrugs").equals("1")) {
								for (int i = 0; i < items.size(); i++) {
									if (items.get(i).get("dru_specialdrugs") != null) {
										if (items.get(i).get("dru_specialdrugs")
												.equals("1")) {
											finalConvertView.setFocusable(true);
											finalConvertView.setEnabled(true);
										}
									}
								}
							}
						}
						// After a tap in one of the 05:00, 06:00 or 07:00 sections, only that
						// section can hold ticks among the three, because every row of the other
						// two is unticked before the tapped row toggles. For example, with drugs
						// ticked at 06:00, ticking one at 05:00 clears 06:00 and 07:00. Header
						// maps there also get select 0, which save skips.
						if (item.get("time").toString().equals("05:00")) {
							for (Map<String, String> item1 : items) {
								if (item1.get("time").toString().equals("06:00")
										|| item1.get("time").toString()
												.equals("07:00")) {
									item1.put("select", "0");
								}
							}
						}
						if (item.get("time").toString().equals("06:00")) {
							for (Map<String, String> item1 : items) {
								if (item1.get("time").toString().equals("05:00")
										|| item1.get("time").toString()
												.equals("07:00")) {
									item1.put("select", "0");
								}
							}
						}
						if (item.get("time").toString().equals("07:00")) {
							for (Map<String, String> item1 : items) {
								if (item1.get("time").toString().equals("05:00")
										|| item1.get("time").toString()
												.equals("06:00")) {
									item1.put("select", "0");
								}
							}
						}
						// The toggle comes last, so the checks above see the state from before the
						// tap.
						if (StringUtils.equals(item.get("select"), "0")) {
							xuanze_iv.setImageDrawable(getResources()
									.getDrawable(R.drawable.xuan));
							item.put("select", "1");
						} else {
							xuanze_iv.setImageDrawable(getResources()
									.getDrawable(R.drawable.xuan2));
							item.put("select", "0");
						}
						// Rebinds the visible rows so the cleared early sections show and each
						// row's disabled state is recomputed from the model.
						notifyDataSetChanged();
					}
				});
			}

			return convertView;
		}

	}

	@SuppressLint("LongLogTag")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			this.finish();
			break;
		case R.id.public_save_tx:
			String drugs1 = "";
			String drugs2 = "";
			String drugs3 = "";
			String drugs4 = "";
			String drugs5 = ""; // 特殊用药的药
			String drugs05 = "";
			String drugs06 = "";
			String drugs07 = "";
			String firstTime = "";
			// Gathers ticked drug ids by section into comma lists with a trailing comma, which is
			// cut off below. Special drugs also go into drugs5, whatever their section.
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> item = items.get(i);
				if (StringUtils.equals(item.get("type"), "0")) {
					continue;
				}
				if (StringUtils.equals(item.get("select"), "1")) {

					if (StringUtils.equals(item.get("time"), "05:00")) {
						drugs05 += item.get("dru_id") + ",";
					} else if (StringUtils.equals(item.get("time"), "06:00")) {
						drugs06 += item.get("dru_id") + ",";
					} else if (StringUtils.equals(item.get("time"), "07:00")) {
						drugs07 += item.get("dru_id") + ",";
					} else if (StringUtils.equals(item.get("time"), "08:00")) {
						drugs2 += item.get("dru_id") + ",";
					} else if (StringUtils.equals(item.get("time"), "12:00")) {
						drugs3 += item.get("dru_id") + ",";
					} else if (StringUtils.equals(item.get("time"), "18:00")) {
						drugs4 += item.get("dru_id") + ",";
					}
					if (StringUtils.equals(item.get("dru_specialdrugs"), "1")) {
						drugs5 += item.get("dru_id") + ",";
					}

				}
			}

			// Only one early section is returned. The 05, 06 and 07 checks each overwrite drugs1
			// and firstTime, so the last non-empty one wins. For example, drugs06 "4,9," gives
			// drugs1 "4,9" and firstTime "06". Unlike the drugs1 extra read in onCreate, this one
			// holds ids only, with the hour in firstTime.
			if (drugs05.length() > 0) {
				drugs1 = drugs05.substring(0, drugs05.length() - 1);
				firstTime = "05";

			}
			if (drugs06.length() > 0) {
				drugs1 = drugs06.substring(0, drugs06.length() - 1);
				firstTime = "06";

			}
			if (drugs07.length() > 0) {
				drugs1 = drugs07.substring(0, drugs07.length() - 1);
				firstTime = "07";

			}
			if (drugs2.length() > 0) {
				drugs2 = drugs2.substring(0, drugs2.length() - 1);
			}
			if (drugs3.length() > 0) {
				drugs3 = drugs3.substring(0, drugs3.length() - 1);
			}
			if (drugs4.length() > 0) {
				drugs4 = drugs4.substring(0, drugs4.length() - 1);
			}
			if (drugs5.length() > 0) {
				drugs5 = drugs5.substring(0, drugs5.length() - 1);
			}

			Log.i(TAG, "onClickdrugs1: " + drugs1);

			Intent it = new Intent();

			it.putExtra("firstTime", firstTime);

			it.putExtra("drugs1", drugs1); // 5、6或7点
			it.putExtra("drugs2", drugs2); // 8点
			it.putExtra("drugs3", drugs3); // 12点
			it.putExtra("drugs4", drugs4); // 18点
			it.putExtra("drugs5", drugs5); // 特殊用药
			
			// Records each ticked row's index in items, headers counted, joined by "_". The
			// separator is left off only when the ticked row is the very last row, so ticks at 2
			// and 9 of 24 rows give "2_9_"; String.split in getView drops the trailing empty
			// entry.
			String selected = "";
			for (int i = 0; i < items.size(); i++) {
				if (StringUtils.equals(items.get(i).get("select"), "1")) {
					if(i == items.size() - 1){
						selected += i;
					}else{
						selected += i + "_";
					}
				}
			}
			
			it.putExtra("drugs6", selected); // 保存是哪些被选中了

			// Returns result code 101 with the extras above; the back button finishes without
			// setting a result.
			setResult(101, it);
			this.finish();
			break;
		}
	}

	/**
	 * Dispatches on the request type: showDrugs builds the list, and doSaveDrugs reports a save.
	 */
	@SuppressLint("LongLogTag")
	@Override
	public void onSuccess(String json, String type) {
		Log.i(TAG, "onSuccesshzq: -----" + json);
		if (StringUtils.equals("showDrugs", type)) {
			// A null object, or a missing or empty array, stops the spinner, shows a no-data toast
			// and leaves items unchanged.
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有数据了");
				mAdapter.notifyDataSetChanged();
				return;
			}
			JSONArray itemArray = getJsonArray(obj, "array");
			if (itemArray == null || itemArray.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有数据了");
				mAdapter.notifyDataSetChanged();
				return;
			}

			// Six sections are appended to items without clearing it, in the fixed order 05:00,
			// 06:00, 07:00, 08:00, 12:00, 18:00. Each is a header followed by one row per array
			// element, so with 3 drugs items holds 24 rows and the 06:00 header sits at index 4.
			// Positions saved in drugs6 depend on this layout.
			Map<String, String> item05 = new HashMap<String, String>();
			item05.put("type", "0"); // item类型
			item05.put("dru_conflictdrugs", "0"); // 不润和药
			item05.put("time", "05:00"); // 时间
			items.add(item05);
			
			int length = itemArray.length();
			
			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					// An element that is not an object throws and is skipped, which shifts the
					// indexes of later rows.
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1"); // item类型
					item.put("dru_id", temp.optString("dru_id", "")); // 药的ID
					item.put("dru_name", temp.optString("dru_name", "")); // 药的名字
					item.put("select", "0"); // 默认不中
					Log.i(TAG, "onSuccessdru_name: " + temp.optString("dru_name", ""));
					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					}
					if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					}
					if (temp.optString("dru_specialdrugs", "").equals("1") && temp.optString("dru_emptystomachs", "").equals("1")) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					}
					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					// dru_time 0 marks the early sections, so getView's rules for dru_time 1 don't
					// disable these rows.
					item.put("dru_time", "0");
					// Pre-ticks from drugs1 only when its hour names this section. slotTime is ""
					// when drugs1 had no comma, so slotDrugIds is read only after a match.
					if (slotTime != null && slotTime.equals("05")) {
						for (int k = 0; k < slotDrugIds.length; k++) {
							if (StringUtils.equals(slotDrugIds[k], temp
									.optString("dru_id", ""))) {
								item.put("select", "1");
							}
						}
					}
					item.put("time", "05:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}

			Map<String, String> item06 = new HashMap<String, String>();
			item06.put("type", "0"); // item类型
			item06.put("dru_conflictdrugs", "0"); // 不润和药
			item06.put("time", "06:00"); // 时间
			items.add(item06);
			// Same copy as the 05:00 loop, pre-ticked only when slotTime is "06".
			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1"); // item类型
					item.put("dru_id", temp.optString("dru_id", "")); // 药的ID
					item.put("dru_name", temp.optString("dru_name", "")); // 药的名字
					item.put("select", "0"); // 默认不中
					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					} else if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					} else if (temp.optString("dru_specialdrugs", "").equals("1")
							&& temp.optString("dru_emptystomachs", "").equals("1")
					) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					} else {
						item.put("dru_type", "0");
					}
					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					item.put("dru_time", "0");
					if (slotTime != null && slotTime.equals("06")) {
						for (int k = 0; k < slotDrugIds.length; k++) {
							if (StringUtils.equals(slotDrugIds[k], temp
									.optString("dru_id", ""))) {
								item.put("select", "1");
							}
						}
					}
					item.put("time", "06:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}
			
			Map<String, String> item07 = new HashMap<String, String>();
			item07.put("type", "0"); // item类型
			item07.put("dru_conflictdrugs", "0"); // 不润和药
			item07.put("time", "07:00"); // 时间
			items.add(item07);
			// Same copy again, pre-ticked only when slotTime is "07".
			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1"); // item类型
					item.put("dru_id", temp.optString("dru_id", "")); // 药的ID
					item.put("dru_name", temp.optString("dru_name", "")); // 药的名字
					item.put("select", "0"); // 默认不中
					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					} else if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					} else if (temp.optString("dru_specialdrugs", "").equals("1")
							&& temp.optString("dru_emptystomachs", "").equals("1")
					) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					} else {
						item.put("dru_type", "0");
					}
					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					item.put("dru_time", "0");
					if (slotTime != null && slotTime.equals("07")) {
						for (int k = 0; k < slotDrugIds.length; k++) {
							if (StringUtils.equals(slotDrugIds[k], temp
									.optString("dru_id", ""))) {
								item.put("select", "1");
							}
						}
					}
					item.put("time", "07:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}

			Map<String, String> item08 = new HashMap<String, String>();
			item08.put("type", "0");
			item08.put("dru_conflictdrugs", "0");
			item08.put("time", "08:00");
			items.add(item08);

			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1");
					item.put("dru_id", temp.optString("dru_id", ""));
					item.put("dru_name", temp.optString("dru_name", ""));
					item.put("select", "0");

					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					} else if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					} else if (temp.optString("dru_specialdrugs", "").equals("1")
							&& temp.optString("dru_emptystomachs", "").equals("1")
							) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					} else {
						item.put("dru_type", "0");
					}

					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					
					// dru_time 1 marks the 08:00, 12:00 and 18:00 sections, which getView checks
					// for its empty-stomach and special-drug disabling.
					item.put("dru_time", "1");
					
					// Pre-ticks from drugs2 with no hour check, unlike the early sections.
					for (int k = 0; k < ids08.length; k++) {
						if (StringUtils.equals(ids08[k],
								temp.optString("dru_id", ""))) {
							item.put("select", "1");
						}
					}
					item.put("time", "08:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}

			Map<String, String> item12 = new HashMap<String, String>();
			item12.put("type", "0");
			item12.put("dru_conflictdrugs", "0");
			item12.put("time", "12:00");
			items.add(item12);

			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1");
					item.put("dru_id", temp.optString("dru_id", ""));
					item.put("dru_name", temp.optString("dru_name", ""));
					item.put("select", "0");
					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					} else if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					} else if (temp.optString("dru_specialdrugs", "").equals("1")
							&& temp.optString("dru_emptystomachs", "").equals("1")
							) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					} else {
						item.put("dru_type", "0");
					}
					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					
					item.put("dru_time", "1");
					// Pre-ticks from drugs3.
					for (int k = 0; k < ids12.length; k++) {
						if (StringUtils.equals(ids12[k],
								temp.optString("dru_id", ""))) {
							item.put("select", "1");
						}
					}
					item.put("time", "12:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}

			Map<String, String> item18 = new HashMap<String, String>();
			item18.put("type", "0");
			item18.put("dru_conflictdrugs", "0");
			item18.put("time", "18:00");
			items.add(item18);
			for (int m = 0; m < length; m++) {
				JSONObject temp;
				try {
					temp = itemArray.getJSONObject(m);
					Map<String, String> item = new HashMap<String, String>();
					item.put("type", "1");
					item.put("dru_id", temp.optString("dru_id", ""));
					item.put("dru_name", temp.optString("dru_name", ""));
					item.put("select", "0");

					if (temp.optString("dru_specialdrugs", "").equals("1")) {
						//红色 dru_specialdrugs为1时 红色
						item.put("dru_type", "1");
					} else if (temp.optString("dru_emptystomachs", "").equals("1")) {
						//绿色 dru_emptystomachs为1时 绿色
						item.put("dru_type", "2");
					} else if (temp.optString("dru_specialdrugs", "").equals("1")
							&& temp.optString("dru_emptystomachs", "").equals("1")
							) {
						//橙色 dru_specialdrugs和dru_emptystomachs都为1时 橙色
						item.put("dru_type", "3");
					} else {
						item.put("dru_type", "0");
					}

					item.put("dru_specialdrugs", temp.optString("dru_specialdrugs", "")); // 是否特殊上药
					item.put("dru_conflictdrugs", temp.optString("dru_conflictdrugs", "")); // 不润和药
					item.put("dru_emptystomachs", temp.optString("dru_emptystomachs", ""));//是否空腹吃药
					
					item.put("dru_time", "1");
					// Pre-ticks from drugs4.
					for (int k = 0; k < ids18.length; k++) {
						if (StringUtils.equals(ids18[k],
								temp.optString("dru_id", ""))) {
							item.put("select", "1");
						}
					}
					item.put("time", "18:00");
					items.add(item);
				} catch (JSONException e) {
				}
			}

			// Draws all sections at once and stops the spinner started in initViews.
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();

		} else if (StringUtils.equals(type, "doSaveDrugs")) {
			// A save reply counts as successful only when re is "succ", which closes the screen;
			// any other re, or no object, shows a failure toast and keeps it open.
			JSONObject jsonObject = getJsonObject(json);

			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "保存成功");
					this.finish();
				} else {
					Toasts.show(context, "保存失败，请稍后再试");
				}
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// Any failed request, whatever its type, shows one toast and stops the spinner; items keep
		// what they held.
		Toasts.show(context, "请求失败，请稍后再试");
		mPullRefreshListView.onRefreshComplete();
	}

}
