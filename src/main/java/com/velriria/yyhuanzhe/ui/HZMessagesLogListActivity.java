/*
 * Shows the signed-in user's message log in a pull-to-refresh list that is paged through
 * API.showMessage, twenty entries at a time. initViews sets pull-down to reload from page 1 and
 * pull-up to fetch the next page, then asks for the first page itself. onSuccess parses each reply
 * into string maps in items and notifies MyAdapter, which draws one row per map. currentPage and
 * isRefresh are shared by the refresh listeners and onSuccess: a pull-down sets isRefresh, so the
 * next successful reply clears the old rows before adding new ones.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cicue.tools.FindView;
import com.cicue.tools.Toasts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class HZMessagesLogListActivity extends BaseActivity implements OnClickListener, DataListener {

	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Rows for MyAdapter, in the order they arrive; each map holds the six mes_ fields as strings,
	 * and a missing key is stored as "" rather than null.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;

	/**
	 * Page number for the next request. Each handled showMessage reply raises it by one, so after
	 * the first reply a pull-up asks for page 2.
	 */
	private int currentPage = 1;
	/**
	 * Set at start and by each pull-down, and cleared by the next successful reply once it has
	 * dropped the old rows. A failed request leaves it set, so the clear waits for a later
	 * success.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_messages_logs_list);
		context = this;

		initViews();
	}

	private void initViews() {
		findViewById(R.id.public_title_back).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);

		// BOTH turns on pull-down (reload from page 1) and pull-up (load the next page).
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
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
		// The served PullToRefresh does not call the refresh listener here, so the first page is
		// requested directly.
		mPullRefreshListView.setRefreshing(true);
		loadData();

		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one more than the index in items, so position 1 selects
				// the first row.
				Map<String, String> item = items.get(position - 1);
			}
		});
	}

	private void loadData() {
		// Sends the page as a string with a page size of "20" and the current user id; the boolean
		// and the trailing "0" are passed as they stand. The reply arrives through onSuccess or
		// onFail on this activity.
		API.showMessage(this, this, true, currentPage + "", "20", UserCenter.getId(), "0");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		// A reply with any other type is ignored, and the list and the refresh indicator stay as
		// they are.
		if (StringUtils.equals("showMessage", type)) {
			if (isRefresh) {
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// The counter moves forward even when the page turns out empty or unreadable. For
			// example, if page 3 is empty, currentPage becomes 4 and the next pull-up asks for
			// page 4.
			currentPage++;
			JSONObject obj = getJsonObject(json);
			// A null from getJsonObject is handled like an empty page: the indicator stops and the
			// no-more-data toast is shown.
			if (obj == null) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有更多数据了");
			} else {
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					Toasts.show(context, "没有更多数据了");
				} else {
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("mes_id", tempJson.optString("mes_id", ""));
							item.put("mes_userid", tempJson.optString("mes_userid", ""));
							item.put("mes_content", tempJson.optString("mes_content", ""));
							item.put("mes_type", tempJson.optString("mes_type", ""));
							item.put("mes_oneid", tempJson.optString("mes_oneid", ""));
							item.put("mes_pubtime", tempJson.optString("mes_pubtime", ""));
							items.add(item);
						} catch (JSONException e) {
							// An element that is not a JSON object is skipped, and the rest of the
							// page is still added.
							continue;
						}
					}
					if (size > 0) {
						mAdapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
				}
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// Neither currentPage nor isRefresh changes, so repeating the same pull asks for the same
		// page again.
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
			// Each call inflates a new row. The icon depends on mes_type: "1" gives one drawable
			// and any other value, including "", gives the other. The text is mes_content in both
			// cases.
			final Map<String, String> item = items.get(position);
			View view = null;
			view = inflater.inflate(R.layout.activity_hz_notices_message_list_item, null);
			TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
			ImageView typeIv = (ImageView) FindView.byId(view, R.id.type_img);
			if (StringUtils.equals(item.get("mes_type"), "1")) {
				typeIv.setImageResource(R.drawable.fuyao);
				titleTv.setText(item.get("mes_content"));
			} else {
				typeIv.setImageResource(R.drawable.chatan);
				titleTv.setText(item.get("mes_content"));
			}
			ImageView readIv = (ImageView) FindView.byId(view, R.id.read_img);
			// This list never shows the read marker.
			readIv.setVisibility(View.GONE);
			TextView timeTv = (TextView) FindView.byId(view, R.id.time_tv);
			// For a value shaped like yyyy-MM-dd HH:mm:ss this keeps only HH:mm:ss; a shorter value
			// is shown as it is.
			String pubtime = item.get("mes_pubtime");
			timeTv.setText(pubtime.length() > 11 ? pubtime.substring(11) : pubtime);
			return view;
		}

	}

}
