/*
 * Edits one medication record, identified by `drurecid`. `infoDrugs` loads the drug list into
 * `items` and sets which of the save and video buttons are visible. Each row toggles its own
 * item's "select" flag. Save sends the selected drug ids as a comma list, plus an all-selected
 * flag, through `changeDrugs`; a "succ" reply closes the screen. The video button builds the same
 * list, stores a "true" flag in SharedPreference under `time`, and opens `CustomRecordActivity`. A
 * later load that finds that flag shows save and hides video.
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
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cicue.tools.FindView;
import com.cicue.tools.SharedPreference;
import com.cicue.tools.Toasts;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velriria.yyhuanzhe.R;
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

public class HZDrugsRecordFuyaoActivity extends BaseActivity implements View.OnClickListener, DataListener {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Each map holds "dru_id", "dru_ab", "dru_name" and "select" ("1" chosen, "0" not). The
	 * adapter and both submit paths read this same list.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private MyAdapter mAdapter;
	private Context context = null;
	/**
	 * Holds the first ten characters of the record's time-and-type text. It is the
	 * SharedPreference key and stays "" until `infoDrugs` succeeds.
	 */
	private String time ="";
	private VideoView mVideoView;
	/**
	 * Request code compared against in `onActivityResult`.
	 */
	public static final int RECORD_SYSTEM_VIDEO = 1; // 用于标记录像的
	String drurecid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_drugsrecord_fuyao);
		mVideoView = (VideoView) findViewById(R.id.videoView);
		context = this;
		// Identifies the record for `infoDrugs` and `changeDrugs`, and is handed on to the
		// recorder.
		drurecid = getIntent().getExtras().getString("drurecid");
		initViews();
		
		}
	

	private void initViews() {
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_video_tx).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Pulling is disabled. `setRefreshing` only shows a loading indicator, which `onSuccess`
		// or `onFail` ends with `onRefreshComplete`.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mAdapter = new MyAdapter(this);
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setFooterDividersEnabled(true);
		// An empty `ViewStub` as footer, with footer dividers enabled, gives the last row a
		// divider below it.
		ViewStub viewStub = new ViewStub(this);
		actualListView.addFooterView(viewStub);
		mPullRefreshListView.setRefreshing(true);
		loadData();
	}

	
	private void loadData() {
		API.infoDrugs(this, this, true, drurecid);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:// 保存
			// `all` stays "1" only if every item is selected. For example, items 4 (selected), 7
			// (not) and 9 (selected) give "4,9" and `all` "0" once the trailing comma is cut.
			String drugsed = "";
			String all = "1";
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> item = items.get(i);
				if(StringUtils.equals(item.get("select"), "1")) {
					drugsed = drugsed + item.get("dru_id") + ",";
				}
				else {
					all = "0";
				}
			}
			if(drugsed.length() > 0) {
				drugsed = drugsed.substring(0, drugsed.length()-1);
			}
			
			// An empty string here means no item is selected, or the list is empty.
			if(StringUtils.isEmpty(drugsed)) {
				Toasts.show(context, "请选择所服药品");
			}
			else {	
				API.changeDrugs(this, this, true, drurecid, drugsed, all);
			}
			break;
		case R.id.public_video_tx:// 拍摄
			String drugsed_video = "";
			String all_video = "1";
			for (int i = 0; i < items.size(); i++) {
				Map<String, String> item = items.get(i);
				if(StringUtils.equals(item.get("select"), "1")) {
					drugsed_video = drugsed_video + item.get("dru_id") + ",";
				}
				else {
					all_video = "0";
				}
			}
			if(drugsed_video.length() > 0) {
				drugsed_video = drugsed_video.substring(0, drugsed_video.length()-1);
			}
			
			if(StringUtils.isEmpty(drugsed_video)) {
				Toasts.show(context, "请选择所服药品");
			}
			else {	
				// The flag is written before recording starts. Any later `infoDrugs` whose `time`
				// key matches will show save instead of video.
				SharedPreference.put(this,time, "true");	
				Intent intent = 
						new Intent(this, CustomRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("drugsed", drugsed_video);
				bundle.putString("all", all_video);
				bundle.putString("drurecid", drurecid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		Log.i("", "onResume:----------------------------------------------------------------- " + time);
		
		super.onResume();
	}
	
	@Override
	public void onSuccess(String json, String apiType) {
		Log.i("", "onSuccess: ------1");
		if(StringUtils.equals("infoDrugs", apiType)) {
			JSONObject obj = getJsonObject(json);			
			try {
				if(obj != null) {
					// `getInt` throws `JSONException` when "drinkmode" or "isFirstDrug" is missing
					// or not an int. The catch then leaves visibility as it was and list parsing
					// still runs. Drinkmode 1 shows video, unless `isFirstDrug` is 0, which swaps
					// in save. Drinkmode 0 shows save. Other values change nothing.
					int int_drinkMode = obj.getInt("drinkmode");
					if(int_drinkMode == 1){
						findViewById(R.id.public_video_tx).setVisibility(View.VISIBLE);
						int isFirstDrug = obj.getInt("isFirstDrug");
						if(isFirstDrug == 0){		
							findViewById(R.id.public_save_tx).setVisibility(View.VISIBLE);
							findViewById(R.id.public_video_tx).setVisibility(View.GONE);
						}
					}
					else if(int_drinkMode == 0){
						findViewById(R.id.public_save_tx).setVisibility(View.VISIBLE);
						}
				}
				
			} catch (JSONException e1) {				
				e1.printStackTrace();
			}
			
			
			
			if(obj == null) {
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(context, "没有数据了");
				mAdapter.notifyDataSetChanged();
			}
			else {
				// "array2" is the full drug list. Each parsed entry starts with "select" set to
				// "1", and an entry that is not an object is skipped.
				JSONArray itemArray = getJsonArray(obj, "array2");
				
				if (itemArray == null ||itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					Toasts.show(context, "没有数据了");
					mAdapter.notifyDataSetChanged();
				}
				else {
					Map<String, String> item;
					JSONObject tempJson;
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						try {
							tempJson = itemArray.getJSONObject(i);					
							item = new HashMap<String, String>();
							item.put("dru_id", tempJson.optString("dru_id", ""));
							item.put("dru_ab", tempJson.optString("dru_ab", ""));
							item.put("dru_name", tempJson.optString("dru_name", ""));
							item.put("select", "1");
							items.add(item);
						} catch (JSONException e) {
							
							continue;
							
						}
					}
					
					// 获取已选药品信息
					JSONArray itemArray1 = getJsonArray(obj, "array1");
					// Each id in "array1" is compared with every item's "dru_id", and matching
					// items get "select" set to "1".
					if (itemArray1 != null && itemArray1.length() > 0) {
						for (int i = 0; i < itemArray1.length(); i++) {
							
							try {
								String id = itemArray1.getString(i);
								Map<String, String> tempItem;
								for (int j = 0; j < items.size(); j++) {
									tempItem = items.get(j);
									if(StringUtils.equals(tempItem.get("dru_id"), id)) {
										tempItem.put("select", "1");
									}
								}							
							} catch (JSONException e) {
								continue;
							}
							
						}
					}
					// This requires an "array" object in the response, and the joined text must be
					// at least ten characters, or `substring` throws
					// `StringIndexOutOfBoundsException`.
					time =(getJsonObject(obj, "array").optString("drurec_time", "") + " " + getJsonObject(obj, "array").optString("drurec_type", ""))
			    			.substring(0,10);
					
				((TextView)findViewById(R.id.time_tv)).setText(getJsonObject(obj, "array").optString("drurec_time", "") + " " + getJsonObject(obj, "array").optString("drurec_type", ""));
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					Log.i("", "onSuccesstime: " + time);
					// A stored "true" for this `time` overrides the drinkmode choice: save is
					// shown and video is hidden.
					if(SharedPreference.get(this, time, "false").equals("true")){
						findViewById(R.id.public_save_tx).setVisibility(View.VISIBLE);
						findViewById(R.id.public_video_tx).setVisibility(View.GONE);
						Log.i("", "onSuccesstime----: " + time);
					}				
				}
			}	
		}
		
		// A "succ" reply confirms and closes the screen. "no" shows a separate message. A null
		// object or any other value shows the save-failed toast.
		if(StringUtils.equals("changeDrugs", apiType)) {
			JSONObject obj = getJsonObject(json);
			if(obj == null) {
				Toasts.show(context, "服药记录保存失败");
			}
			else {
				if(StringUtils.equals(obj.optString("re", ""), "succ")) {
					Toasts.show(context, "服药记录保存成功");
					finish();
				}
				else {
					if(StringUtils.equals(obj.optString("re", ""), "no")) {
						Toasts.show(context, "请先服上顿药品");
				    }
					else {
						Toasts.show(context, "服药记录保存失败");
					}
				}
				
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// This also ends the loading indicator started in `initViews`.
		Toasts.show(context, "请求失败，请稍后再试");
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Reads the enclosing `items` directly, so `notifyDataSetChanged` after filling `items` is
	 * enough to redraw the list.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context = null;
		private LayoutInflater inflater = null;

		public MyAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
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

		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Map<String, String> item = items.get(position);
			// A new row is inflated on every call rather than reusing `convertView`. Each row's
			// listener therefore closes over exactly its own item map.
			View view = inflater.inflate(R.layout.activity_hz_visits_yaopin_list_item, null);
			TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
			final ImageView titleIv = (ImageView) FindView.byId(view, R.id.xuanze_tv);
			titleTv.setText(item.get("dru_name") + "(" + item.get("dru_ab") + ")");
			
			// Only "0" shows as unselected. Any other value, including a missing one, shows as
			// selected.
			if(StringUtils.equals(item.get("select"), "0")) {
				titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
			}
			else {
				titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
			}
			
		
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The toggle updates the image and the shared map directly, without
					// `notifyDataSetChanged`. Save and video read the new state from `items`.
					if(StringUtils.equals(item.get("select"), "0")) {
						titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
						item.put("select", "1");
					}
					else {
						titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
						item.put("select", "0");
					}
				}
			});
			return view;
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	super.onActivityResult(requestCode, resultCode, data);
	// Only a `RESULT_OK` result with request code 1 plays the returned video URI. Other results
	// are ignored.
	if (resultCode == RESULT_OK) { 
	switch (requestCode) { 
	case RECORD_SYSTEM_VIDEO: // 从摄像机返回后,进行播放
	mVideoView.setVideoURI(data.getData()); 
	mVideoView.start(); 
	break; 
	default:
	break;
	} 
	} 

}
}
