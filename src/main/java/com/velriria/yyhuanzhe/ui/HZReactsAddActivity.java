/*
 * Collects an adverse reaction record from three inputs and submits it. Tapping the type row calls
 * API.addReact, and its reply reaches onSuccess as "addReact". That reply refills the parallel
 * items and words lists and shows a choice dialog, whose pick sets type1 to the chosen rea_id. The
 * date row opens a picker that writes time. Save runs only once both time and type1 are set, sends
 * them with the description through API.doaddReact, and a "doaddReact" reply whose "re" is "succ"
 * closes the screen.
 */
package com.velriria.yyhuanzhe.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HZReactsAddActivity extends BaseActivity implements View.OnClickListener, DataListener {

	TextView typeTv;
	TextView timeTv;
	TextView descTv;
	
	/**
	 * Holds rea_id and rea_content for each type at the same index as words, so one dialog index
	 * can read both the label and the id.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();	
	
	List<String> words = new ArrayList<String>();
	
	/**
	 * Both stay null until the user picks a value, which is the state the save checks catch with
	 * StringUtils.isEmpty.
	 */
	String time;
	String type1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_react_add);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		findViewById(R.id.reacts_type_layout).setOnClickListener(this);
		findViewById(R.id.reacts_add_time_layout).setOnClickListener(this);

		timeTv = (TextView) findViewById(R.id.reacts_add_time);
		typeTv = (TextView) findViewById(R.id.reacts_add_type);
		descTv = (TextView) findViewById(R.id.reacts_add_desc);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			{
				if(StringUtils.isEmpty(time)){
					Toasts.show(context, "请选择记录时间");
					// Breaking out of the switch here skips the request, so nothing is sent until
					// both checks pass.
					break;
				}
				if(StringUtils.isEmpty(type1)){
					Toasts.show(context, "请选择不良反应类型");
					break;
				}
				
				String desc = descTv.getText().toString();
				
				API.doaddReact(this, this, true,
							UserCenter.getId(), type1, desc, time);
			}
			break;
		case R.id.reacts_add_time_layout:
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, so month index 2 with day 5 stores the
							// month as "3" and the day as "5", with no zero padding.
							time = year + "-" + (monthOfYear+1) + "-" + dayOfMonth;
							timeTv.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.reacts_type_layout:	
			API.addReact(this, this, true, UserCenter.getId());
			
			break;
		default:
			break;
		}
	}	public void onSuccess(String json, String type) {
			
			if(StringUtils.equals("doaddReact", type)){
				
				JSONObject obj = getJsonObject(json);
				if(obj == null){
					Toasts.show(context, "添加失败");
				}else{
					if(StringUtils.equals(obj.optString("re",""), "succ")){
						Toasts.show(context, "添加成功");
						finish();
					}else{
						Toasts.show(context, "添加失败");
					}
				}
				
				
			}
			
			if(StringUtils.equals("addReact", type)){
				JSONObject obj = getJsonObject(json);
				if(obj == null){
					Toasts.show(context, "类型为空");
				}else{
					
					JSONArray itemArray = getJsonArray(obj, "array");
					// A missing or empty "array" leaves items and words as they were, and no
					// dialog appears.
					if (itemArray == null || itemArray.length() == 0) {
						Toasts.show(context, "类型为空");
					}else{										// 后台对应数组名为array, 根据实际情况更改
						
						JSONObject tempJson;
						// Both lists are cleared together, and each entry is added to both inside
						// one try, so an entry whose getJSONObject fails is left out of both and
						// their indices stay matched.
						items.clear();
						words.clear();
						Map<String, String> item;
						int size = itemArray.length();
						for (int i = 0; i < size; i++) {
							try {
								tempJson = itemArray.getJSONObject(i);
								item = new HashMap<String, String>();
								item.put("rea_id", tempJson.optString("rea_id",""));
								item.put("rea_content", tempJson.optString("rea_content",""));

								items.add(item);
								words.add(tempJson.optString("rea_content",""));

							} catch (JSONException e) { 
								
							}
						}
						new AlertDialog.Builder(this).setTitle("不良反应类型")
						.setItems(words.toArray(new String[0]), 
								new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes the shown labels, so the same index into items
								// gives the matching rea_id.
								typeTv.setText(words.get(which));
								
								type1 = items.get(which).get("rea_id");
								dialog.dismiss();
							}
								
							}).setNegativeButton("取消", null).show();
						
					}
					
					
				}
				
				
			}
			
	}
	
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");

	}
}
