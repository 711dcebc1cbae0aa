/*
 * Shows a paged, pull-to-refresh list of the current user's relatives, fetched twenty at a time
 * through API.showKnit using UserCenter's id. Pull-down and onResume reset currentPage to 1 and
 * set isRefresh, so the next successful reply clears items before appending, while pull-up just
 * requests currentPage. onSuccess turns each element of the reply's "array" into a map in the
 * items list, which MyAdapter reads directly. The header button opens HZKnitsAddActivity, and each
 * row's button opens HZKnitsInfoActivity with that relative's kni_id.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者--亲友列表
 */
public class HZKnitsListActivity extends BaseActivity implements View.OnClickListener, DataListener {
	private MyAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Rows shared with MyAdapter; each map holds the five kni_ fields as strings, empty when the
	 * reply lacks a field.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;
	/**
	 * Page to request next; onSuccess increments it on every showKnit reply, so it stays one past
	 * the last page received.
	 */
	private int currentPage = 1;

	/**
	 * When true, the next showKnit reply replaces the list instead of extending it; onSuccess
	 * clears the flag after use.
	 */
	private boolean isRefresh = true;

	private String type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_knits_list);
		context = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this covers the first load as well as
		// returning from the add or info screen.
		mPullRefreshListView.setRefreshing(true);
		isRefresh = true;
		currentPage = 1;
		loadData();
	}

	private void initViews() {

		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// BOTH enables pull-down, which restarts at page 1, and pull-up, which appends the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isRefresh = true;
				currentPage = 1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mAdapter = new MyAdapter(this);

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(true);

	}

	private void loadData() {
		// Page size is fixed at 20; the reply comes back to this activity's onSuccess or onFail.
		API.showKnit(this, this, true, "" + currentPage, "20", UserCenter.getId());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			Intent intent = new Intent();
			intent.setClass(context, HZKnitsAddActivity.class);
			// onActivityResult does not check request code 100 and only shows the refresh
			// indicator; the reload itself comes from onResume.
			this.startActivityForResult(intent, 100);
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		// Replies of any other type are ignored.
		if (StringUtils.equals("showKnit", type)) {
			if (isRefresh) {
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// Advanced before the array is checked, so the counter moves on even after an empty
			// page. For example, page 1 returning 20 rows leaves currentPage at 2 for the next
			// pull-up.
			currentPage++;
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有更多数据了");
			} else {
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					Toasts.show(context, "没有更多数据了");
					return;
				}
				int size = itemArray.length();
				for (int i = 0; i < size; i++) {
					// A malformed element is skipped and the loop continues with the rest.
					try {
						JSONObject tempJson = itemArray.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						item.put("kni_id", tempJson.optString("kni_id", ""));
						item.put("kni_username", tempJson.optString("kni_username", ""));
						item.put("kni_age", tempJson.optString("kni_age", ""));
						item.put("kni_sex", tempJson.optString("kni_sex", ""));
						item.put("kni_close", tempJson.optString("kni_close", ""));
						items.add(item);

					} catch (JSONException e) {
					}
				}
				if (size > 0) {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPullRefreshListView.setRefreshing(true);
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// currentPage and isRefresh are left as they were, so the next pull requests the same page
		// again.
		mPullRefreshListView.onRefreshComplete();
	}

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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_hz_knits_list_item, null);
			// Final so that the button listener below can read this row's kni_id when it is
			// clicked.
			final Map<String, String> item = items.get(position);
			 TextView titleTv = (TextView) FindView.byId(view, R.id.row1);
             titleTv.setText("姓名："+item.get("kni_username"));

             TextView title2Tv = (TextView) FindView.byId(view, R.id.row2);
             title2Tv.setText("性别："+item.get("kni_sex")+"    "+"年龄："+item.get("kni_age"));

             TextView title3Tv = (TextView) FindView.byId(view, R.id.row3);
             title3Tv.setText("关系："+item.get("kni_close"));
             FindView.byId(view, R.id.row3_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(MyAdapter.this.context, HZKnitsInfoActivity.class);
					// HZKnitsInfoActivity receives the id under the extra key kniid.
					intent.putExtra("kniid",item.get("kni_id"));
					HZKnitsListActivity.this.startActivity(intent);
				}
			});
			return view;
		}
	}

}
