/*
 * Shows the current user's visits as a pull-to-refresh list, fetched 20 at a time through
 * API.showVisit, with this activity acting as the DataListener that receives the result. Pulling
 * down or resuming resets to page 1 and sets isRefresh, so the next successful response clears the
 * list before appending. Pulling up requests whatever page the counter now points at. onSuccess
 * parses the response's "array" into string maps in items, which MyAdapter renders. Each row's
 * button opens HZVisitsInfoActivity with the visit id, and the title's save button opens
 * HZVisitsAddActivity.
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

public class HZVisitsListActivity extends BaseActivity implements View.OnClickListener,DataListener{
	/**
	 * Rows shared with MyAdapter; each map holds only vis_id, vis_comname and vis_time, each
	 * defaulting to an empty string.
	 */
	private List<Map<String, String>> items = new ArrayList<>();
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	private Context context = null;
	//分页页数
	private int currentPage  = 1;
	//是上啦刷新还是下拉刷新
	private boolean isRefresh = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_visits_list);
		context = this;
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground, including after HZVisitsAddActivity closes, reloads from
		// page 1 so newly added visits appear.
		mPullRefreshListView.setRefreshing(true);
		isRefresh = true;
		currentPage = 1;
		loadData();
	}
	
	private void initViews(){
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.list_view);
		// BOTH enables the pull-down gesture (reset and reload) and the pull-up gesture (fetch
		// more).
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
				// Leaves currentPage and isRefresh untouched, so it asks for the page after the
				// last one received; e.g. after page 1 succeeded, currentPage is already 2.
				loadData();
			}
		});
		mAdapter = new MyAdapter(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		mPullRefreshListView.setRefreshing(true);
	}
	
	private void loadData(){
		// Page number and page size are sent as strings; the reply arrives later in onSuccess,
		// which acts only when type is "showVisit", or in onFail.
		API.showVisit(this,this, true, currentPage+"", "20", UserCenter.getId());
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
			// Returns the position itself rather than the row map; row data is read from items
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call, so convertView is never reused.
			View view = inflater.inflate(R.layout.activity_hz_visits_list_item, null);
			// Final so the click listener below captures this row's map and opens the visit it
			// shows.
			final Map<String,String> item = items.get(position);
			TextView title1 = (TextView) FindView.byId(view, R.id.row1);
			title1.setText("就诊医院："+item.get("vis_comname"));
			TextView title2=(TextView) FindView.byId(view, R.id.row2);
			title2.setText("就诊时间："+item.get("vis_time"));
			FindView.byId(view, R.id.row2_button).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, HZVisitsInfoActivity.class);
					intent.putExtra("visitid", item.get("vis_id"));
					startActivity(intent);
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.public_title_back:finish();break;
			case R.id.public_save_tx:
				Intent intent = new Intent();
				intent.setClass(context, HZVisitsAddActivity.class);
				// Request code 100 is not checked in onActivityResult; the list is reloaded in
				// onResume instead.
				startActivityForResult(intent, 100);
				break;
		}
	}

	@Override
	public void onSuccess(String data, String type) {
		if (StringUtils.equals("showVisit", type)) {
			// Clearing waits for the first response after a reset, so the old list stays visible
			// until new data arrives.
			if(isRefresh){
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// Incremented on every showVisit success, including empty or unparsable replies,
			// before the body is checked.
			currentPage++;
			JSONObject obj = getJsonObject(data);
			if(obj==null){
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有更多数据了");
				return;
			}
			JSONArray itemArray = getJsonArray(obj, "array");
			// A missing or empty array ends the gesture and tells the user there is no more data;
			// the list stays as it is, already emptied if this was a refresh.
			if (itemArray == null || itemArray.length() == 0) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有更多数据了");
			}else{
				int size = itemArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject tempJson = itemArray.getJSONObject(i);
						Map<String, String> item = new HashMap<>();
						item.put("vis_id", tempJson.optString("vis_id",""));
						item.put("vis_comname", tempJson.optString("vis_comname",""));
						item.put("vis_time", tempJson.optString("vis_time",""));
						items.add(item);
					} catch (JSONException e) {
					}
				}
				if(size>0){
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}		
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// Handles every request type; currentPage and isRefresh are unchanged, so the next gesture
		// asks for the same page again.
		Toasts.show(context, "请求失败，请稍后再试");
		mPullRefreshListView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only shows the refreshing indicator; the data request itself is made by onResume, which
		// runs after this callback.
		mPullRefreshListView.setRefreshing(true);
	}
	
}
