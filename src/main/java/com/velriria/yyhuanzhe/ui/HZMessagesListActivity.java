/*
 * Shows a paged, pull-to-refresh list of the current user's notifications, loaded twenty at a time
 * through API.showMessage with a trailing argument of "1". Paging uses currentPage and isRefresh:
 * pull-down restarts at page 1 and the next successful reply clears the list, while pull-up
 * appends. Each row shows an icon chosen by mes_type, the content, and the time part of
 * mes_pubtime. Tapping a type "1" row opens HZDrugsRecordFuyaoActivity for that record, and any
 * other type shows a reminder dialog. The header button opens HZMessagesLogListActivity.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
 * 通知列表
 */
public class HZMessagesListActivity extends BaseActivity implements View.OnClickListener, DataListener {
	private MyAdapter mAdapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Row data shared by MyAdapter and the item click listener; each map holds six mes_ fields,
	 * empty strings when absent.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private Context context = null;
	/**
	 * Page to request next; one past the last page whose reply arrived.
	 */
	private int currentPage = 1;

	/**
	 * When true, the next showMessage reply replaces the list; onSuccess clears the flag after
	 * use.
	 */
	private boolean isRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_messages_list);
		context = this;
		initViews();
	}

	private void initViews() {

		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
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
		// The first page is requested only here, at creation, so returning from an opened screen
		// leaves the list as it was.
		loadData();
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				// the list has a header row, so positions start at 1
				final Map<String, String> item = items.get(position - 1);
				// Type "1" rows open the drug record screen, passing mes_oneid as the drurecid
				// extra.
				if (StringUtils.equals("1", item.get("mes_type"))) {
					Intent intent = new Intent();
					intent.setClass(context, HZDrugsRecordFuyaoActivity.class);
					intent.putExtra("drurecid",item.get("mes_oneid"));
					startActivity(intent);			
				}
				else{

					// Every other type, including an empty mes_type, gets this dialog; both
					// buttons only dismiss it and nothing is sent.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage("您好，您该查痰了！");
					builder.setTitle("查痰提醒");
					builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
	}

	private void loadData() {
		// Page size 20; the final "1" is passed unchanged for every page.
		API.showMessage(this, this, true, "" + currentPage, "20", UserCenter.getId(),"1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			Intent intent = new Intent();
			intent.setClass(context, HZMessagesLogListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		// Replies of any other type are ignored.
		if (StringUtils.equals("showMessage", type)) {
			if (isRefresh) {
				items.clear();
				mAdapter.notifyDataSetChanged();
				isRefresh = false;
			}
			// Advanced before the array is checked, so an empty page still moves the counter. For
			// example, page 1 returning 20 rows leaves currentPage at 2 for the next pull-up.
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
					// A malformed element is skipped and the remaining ones are still added.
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
					}
				}
				// size is at least 1 here, because the empty case returned above.
				if (size > 0) {
					mAdapter.notifyDataSetChanged();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
		// currentPage and isRefresh are unchanged, so the next pull repeats the same request.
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
			// Uses the same mes_type test as the click listener, so a row's icon matches what
			// tapping it does.
			final Map<String, String> item = items.get(position);
			View view = inflater.inflate(R.layout.activity_hz_notices_list_item, null);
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
			// The read marker is hidden on every row.
			readIv.setVisibility(View.GONE);
			TextView timeTv = (TextView) FindView.byId(view, R.id.time_tv);
			// show only the time part of the publish timestamp
			String pubtime = item.get("mes_pubtime");
			// Values of 11 characters or fewer are shown whole; longer ones lose their first 11
			// characters, so a 16-character value keeps its last 5.
			timeTv.setText(pubtime.length() > 11 ? pubtime.substring(11) : pubtime);
			return view;
		}
	}

}
