/*
 * Lists the articles of one category, chosen by the intent extra "type", in a pull-to-refresh list
 * that is paged through API.showNews, twenty at a time. The same type string sets the screen title
 * and is sent with every request. It also picks the row layout and the title passed to WebActivity
 * when a row is tapped. Pull-down resets currentPage and sets isRefresh, so onSuccess clears items
 * before adding rows; pull-up requests currentPage, which onSuccess raises after each handled
 * reply. MyAdapter reads items and type from the activity, so type must be set before the list is
 * drawn.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class HZNewsListActivity extends BaseActivity implements OnClickListener, DataListener {

	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Rows for MyAdapter; each map holds the six new_ fields as strings, and a missing key is
	 * stored as "".
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;

	/**
	 * Page number for the next request; it is reset to 1 by pull-down and raised by each handled
	 * showNews reply.
	 */
	private int currentPage = 1;
	/**
	 * When true, the next successful reply clears items before adding rows. It starts true and is
	 * set again by each pull-down.
	 */
	private boolean isRefresh = true;
	private String type = null; // 1=患者百宝箱，其他=常见问答

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_news_list);
		// getExtras() is read without a null check, so the activity expects an extras bundle when
		// it starts. If the "type" key is missing, type is null and every later check takes the
		// non-"1" branch.
		type = getIntent().getExtras().getString("type");

		// Only the exact string "1" selects the first title; null and every other value get the
		// second one.
		if (StringUtils.equals(type, "1")) {
			((TextView) findViewById(R.id.public_title_tx)).setText("患者百宝箱");
		} else {
			((TextView) findViewById(R.id.public_title_tx)).setText("常见问答");
		}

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
	}

	private void loadData() {
		// Passes the category string unchanged as the last argument, so each page request is
		// filtered by the same value that picked the title.
		API.showNews(this, this, true, currentPage + "", "20", UserCenter.getId(), type);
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
		// Here type is the reply-tag parameter, which hides the category field; only replies
		// tagged "showNews" are handled.
		if (StringUtils.equals("showNews", type)) {
			if (isRefresh) {
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// The counter moves forward even for an empty or unreadable reply. After page 2 comes
			// back empty, the next pull-up asks for page 3.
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
							// If an element is not a JSON object, getJSONObject throws and that
							// element is skipped, while the rest of the page is still read.
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("new_id", tempJson.optString("new_id", ""));
							item.put("new_image", tempJson.optString("new_image", ""));
							item.put("new_title", tempJson.optString("new_title", ""));
							item.put("new_content", tempJson.optString("new_content", ""));
							item.put("new_pubtime", tempJson.optString("new_pubtime", ""));
							item.put("new_type", tempJson.optString("new_type", ""));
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
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// currentPage and isRefresh keep their values, so the same pull repeats the same request.
		mPullRefreshListView.onRefreshComplete();
	}

	private class MyAdapter extends BaseAdapter {
		private Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * One row per item.
		 */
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
			// type is the activity's category field, so every row on the screen uses the same
			// layout. Both branches number rows from one: position 0 shows "1.".
			View view;
			if (StringUtils.equals(type, "1")) {
				view = inflater.inflate(R.layout.activity_hz_news_huazhexuzhi_list_item, null);
				TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
				titleTv.setText((position + 1) + ".");

				final Map<String, String> item1 = items.get(position);
				// For each row drawn, writes its position, the map size beside the list size, and
				// every field value to standard output.
				System.out.println("患者须知position" + position);
				System.out.println("患者须知数值" + item1.size() + "===" + items.size());
				for (String v : item1.values()) {
					System.out.println("患者须知循环" + v);
				}
				TextView title2Tv = (TextView) FindView.byId(view, R.id.title2_tv);
				title2Tv.setText(item1.get("new_title"));

				// The listener captures this row's map. A tap opens WebActivity titled "患者须知" with
				// a fixed news-page address that has the row's new_id appended as the newid value.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, WebActivity.class);
						intent.putExtra("title", "患者须知");
						intent.putExtra("url", "http://app.example/frontend.php/News/infoNews?newid=" + item1.get("new_id"));
						startActivity(intent);

					}
				});

			} else {
				final Map<String, String> item = items.get(position);
				view = inflater.inflate(R.layout.activity_hz_news_changjianwenda_list_item, null);
				TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
				titleTv.setText((position + 1) + ".");

				TextView title2Tv = (TextView) FindView.byId(view, R.id.title2_tv);
				title2Tv.setText(item.get("new_title"));

				// Same as the other branch, but the web page title is "常见问答" to match this
				// category.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context, WebActivity.class);
						intent.putExtra("title", "常见问答");
						intent.putExtra("url", "http://app.example/frontend.php/News/infoNews?newid=" + item.get("new_id"));
						startActivity(intent);
					}
				});

			}

			return view;
		}

	}

}
