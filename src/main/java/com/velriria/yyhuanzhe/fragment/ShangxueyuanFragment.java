/*
 * Runs a message thread screen: it loads the user's entries with API.showQa2, shows them in a
 * pull-to-refresh list, and posts new text with API.addQa2. Both requests report back through
 * onSuccess or onFail, which branch on the request type string. The items list is shared by the
 * response handler and the inner adapter, and the qaid from each loaded response is sent with the
 * next post. A successful post clears the input and reloads the whole list.
 */
package com.velriria.yyhuanzhe.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShangxueyuanFragment extends Fragment implements DataListener, View.OnClickListener {
	/**
	 * Input box; its text is trimmed and posted on submit and cleared after a successful post.
	 */
	TextView contentTv;
	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Backing data for MyAdapter; each map holds qa_content, qa_root, qa_username and qa_pubtime,
	 * with empty text for missing keys.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	/**
	 * Starts as "0" and is replaced by each showQa2 response, falling back to "0"; a post made
	 * before any load sends "0".
	 */
	String qaid = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hd_shangxueyuan, null, false);

		view.findViewById(R.id.liaotian_submit).setOnClickListener(this);
		contentTv = (TextView) view.findViewById(R.id.liaotian_content_tv);
		
		mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		// Pulling either way calls the same loadData, which refetches the full list rather than a
		// next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});
		mAdapter = new MyAdapter(getActivity());
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		loadData();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void loadData() {
		// Always requests the current user's full list; results arrive in onSuccess with type
		// showQa2.
		API.showQa2(getActivity(), this, true, UserCenter.getId());
	}


	@Override
	public void onSuccess(String json, String type) {
		if (StringUtils.equals("showQa2", type)) {
			// Clears before parsing, so an unparseable or empty response leaves an empty list.
			items.clear();
			mAdapter.notifyDataSetChanged();
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				// onRefreshComplete is called on every showQa2 branch so the pull spinner stops.
				mPullRefreshListView.onRefreshComplete();
				Toasts.show(getActivity(), "没有更多数据了");
			} else {
				qaid = obj.optString("qaid", "0");
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					mPullRefreshListView.onRefreshComplete();
					Toasts.show(getActivity(), "没有更多数据了");
				} else {
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						// An element that is not an object is skipped; the rest still load.
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("qa_content", tempJson.optString("qa_content", ""));
							item.put("qa_root", tempJson.optString("qa_root", ""));
							item.put("qa_username", tempJson.optString("qa_username", ""));
							item.put("qa_pubtime", tempJson.optString("qa_pubtime", ""));
							items.add(item);
						} catch (JSONException e) {
						}
					}
					mAdapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					// Selects past the last item so the list scrolls to its end.
					mPullRefreshListView.getRefreshableView().setSelection(items.size());
				}
			}
		} else if (StringUtils.equals("addQa2", type)) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(getActivity(), "提示失败");
			} else {
				String re = jsonObject.optString("re", "");
				// Only re equal to succ counts as success; the reload then refetches the list.
				if (StringUtils.equals("succ", re)) {
					contentTv.setText("");
					loadData();
				} else {
					Toasts.show(getActivity(), "提问失败，请稍后再试");
				}
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// Both request types share this path, so a failed post also shows the request-failed
		// toast.
		Toasts.show(getActivity(), "请求失败，请稍后再试");
		mPullRefreshListView.onRefreshComplete();
	}
	

	/**
	 * Same null-on-any-exception helpers as BaseActivity's, duplicated because this is a Fragment,
	 * not a BaseActivity subclass.
	 */
	protected JSONObject getJsonObject(String jsonStr) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonStr);
		} catch (Exception e) {
		}
		return object;
	}

	protected JSONObject getJsonObject(JSONObject jsonObj, String key) {
		JSONObject object = null;
		try {
			object = jsonObj.getJSONObject(key);
		} catch (Exception e) {
		}
		return object;
	}

	protected JSONObject getJsonObject(JSONArray jsonArray, int i) {
		JSONObject object = null;
		try {
			object = jsonArray.getJSONObject(i);
		} catch (Exception e) {
		}
		return object;
	}

	protected JSONArray getJsonArray(String jsonStr) {
		JSONArray array = null;
		try {
			array = new JSONArray(jsonStr);
		} catch (Exception e) {
		}
		return array;
	}

	protected JSONArray getJsonArray(JSONObject obj, String key) {
		JSONArray array = null;
		try {
			array = obj.getJSONArray(key);
		} catch (Exception e) {
		}
		return array;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liaotian_submit:
			String content = contentTv.getText().toString().trim();
			// Whitespace-only text is rejected here since it is trimmed first.
			if (StringUtils.isEmpty(content)) {
				Toasts.show(getActivity(), "请输入内容");
				return;
			}
			// Sends the current qaid with the post; the reply comes back as addQa2.
			API.addQa2(getActivity(), this, true, UserCenter.getId(), qaid, content);
			break;
		}
	}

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
			// Returns the position, not the row's map; rows read items directly in getView.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.activity_hd_shangxueyuan_list_item, null);
			TextView contentTv = (TextView) FindView.byId(view, R.id.liaotian_content);
			ImageView iv1 = (ImageView) FindView.byId(view, R.id.liaotian_iv1);
			ImageView iv2 = (ImageView) FindView.byId(view, R.id.liaotian_iv2);
			Map<String, String> item = items.get(position);
			contentTv.setText(item.get("qa_content"));
			TextView infoTv = (TextView) FindView.byId(view, R.id.liaotian_info_content);
			// A qa_root of 1 right-aligns the row with the name before the time; any other value,
			// missing included, left-aligns with the time first.
			if(StringUtils.equals(item.get("qa_root"), "1"))
			{
				infoTv.setGravity(Gravity.RIGHT);
				contentTv.setGravity(Gravity.RIGHT);
				// Keeps the first 16 characters, so a 19-character timestamp loses its last 3. A
				// shorter qa_pubtime, the empty default included, is shown whole.
				infoTv.setText(item.get("qa_username") + " " + StringUtils.substring(item.get("qa_pubtime"), 0, 16));
			}else
			{
				infoTv.setGravity(Gravity.LEFT);
				contentTv.setGravity(Gravity.LEFT);
				infoTv.setText(StringUtils.substring(item.get("qa_pubtime"), 0, 16) + " " + item.get("qa_username"));
			}

			// Same test picks the icon: iv1 for qa_root 1, iv2 otherwise; exactly one is visible.
			if(StringUtils.equals(item.get("qa_root"), "1"))
			{
				iv1.setVisibility(View.VISIBLE);
				iv2.setVisibility(View.GONE);
			}else
			{
				iv1.setVisibility(View.GONE);
				iv2.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}

}
