/*
 * Lists the user's adverse reaction records in pages of 20, with pull-down reload and pull-up
 * paging, and opens the add or detail screen. The pull handlers, onResume and onSuccess share
 * currentPage and isRefresh. A reload sets page 1 and isRefresh, and the next "showReact" reply
 * clears items before appending. Every showReact reply advances currentPage, so the following
 * pull-up asks for the next page. Each row shows its position number and the record's rearec_type,
 * and a tap passes that row's rearec_id to the detail screen.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class HZReactsListActivity extends BaseActivity implements View.OnClickListener, DataListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_reacts_list);
		context = this;
		initViews();
	}

	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;
	
	/**
	 * One-based page number. After the first reply it is 2, so a pull-up then requests page "2"
	 * with size "20".
	 */
	private int currentPage = 1;
	/**
	 * True means the next showReact reply replaces the list instead of appending to it.
	 */
	private boolean isRefresh = true;
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新业务
				isRefresh = true;
				currentPage = 1;
				
				loadData();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新业务
				loadData();
			}
		});
		mAdapter = new MyAdapter(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		
		mPullRefreshListView.setRefreshing(true);
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Subtracting one maps the ListView position, which counts a leading header row,
				// to the index in items.
				Map<String, String> item = items.get(position-1);
				
				Intent intent = new Intent();
				intent.setClass(context, HZReactsDetailActivity.class);
				intent.putExtra("id", item.get("rearec_id"));
				
				startActivity(intent);
			}
		});
	}
	
	private void loadData() {
		
		// Sends currentPage with a fixed page size of 20. The paging state only moves forward when
		// the reply reaches onSuccess.
		API.showReact(this, this, true, "" + currentPage, "20", UserCenter.getId());
	}
	
	protected void onResume() {
		super.onResume();

		// Reloads from page 1 each time the screen returns to the front, so a record saved on the
		// add screen shows up once that screen finishes.
		mPullRefreshListView.setRefreshing(true);
		
		isRefresh = true;
		currentPage = 1;
		loadData();
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			Intent intent = new Intent();
			intent.setClass(context, HZReactsAddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		
		if(StringUtils.equals("showReact", type)){
			if (isRefresh) {										// 刷新
				// Clearing when the reply arrives, rather than at the pull, keeps the old rows on
				// screen while the request is in flight. isRefresh then drops to false so that
				// later pages append.
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			
			// The page advances before the reply is parsed, so a null or empty reply still moves
			// it forward.
			currentPage += 1;
			
			JSONObject obj = getJsonObject(json);
			if(obj == null){
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有更多数据了");
			}else{
				
				JSONArray itemArray = getJsonArray(obj, "array");

				if (itemArray == null || itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					Toasts.show(context, "没有更多数据了");
					
				} else {										// 后台对应数组名为array, 根据实际情况更改
					JSONObject tempJson;
					Map<String, String> item;
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						try {
							tempJson = itemArray.getJSONObject(i);
							item = new HashMap<String, String>();
							item.put("rearec_id", tempJson.optString("rearec_id", ""));
							
							item.put("title", tempJson.optString("rearec_type",""));
							items.add(item);
						} catch (JSONException e) {
							
						}
					}
					if (size > 0) {
						mAdapter.notifyDataSetChanged();
					}		
					
					// Each path through the showReact branch ends the pull indicator, including
					// the null and empty cases above.
					mPullRefreshListView.onRefreshComplete();
				}
				
				
			}
			
			
		}else if(StringUtils.equals("getLicenseType", type)){

			// These branches expect the whole reply to be an array, not an object with an "array"
			// key. An entry missing a required key throws inside the try and is skipped.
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
		}else if(StringUtils.equals("getcoachfieldsbypro", type)){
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

	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// Stops the pull indicator, so a failed request does not leave the list in its refreshing
		// state.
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
			Map<String, String> item = items.get(position);
			// Each call inflates a new row. The number label is position+1, so the first row reads
			// "1.".
			View view = inflater.inflate(R.layout.activity_hz_reacts_list_item, null);
			
			TextView titleTv = FindView.byId(view, R.id.title_tv);
			titleTv.setText(position+1 + ".");
			
			TextView title2Tv = FindView.byId(view, R.id.title2_tv);
			title2Tv.setText(item.get("title"));
			
			return view;
		}
		
	}
}
