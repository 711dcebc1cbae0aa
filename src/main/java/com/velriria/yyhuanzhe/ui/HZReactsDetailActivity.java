/*
 * Shows one adverse reaction record, fetched by the id passed in the launching intent. onCreate
 * sends API.infoReact and fills time with today's date as a default. The "infoReact" reply then
 * overwrites the three text views from the record. The save handler requires type1 and a non-empty
 * description before it calls API.doaddReact with the stored time.
 */
package com.velriria.yyhuanzhe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZReactsDetailActivity extends BaseActivity implements View.OnClickListener, DataListener {

	TextView typeTv;
	TextView timeTv;
	TextView descTv;
	
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();	
	
	List<String> words = new ArrayList<String>();
	
	String time;
	String type1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_react_detail);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);

		timeTv = (TextView) findViewById(R.id.reacts_add_time);
		typeTv = (TextView) findViewById(R.id.reacts_add_type);
		descTv = (TextView) findViewById(R.id.reacts_add_desc);
		
		// The list screen puts the tapped record's rearec_id under this key.
		String id = getIntent().getExtras().getString("id"); 
		
		API.infoReact(context, this, true, id);
		
		// time keeps the dashed form that is sent to the server, while the label shows the same
		// day in the Chinese year/month/day form. Both come from one Date, so they cannot differ
		// across midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");      
		Date curDate = new Date(System.currentTimeMillis());
		time 	= formatter.format(curDate);
		
		formatter = new SimpleDateFormat("yyyy年MM月dd日");
		timeTv.setText(formatter.format(curDate));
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
				// The type is checked before the description, so with both empty only the type
				// prompt shows.
				if(StringUtils.isEmpty(type1)){
					Toasts.show(context, "请选择不良反应类型");
					break;
				}
				
				String desc = descTv.getText().toString();
				if(StringUtils.isEmpty(desc)){
					Toasts.show(context, "请输入描述");
					break;
				}
				
				API.doaddReact(this, this, true,
							UserCenter.getId(), type1, desc, time);
			}
			break;
		case R.id.reacts_type_layout:	
			API.addReact(this, this, true, UserCenter.getId());
			
			break;
		default:
			break;
		}
	}	public void onSuccess(String json, String type) {
			
			// The reply's "array" key holds a single object here, not a list.
			if(StringUtils.equals("infoReact", type)){
				JSONObject obj = getJsonObject(json);
				if(obj == null){
					Toasts.show(context, "信息获取失败");
				}else{
					
					JSONObject itObj = getJsonObject(obj, "array");

					if (itObj == null) {
						Toasts.show(context, "信息获取失败");
					}else{
						// These calls replace the default date label with the server's rearec_time
						// text, and leave the time field at today's date.
						descTv.setText(itObj.optString("rearec_content",""));
						timeTv.setText(itObj.optString("rearec_time",""));
						typeTv.setText(itObj.optString("rearec_type",""));
					}
				}
			}
	
	}
	
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");

	}
}
