/*
 * Shows one medication record. On creation it requests the record named by the "drurecid" extra
 * through API.infoDrugs, and the DataListener callbacks fill the shared items list, mark the drugs
 * the record already selects and set the time label. MyAdapter draws each entry of items as a row
 * with its name, abbreviation and a selection icon. The save action walks items and returns the
 * selected drug ids, grouped by time slot, to the calling activity with result code 101. The items
 * list is shared by the callback, the adapter and the save handler, so save has nothing to return
 * until onSuccess has filled it.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细用药记录
 */
public class HZDrugsRecordInfoActivity extends BaseActivity implements
        View.OnClickListener, DataListener {
    /**
     * Record id read from the launching intent and passed unchanged to the request.
     */
    String drurecid;// 记录id
    /**
     * Each row is a string map; onSuccess writes the keys dru_id, dru_ab, dru_name and select,
     * with select set to "0" or "1".
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private Context context = null;
    private PullToRefreshListView mPullRefreshListView;
    private MyAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz_drugsrecord_info);
        context = this;
        // getExtras() returns null when the intent carries no extras, so the starting activity
        // must put "drurecid" into the intent.
        drurecid = getIntent().getExtras().getString("drurecid");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.public_title_back).setOnClickListener(this);
        findViewById(R.id.public_save_tx).setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Pull gestures are off; the list only uses the refreshing indicator, which
        // setRefreshing(true) below shows until a callback calls onRefreshComplete.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new MyAdapter(this);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        actualListView.setFooterDividersEnabled(true);
        // The empty footer, with footer dividers enabled, makes the list draw a divider after its
        // last row.
        actualListView.addFooterView(new ViewStub(this));
        mPullRefreshListView.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        // The activity is passed both as context and as listener, so the answer arrives in
        // onSuccess or onFail with the method name "infoDrugs".
        API.infoDrugs(this, this, true, drurecid);
    }

    /**
     * Reads the outer items list directly, so each change to that list must be followed by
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
            // Returns the position itself, not the row map; callers that need the data must index
            // items.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map<String, String> item = items.get(position);
            // A new row is inflated on every call and convertView is ignored, so scrolling
            // rebuilds each row.
            View view = inflater.inflate(R.layout.activity_hz_visits_yaopin_list_item, null);
            TextView titleTv = (TextView) FindView.byId(view, R.id.title_tv);
            ImageView titleIv = (ImageView) FindView.byId(view, R.id.xuanze_tv);
            // For dru_name Aspirin and dru_ab ASA the title reads "Aspirin(ASA)"; empty values
            // give "()".
            titleTv.setText(item.get("dru_name") + "(" + item.get("dru_ab") + ")");
            // Only the exact string "0" shows xuan2; "1", or any other value, shows xuan.
            if (StringUtils.equals(item.get("select"), "0")) {
                titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
            } else {
                titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (StringUtils.equals(item.get("select"), "0")) {
                    }
                }

            });

            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_title_back:
                this.finish();
                break;
            case R.id.public_save_tx:

                // 返回选中的数据
                String drugs1 = "";
                String drugs2 = "";
                String drugs3 = "";
                String drugs4 = "";
                // Rows whose type is "0" are skipped. Each remaining row with select "1" appends
                // its dru_id and a comma to the list for its time: 8:00, 11:00, 15:00 or 21:00.
                // Rows with any other time are dropped.
                for (int i = 0; i < items.size(); i++) {
                    Map<String, String> item = items.get(i);
                    if (StringUtils.equals(item.get("type"), "0")) {
                        continue;
                    }
                    if (StringUtils.equals(item.get("select"), "1")) {
                        if (StringUtils.equals(item.get("time"), "8:00")) {
                            drugs1 += item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "11:00")) {
                            drugs2 += item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "15:00")) {
                            drugs3 += item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "21:00")) {
                            drugs4 += item.get("dru_id") + ",";
                        }
                    }
                }
                // Removes the trailing comma: ids 3 and 7 at 8:00 build "3,7," and become "3,7"; a
                // slot with no ids stays "" and is still sent.
                if (drugs1.length() > 0) {
                    drugs1 = drugs1.substring(0, drugs1.length() - 1);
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

                Intent data = new Intent();
                data.putExtra("drugs1", drugs1);
                data.putExtra("drugs2", drugs2);
                data.putExtra("drugs3", drugs3);
                data.putExtra("drugs4", drugs4);
                // The caller receives the four comma-separated lists under drugs1 to drugs4,
                // tagged with result code 101.
                setResult(101, data);
                finish();

                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String result, String method) {
        // Responses for any other method are ignored.
        if (StringUtils.equals("infoDrugs", method)) {
            JSONObject obj = getJsonObject(result);
            // A null parse result and an empty array2 are handled alike: the indicator stops, a
            // toast is shown, and the list is redrawn with the rows it already has.
            if (obj == null) {
                mPullRefreshListView.onRefreshComplete();
                Toasts.show(context, "没有数据了");
                mAdapter.notifyDataSetChanged();
                return;
            }
            JSONArray itemArray = getJsonArray(obj, "array2");
            if (itemArray == null || itemArray.length() == 0) {
                mPullRefreshListView.onRefreshComplete();
                Toasts.show(context, "没有数据了");
                mAdapter.notifyDataSetChanged();
                return;
            }
            // Rows are appended to items without clearing it, and each starts unselected; an
            // element that is not a JSON object throws and is skipped.
            int size = itemArray.length();
            for (int i = 0; i < size; i++) {
                try {
                    JSONObject tempJson = itemArray.getJSONObject(i);
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("dru_id", tempJson.optString("dru_id", ""));
                    item.put("dru_ab", tempJson.optString("dru_ab", ""));
                    item.put("dru_name", tempJson.optString("dru_name", ""));
                    item.put("select", "0");
                    items.add(item);
                } catch (JSONException e) {
                    continue;
                }
            }
            // 已选中的药品id数组
            JSONArray itemArray1 = getJsonArray(obj, "array1");
            // Each id in array1 sets select to "1" on every row with an equal dru_id, so repeated
            // rows for one drug are all marked, and an id matching no row changes nothing.
            if (itemArray1 != null && itemArray1.length() > 0) {
                for (int i = 0; i < itemArray1.length(); i++) {
                    try {
                        String id = itemArray1.getString(i);
                        for (int m = 0; m < items.size(); m++) {
                            Map<String, String> item = items.get(m);
                            if (StringUtils.equals(item.get("dru_id"), id)) {
                                item.put("select", "1");
                            }
                        }
                    } catch (JSONException e) {
                        continue;
                    }
                }
            }
            TextView timeTv = (TextView) findViewById(R.id.time_tv);
            // The header shows drurec_time and drurec_type from the "array" object, joined by one
            // space.
            timeTv.setText(getJsonObject(obj, "array").optString("drurec_time", "") + " " + getJsonObject(obj, "array").optString("drurec_type", ""));
            // The list is redrawn before the indicator stops, so the rows already show when
            // refreshing ends.
            mAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

        }
    }

    @Override
    public void onFail(Exception ex, String method) {
        // The toast appears whatever the method, since method is not checked; stopping the
        // indicator keeps the list from staying in the refreshing state.
        Toasts.show(context, "请求失败，请稍后再试");
        mPullRefreshListView.onRefreshComplete();
    }


}
