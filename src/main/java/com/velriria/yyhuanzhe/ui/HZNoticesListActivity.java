/*
 * Lists the user's notices in a pull-to-refresh list that is paged through API.showNotice, twenty
 * at a time, and shows a marker on unread notices. Loading follows one pattern: pull-down resets
 * currentPage and sets isRefresh, pull-up requests the current page, and onSuccess parses
 * "showNotice" replies into items for MyAdapter. Tapping an unread notice first sends
 * API.changeNotice, and only the "changeNotice" success calls HDMainActivity.instance.selectChat()
 * and closes this screen. Tapping a read notice does both at once.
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

public class HZNoticesListActivity extends BaseActivity implements OnClickListener, DataListener {

	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Rows for MyAdapter, one map per notice holding the seven not_ fields as strings, with "" in
	 * place of any missing key.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;

	/**
	 * Page number for the next showNotice request; it is reset to 1 by pull-down and raised by
	 * each handled showNotice reply.
	 */
	private int currentPage = 1;
	/**
	 * When true, the next successful showNotice reply clears items first. It starts true and is
	 * set again by each pull-down.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_notices_list);
		context = this;

		initViews();
	}

	private void initViews() {
		findViewById(R.id.public_title_back).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);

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
				// the first notice.
				Map<String, String> item = items.get(position - 1);
				// 更改未读标记
				if (StringUtils.equals("1", item.get("not_state"))) {
					// The screen stays open until the reply arrives. onSuccess then selects chat
					// and finishes, while onFail only shows a toast and leaves the list in place.
					API.changeNotice(HZNoticesListActivity.this, HZNoticesListActivity.this, true, item.get("not_id"));
				} else {
					// 已读
					HDMainActivity.instance.selectChat();
					finish();
				}
			}
		});
	}

	private void loadData() {
		// Unlike the other list requests, no category argument is sent; the page and a page size
		// of "20" go as strings.
		API.showNotice(this, this, true, currentPage + "", "20", UserCenter.getId());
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
		if (StringUtils.equals("showNotice", type)) {
			if (isRefresh) {
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// The counter moves forward even for an empty or unreadable page, so a pull-up after
			// an empty page 2 asks for page 3.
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
				} else {
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("not_id", tempJson.optString("not_id", ""));
							item.put("not_userid", tempJson.optString("not_userid", ""));
							item.put("not_title", tempJson.optString("not_title", ""));
							item.put("not_type", tempJson.optString("not_type", ""));
							// not_state and not_type decide the row's unread marker, icon and
							// title in MyAdapter.
							item.put("not_state", tempJson.optString("not_state", ""));
							item.put("not_itid", tempJson.optString("not_itid", ""));
							item.put("not_pubtime", tempJson.optString("not_pubtime", ""));
							items.add(item);
						} catch (JSONException e) {
							continue;
						}
					}
					if (size > 0) {
						mAdapter.notifyDataSetChanged();
					}
					mPullRefreshListView.onRefreshComplete();
				}
			}
		} else if (StringUtils.equals("changeNotice", type)) {
			HDMainActivity.instance.selectChat();
			finish();
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// This handles failures of both showNotice and changeNotice. It shows the toast and stops
		// the indicator, without touching currentPage or isRefresh.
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
			final Map<String, String> item = items.get(position);
			View view = null;
			view = inflater.inflate(R.layout.activity_hz_notices_list_item, null);
			ImageView typeIv = (ImageView) FindView.byId(view, R.id.type_img);
			// A not_type of "1" picks the first icon and the fixed title "咨询回复". Any other value
			// picks the second icon and a title that wraps not_title: "X" becomes "问答提醒(X)".
			if (StringUtils.equals(item.get("not_type"), "1")) {
				typeIv.setImageResource(R.drawable.xiaoxi1);
			} else {
				typeIv.setImageResource(R.drawable.xiaoxi2);
			}

			TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
			if (StringUtils.equals(item.get("not_type"), "1")) {
				titleTv.setText("咨询回复");
			} else {
				titleTv.setText("问答提醒(" + item.get("not_title") + ")");
			}
			ImageView readIv = (ImageView) FindView.byId(view, R.id.read_img);
			// The unread marker shows only for not_state "1", the same value that makes a tap send
			// changeNotice.
			if (StringUtils.equals(item.get("not_state"), "1")) {
				readIv.setVisibility(View.VISIBLE);
			} else {
				readIv.setVisibility(View.GONE);
			}
			TextView timeTv = (TextView) FindView.byId(view, R.id.time_tv);
			// substring(5, 10) keeps characters 5 to 9, so a value shaped like yyyy-MM-dd HH:mm:ss
			// is shown as MM-dd. The value must be at least ten characters long.
			timeTv.setText(item.get("not_pubtime").substring(5, 10));
			return view;
		}

	}

}
