/*
 * Shows one visit's medication schedule as a checklist and, when opened in edit mode, lets the
 * user change it and send it back. Loading takes two requests: loadData calls API.updateDrugs for
 * the visit, the updateDrugs reply fills drugs1Time and drugs1 through drugs4 and then calls
 * API.showDrugs, and the showDrugs reply builds items as six time sections that each repeat the
 * full drug list, ticking rows whose ids appear in those arrays. MyAdapter draws items, greys out
 * rows by their special and empty-stomach flags, checks conflict lists on each tap and flips the
 * row's select value in place. The save button walks items, groups the selected drug ids by time
 * and posts them with API.doupdateDrugs; a succ reply closes the screen.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for the title bar and as the DataListener for every API call it
 * makes, so onSuccess and onFail tell replies apart only by the type string.
 */
public class HZVisitsYaopinUpdateListActivity extends BaseActivity implements View.OnClickListener, DataListener {
    private final static String TAG = "HZVisitsYaopinUpdateListActivity";
    /**
     * Flat row model shared by onSuccess, the save handler and MyAdapter. Header rows have type
     * "0" and only time and dru_conflictdrugs. Drug rows have type "1" plus dru_id, dru_name,
     * select ("0" or "1"), the three flag values and dru_time. Every row, header or drug, carries
     * a time key, which the early-slot clearing code in the click handler depends on.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private MyAdapter mAdapter;
    private PullToRefreshListView mPullRefreshListView;

    private Context context = null;
    /**
     * Visit id taken from the launching intent and sent with both the load request and the save
     * request.
     */
    String visid;
    /**
     * Hour of the one early slot ("05", "06" or "07") that holds saved picks. It stays empty when
     * the updateDrugs reply has none, and in that case the showDrugs branch never reads drugs1.
     */
    String drugs1Time = "";
    /**
     * Saved drug ids for the early slot named by drugs1Time. This stays null unless array1 held an
     * hour followed by at least one more value.
     */
    String[] drugs1;
    /**
     * Saved drug ids for the 08:00, 12:00 and 18:00 sections respectively, always assigned by the
     * updateDrugs branch before showDrugs is requested.
     */
    String[] drugs2;
    String[] drugs3;
    String[] drugs4;
    /**
     * Equals "change" when the screen may edit the schedule; any other value leaves it read-only.
     */
    String change = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz_visits_yaopin_list);
        context = this;
        // Both extras are read from the intent; the screen has no other source for the visit id or
        // the mode.
        visid = getIntent().getExtras().getString("visid");
        change = getIntent().getExtras().getString("change");
        // The save button is only made visible in edit mode. Its click handler is still registered
        // in initViews.
        if (StringUtils.equals("change", change)) {
            findViewById(R.id.public_save_tx).setVisibility(View.VISIBLE);
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.public_title_back).setOnClickListener(this);
        findViewById(R.id.public_save_tx).setOnClickListener(this);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        // Pull-to-refresh is turned off, so the indicator started by setRefreshing(true) is only a
        // loading spinner. It stays until a reply or failure calls onRefreshComplete.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter = new MyAdapter(HZVisitsYaopinUpdateListActivity.this);
        ListView actualListView = mPullRefreshListView.getRefreshableView();
        actualListView.setAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        // Starts the first of the two loading requests; the list stays empty until the later
        // showDrugs reply arrives.
        API.updateDrugs(this, HZVisitsYaopinUpdateListActivity.this, true, visid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_title_back:
                finish();
                break;
            case R.id.public_save_tx:

                // These locals shadow the fields of the same names, so saving never changes the
                // arrays loaded from the server.
                String drugs1 = "", drugs2 = "", drugs3 = "", drugs4 = "";
                String tmp5 = "", tmp6 = "", tmp7 = "";
                for (int i = 0; i < items.size(); i++) {
                    Map<String, String> item = items.get(i);
                    // Header rows are skipped because they have no select or dru_id value.
                    if (!StringUtils.equals(item.get("type"), "0") && StringUtils.equals(item.get("select"), "1")) {
                        if (StringUtils.equals(item.get("time"), "05:00")) {
                            tmp5 = tmp5 + item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "06:00")) {
                            tmp6 = tmp6 + item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "07:00")) {
                            tmp7 = tmp7 + item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "08:00")) {
                            drugs2 = drugs2 + item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "12:00")) {
                            drugs3 = drugs3 + item.get("dru_id") + ",";
                        } else if (StringUtils.equals(item.get("time"), "18:00")) {
                            drugs4 = drugs4 + item.get("dru_id") + ",";
                        }
                    }
                }
                String dru_time = "";
                // Only one early slot reaches the server, through drugs1 and dru_time. When
                // several are non-empty, the later test wins (07 over 06 over 05). The adapter
                // clears the other early slots on each tap, so normally only one is filled.
                // Example: ids 3 and 7 ticked at 06:00 and 9 at 12:00 give dru_time "06", drugs1
                // "3,7", drugs2 "", drugs3 "9" and drugs4 "".
                if (tmp5.length() > 0) {
                    drugs1 = tmp5.substring(0, tmp5.length() - 1);
                    dru_time = "05";
                    Log.e(TAG, "tmp5" + tmp5);
                }
                Log.e(TAG, dru_time + "..." + drugs1);
                if (tmp6.length() > 0) {
                    Log.e(TAG, "tmp6" + tmp6);
                    drugs1 = tmp6.substring(0, tmp6.length() - 1);
                    dru_time = "06";
                }
                if (tmp7.length() > 0) {
                    drugs1 = tmp7.substring(0, tmp7.length() - 1);
                    dru_time = "07";
                }
                // Each id was appended with a trailing comma, so the last character is dropped. An
                // empty list stays "".
                if (drugs2.length() > 0) {
                    drugs2 = drugs2.substring(0, drugs2.length() - 1);
                }
                if (drugs3.length() > 0) {
                    drugs3 = drugs3.substring(0, drugs3.length() - 1);
                }
                if (drugs4.length() > 0) {
                    drugs4 = drugs4.substring(0, drugs4.length() - 1);
                }
                Log.e(TAG, dru_time + "..." + drugs1);
                // dru_time is "" when no early slot has a pick. Each drug list is a comma-joined
                // id string without a trailing comma.
                API.doupdateDrugs(this, HZVisitsYaopinUpdateListActivity.this, true, visid, dru_time, drugs1, drugs2,
                        drugs3, drugs4);
                break;

            default:
                break;
        }
    }

    @Override
    public void onSuccess(String json, String type) {
        Log.e("", json);
        // Builds the visible list from the full drug catalogue. The saved picks in drugs1Time and
        // drugs1 through drugs4 must already be set by the updateDrugs branch.
        if (StringUtils.equals("showDrugs", type)) {
            Log.i("main", "onSuccess-------json: " + json);
            JSONObject obj = getJsonObject(json);
            // A missing object or an empty array ends the spinner, shows the no-data message and
            // leaves items as it was.
            if (obj == null) {
                mPullRefreshListView.onRefreshComplete();
                Toasts.show(context, "没有数据了");
                mAdapter.notifyDataSetChanged();
            } else {
                JSONArray itemArray = getJsonArray(obj, "array");
                if (itemArray == null || itemArray.length() == 0) {
                    mPullRefreshListView.onRefreshComplete();
                    Toasts.show(context, "没有数据了");
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Rows are appended, never replaced: one header and then one row per drug, for
                    // 05:00, 06:00, 07:00, 08:00, 12:00 and 18:00 in that order. With 4 drugs this
                    // yields 6 × (1 + 4) = 30 rows.
                    Map<String, String> title5 = new HashMap<String, String>();
                    title5.put("type", "0");
                    title5.put("time", "05:00");
                    title5.put("dru_conflictdrugs", "0");
                    items.add(title5);
                    JSONObject tempJson;
                    int size = itemArray.length();
                    for (int i = 0; i < size; i++) {
                        try {
                            // A JSONException only drops that drug from this section. The header
                            // and the other drugs are still added.
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            // dru_type is derived from the two flags, with the special flag tested
                            // first. The adapter reads the raw flags, not this value.
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");
                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            // Marks the 05:00, 06:00 and 07:00 sections as early ("0"). The
                            // adapter uses this to decide which restrictions apply.
                            item.put("dru_time", "0");
                            // The hour check must come before any use of drugs1, because drugs1 is
                            // only assigned when drugs1Time is. Only the section whose hour
                            // matches gets its saved picks ticked.
                            if (drugs1Time.equals("05")) {
                                for (int m = 0; m < drugs1.length; m++) {
                                    if (StringUtils.equals(drugs1[m], tempJson.optString("dru_id", ""))) {
                                        item.put("select", "1");
                                    }
                                }
                            }
                            item.put("time", "05:00");
                            items.add(item);

                        } catch (JSONException e) {
                        }
                    }
                    Map<String, String> title6 = new HashMap<String, String>();
                    title6.put("type", "0");
                    title6.put("time", "06:00");
                    title6.put("dru_conflictdrugs", "0");
                    items.add(title6);

                    for (int i = 0; i < size; i++) {
                        try {
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");
                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            item.put("dru_time", "0");
                            if (drugs1Time.equals("06")) {
                                for (int m = 0; m < drugs1.length; m++) {
                                    if (StringUtils.equals(drugs1[m], tempJson.optString("dru_id", ""))) {
                                        item.put("select", "1");
                                    }
                                }
                            }
                            item.put("time", "06:00");
                            items.add(item);
                        } catch (JSONException e) {
                        }
                    }
                    Map<String, String> title7 = new HashMap<String, String>();
                    title7.put("type", "0");
                    title7.put("dru_conflictdrugs", "0");
                    title7.put("time", "07:00");
                    items.add(title7);
                    for (int i = 0; i < size; i++) {
                        try {
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");
                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            item.put("dru_time", "0");
                            if (drugs1Time.equals("07")) {
                                for (int m = 0; m < drugs1.length; m++) {
                                    if (StringUtils.equals(drugs1[m], tempJson.optString("dru_id", ""))) {
                                        item.put("select", "1");
                                    }
                                }
                            }
                            item.put("time", "07:00");
                            items.add(item);
                        } catch (JSONException e) {
                        }
                    }
                    Map<String, String> title8 = new HashMap<String, String>();
                    title8.put("type", "0");
                    title8.put("time", "08:00");
                    title8.put("dru_conflictdrugs", "0");
                    items.add(title8);
                    for (int i = 0; i < size; i++) {
                        try {
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");
                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            // Marks the 08:00, 12:00 and 18:00 sections as later ("1"). In these
                            // sections the adapter disables empty-stomach drugs.
                            item.put("dru_time", "1");
                            // drugs2 is read without a null check. This works because the
                            // updateDrugs branch always splits it before calling showDrugs.
                            for (int m = 0; m < drugs2.length; m++) {
                                if (StringUtils.equals(drugs2[m], tempJson.optString("dru_id", ""))) {
                                    item.put("select", "1");
                                }
                            }
                            item.put("time", "08:00");
                            items.add(item);

                        } catch (JSONException e) {
                        }
                    }
                    Map<String, String> title12 = new HashMap<String, String>();
                    title12.put("type", "0");
                    title12.put("time", "12:00");
                    title12.put("dru_conflictdrugs", "0");
                    items.add(title12);
                    for (int i = 0; i < size; i++) {
                        try {
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");
                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            item.put("dru_time", "1");
                            for (int m = 0; m < drugs3.length; m++) {
                                if (StringUtils.equals(drugs3[m], tempJson.optString("dru_id", ""))) {
                                    item.put("select", "1");
                                }
                            }
                            item.put("time", "12:00");
                            items.add(item);

                        } catch (JSONException e) {
                        }
                    }
                    Map<String, String> title18 = new HashMap<String, String>();
                    title18.put("type", "0");
                    title18.put("time", "18:00");
                    title18.put("dru_conflictdrugs", "0");
                    items.add(title18);
                    for (int i = 0; i < size; i++) {
                        try {
                            tempJson = itemArray.getJSONObject(i);
                            Map<String, String> item = new HashMap<String, String>();
                            item.put("type", "1");
                            item.put("dru_id", tempJson.optString("dru_id", ""));
                            item.put("dru_name", tempJson.optString("dru_name", ""));
                            item.put("select", "0");
                            if (tempJson.optString("dru_specialdrugs", "").equals("1")) {
                                item.put("dru_type", "1");
                            } else if (tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "2");
                            } else if (tempJson.optString("dru_specialdrugs", "").equals("1") && tempJson.optString("dru_emptystomachs", "").equals("1")) {
                                item.put("dru_type", "3");

                            } else {
                                item.put("dru_type", "0");
                            }
                            item.put("dru_specialdrugs", tempJson.optString("dru_specialdrugs", ""));
                            item.put("dru_conflictdrugs", tempJson.optString("dru_conflictdrugs", ""));
                            item.put("dru_emptystomachs", tempJson.optString("dru_emptystomachs", ""));
                            item.put("dru_time", "1");
                            for (int m = 0; m < drugs4.length; m++) {
                                if (StringUtils.equals(drugs4[m], tempJson.optString("dru_id", ""))) {
                                    item.put("select", "1");
                                }
                            }
                            item.put("time", "18:00");
                            items.add(item);
                        } catch (JSONException e) {
                        }
                    }

                    // The adapter is refreshed once after all six sections are built, then the
                    // loading spinner is stopped.
                    mAdapter.notifyDataSetChanged();
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        } else if (StringUtils.equals(type, "doupdateDrugs")) {
            JSONObject jsonObject = getJsonObject(json);
            if (jsonObject == null) {
                Toasts.show(context, "获取信息失败");
            } else {
                // Only the literal "succ" counts as saved. A missing re value, or any other value,
                // shows the failure message and keeps the screen open.
                String re = jsonObject.optString("re", "");
                if (StringUtils.equals("succ", re)) {
                    Toasts.show(context, "修改成功");
                    // Closing right after success means the list is never reloaded on this screen.
                    finish();
                } else {
                    Toasts.show(context, "修改失败，请稍后再试");
                }
            }
        } else if (StringUtils.equals(type, "updateDrugs")) {
            JSONObject jsonObject = getJsonObject(json);

            if (jsonObject == null) {
                Toasts.show(context, "获取信息失败");
            } else {
                // array1 is read as an hour followed by the ids for that early slot. Its non-blank
                // strings are joined with commas, and the trailing comma is removed.
                JSONArray array1A = getJsonArray(jsonObject, "array1");
                String dr1 = "";
                for (int i = 0; i < array1A.length(); i++) {
                    String item = getJsonString(array1A, i);
                    if (StringUtils.isNotBlank(item)) {
                        dr1 = dr1 + item + ",";
                    }
                }
                // removeEnd strips only the final comma that the loop added.
                if (dr1.contains(",")) {
                    dr1 = StringUtils.removeEnd(dr1, ",");
                }
                if (dr1.contains(",")) {
                    // A single element (an hour without ids) has no comma and selects no early
                    // drug.
                    drugs1Time = dr1.substring(0, dr1.indexOf(","));
                    // Splits off the hour, then strips brackets and quotes from the rest before
                    // splitting. Example: the elements "06" and ["3","7"] join to 06,["3","7"],
                    // giving drugs1Time "06" and drugs1 {"3", "7"}.
                    String arr = dr1.substring(dr1.indexOf(",") + 1).replace("[", "").replace("]", "").replaceAll("\"", "");
                    drugs1 = arr.split(",");
                }
                JSONArray array2A = getJsonArray(jsonObject, "array2");
                String dr2 = "";
                for (int i = 0; i < array2A.length(); i++) {
                    String item = getJsonString(array2A, i);
                    if (StringUtils.isNotBlank(item)) {
                        dr2 = dr2 + item + ",";
                    }
                }
                if (dr2.contains(",")) {
                    dr2 = StringUtils.removeEnd(dr2, ",");
                }
                // Splitting an empty string yields one empty element, so drugs2 is never null and
                // the later loops can read its length.
                drugs2 = dr2.split(",");
                JSONArray array3A = getJsonArray(jsonObject, "array3");
                String dr3 = "";
                for (int i = 0; i < array3A.length(); i++) {
                    String item = getJsonString(array3A, i);
                    if (StringUtils.isNotBlank(item)) {
                        dr3 = dr3 + item + ",";
                    }
                }
                if (dr3.contains(",")) {
                    dr3 = StringUtils.removeEnd(dr3, ",");
                }
                drugs3 = dr3.split(",");
                JSONArray array4A = getJsonArray(jsonObject, "array4");
                String dr4 = "";
                for (int i = 0; i < array4A.length(); i++) {
                    String item = getJsonString(array4A, i);
                    if (StringUtils.isNotBlank(item)) {
                        dr4 = dr4 + item + ",";
                    }
                }
                if (dr4.contains(",")) {
                    dr4 = StringUtils.removeEnd(dr4, ",");
                }
                drugs4 = dr4.split(",");

                // Requested only after drugs2 to drugs4 are assigned, because the showDrugs branch
                // reads them without null checks.
                API.showDrugs(HZVisitsYaopinUpdateListActivity.this, this, true);
            }

        }
    }

    @Override
    public void onFail(Exception e, String type) {
        // Runs the same way for every request type. It ends any spinner but keeps items unchanged.
        Toasts.show(context, "请求失败，请稍后再试");
        mPullRefreshListView.onRefreshComplete();
    }

    /**
     * Works directly on the outer items list and the change field. Selection state lives only in
     * the row maps, and each view is rebuilt from them.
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
            // Returns the position rather than the row map, so a caller of getItem gets an
            // Integer.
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
            // A new view is inflated every time and convertView is ignored. Any disabled state or
            // background set in a click handler therefore lasts only until the next redraw, when
            // it is recomputed from the map.
            convertView = inflater.inflate(R.layout.activity_hz_visits_yaopin_list_item, null);

            TextView titleTv = FindView.byId(convertView, R.id.title_tv);
            ImageView titleIv = FindView.byId(convertView, R.id.xuanze_tv);
            // Header rows show the time, hide the tick image and use a grey background.
            if (StringUtils.equals(item.get("type"), "0")) {
                titleTv.setText(item.get("time"));
                titleIv.setVisibility(View.GONE);
                convertView.setBackgroundColor(getResources().getColor(R.color.grey));
            } else {
                titleTv.setText(item.get("dru_name"));
                // All three color checks run in order, so the last match wins: red for special,
                // green for empty-stomach, and orange when both flags are "1".
                if (item.get("dru_specialdrugs").equals("1")) {
                    titleTv.setTextColor(ContextCompat.getColorStateList(this.context, R.color.red));
                }
                if (item.get("dru_emptystomachs").equals("1")) {
                    titleTv.setTextColor(ContextCompat.getColorStateList(this.context, R.color.green));
                }
                if (item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1")) {
                    titleTv.setTextColor(ContextCompat.getColorStateList(this.context, R.color.orange));
                }
                // xuan2 is drawn for unselected rows and xuan for selected ones. The tap handler
                // swaps the same two drawables.
                if (StringUtils.equals(item.get("select"), "0")) {
                    titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
                } else {
                    titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
                }
                // Restrictions apply only to rows not yet selected, so a saved special drug can
                // still be tapped to clear it.
                if (StringUtils.equals(item.get("select"), "0")) {
                    // Reads a stored boolean under the key HZVisitsInfoActivity, defaulting to
                    // false. When it is false, special drugs are disabled in every section; when
                    // true, only in the later sections.
                    if ((boolean) SPUtils.get(this.context, "HZVisitsInfoActivity", false) == false) {
                        if (item.get("dru_specialdrugs").equals("1") || item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1")) {
                            convertView.setFocusable(false);
                            convertView.setEnabled(false);
                            convertView.setBackgroundResource(R.color.gray_little_color);
                            Log.i("", "getView:HZVisitsInfoActivity ----");
                        }
                    } else {
                        // A dru_time of "1" limits this case to the 08:00, 12:00 and 18:00
                        // sections.
                        if (item.get("dru_time").equals("1") && (item.get("dru_specialdrugs").equals("1") || item.get("dru_specialdrugs").equals("1") && item.get("dru_emptystomachs").equals("1"))) {
                            convertView.setFocusable(false);
                            convertView.setEnabled(false);
                            convertView.setBackgroundResource(R.color.gray_little_color);
                        }
                    }
                }
                // Runs whatever the selection state, so an empty-stomach drug in a later section
                // is disabled even when it was loaded as selected.
                if (item.get("dru_time").equals("1") && item.get("dru_emptystomachs").equals("1")) {
                    convertView.setFocusable(false);
                    convertView.setEnabled(false);
                    convertView.setBackgroundResource(R.color.gray_little_color);
                }


                // The anonymous listener needs a final reference to the row view it disables or
                // re-enables.
                final View finalConvertView = convertView;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Compares the tapped row against every row in all six sections, so a
                        // conflict in a different time section also counts.
                        for (int i = 0; i < items.size(); i++) {
                            if (StringUtils.equals(item.get("select"), "0")) {
                                //判断冲突
                                if (item.get("dru_conflictdrugs") == null || items.get(i).get("dru_id") == null) {
                                    continue;
                                }
                                // Header rows pass the earlier null check on dru_conflictdrugs but
                                // are skipped by the null dru_id. A conflict is found when the
                                // tapped drug's comma list names a row that is already selected.
                                // Example: a list of "4,9" with drug 9 ticked at 18:00 blocks
                                // ticking this drug at 05:00.
                                if (Arrays.asList(item.get("dru_conflictdrugs").split(",")).contains(items.get(i).get("dru_id")) && items.get(i).get("select").equals("1")) {
                                    Toasts.show(MyAdapter.this.context, item.get("dru_name") + "跟" + items.get(i).get("dru_name") + "冲突");

                                    finalConvertView.setFocusable(false);
                                    finalConvertView.setEnabled(false);
                                    v.setBackgroundResource(R.color.gray_little_color);
                                    // Returning here skips the early-slot clearing and the toggle,
                                    // so the tapped row stays unselected and the conflict message
                                    // is its only effect.
                                    return;
                                }
                            } else {
                                // On deselect the check runs the other way round: it looks for
                                // selected rows whose own conflict lists name the tapped drug. The
                                // toggle still goes ahead after the message.
                                if (items.get(i).get("dru_conflictdrugs") != null && Arrays.asList(items.get(i).get("dru_conflictdrugs").split(",")).contains(item.get("dru_id")) && items.get(i).get("select").equals("1")) {
                                    Toasts.show(MyAdapter.this.context, "冲突药物，请从新选择");

                                    finalConvertView.setFocusable(true);
                                    finalConvertView.setEnabled(true);
                                    finalConvertView.setBackgroundResource(R.color.white);
                                }
                            }
                        }
                        // The loop matches whenever any row is special, which includes the tapped
                        // row itself. A special drug's view is disabled when it is ticked and
                        // enabled when it is cleared. Both are view-only changes that the redraw
                        // below rebuilds.
                        if (StringUtils.equals(item.get("select"), "0")) {
                            if (item.get("dru_specialdrugs").equals("1")) {       //如果是特殊药物，则用逻辑处理方式
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).get("dru_specialdrugs") != null) {
                                        if (items.get(i).get("dru_specialdrugs").equals("1")) {
                                            finalConvertView.setFocusable(false);
                                            finalConvertView.setEnabled(false);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (item.get("dru_specialdrugs").equals("1")) {       //如果是特殊药物，则用逻辑处理方式
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).get("dru_specialdrugs") != null) {
                                        if (items.get(i).get("dru_specialdrugs").equals("1")) {
                                            finalConvertView.setFocusable(true);
                                            finalConvertView.setEnabled(true);
                                        }
                                    }
                                }
                            }
                        }
                        // Keeps at most one early slot in use by clearing selections in the other
                        // two. This matters because save sends them through the single drugs1
                        // parameter. In change mode the list is redrawn after the toggle below.
                        if (item.get("time").toString().equals("05:00")) {
                            for (Map<String, String> tempMap : items) {
                                if (tempMap.get("time").toString().equals("06:00") || tempMap.get("time").toString().equals("07:00")) {
                                    tempMap.put("select", "0");
                                }
                            }
                        }
                        if (item.get("time").toString().equals("06:00")) {
                            for (Map<String, String> tempMap : items) {
                                if (tempMap.get("time").toString().equals("05:00") || tempMap.get("time").toString().equals("07:00")) {
                                    tempMap.put("select", "0");
                                }
                            }
                        }
                        if (item.get("time").toString().equals("07:00")) {
                            for (Map<String, String> tempMap : items) {
                                if (tempMap.get("time").toString().equals("05:00") || tempMap.get("time").toString().equals("06:00")) {
                                    tempMap.put("select", "0");
                                }
                            }
                        }

                        if (StringUtils.equals(change, "change")) {//判断是不是可以改变的，如果是可变表示改变，需要重新判断药物，不可编辑表示查看
                            // The tick image is swapped at once and the map is updated, so the
                            // save handler and the next getView both see the new state.
                            if (StringUtils.equals(item.get("select"), "0")) {
                                titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
                                item.put("select", "1");
                            } else {
                                titleIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
                                item.put("select", "0");
                            }
                            // Redraws every row, which reapplies the rules in getView after the
                            // early-slot clearing and this toggle.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
            return convertView;
        }
    }
}
