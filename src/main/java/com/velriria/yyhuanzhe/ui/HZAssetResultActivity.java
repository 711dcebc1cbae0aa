/*
 * Shows the outcome of an assessment. On creation it reads `uasid` and `type` from the intent and
 * calls `API.endAssess`. `onSuccess` then fills in the content and the score, colours the score by
 * band and chooses which action buttons appear. The bands and the follow-up action depend on
 * whether `type` is "1". The label that `onSuccess` gives the ok button later decides, in
 * `onClick`, whether that button only closes the screen or also opens `HZAssetTestActivity` with
 * type "2".
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZAssetResultActivity extends BaseActivity implements View.OnClickListener, DataListener {
	
	TextView resultScoreTv;
	TextView resultContentTv;
	TextView resultOkTv;
	TextView resultContackTv;
	TextView resultYihouzaishuoTv;
	LinearLayout resultLayout;
	private String uasid;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_assets_result);
		
		// `getExtras()` must be non-null. A missing `type` reads as null, and
		// `StringUtils.equals(null, "1")` is false, so `onSuccess` then uses the non-"1"
		// thresholds.
		uasid = getIntent().getExtras().getString("uasid");
		type = getIntent().getExtras().getString("type");
		
		resultScoreTv = (TextView)findViewById(R.id.assets_result_tv);
		resultContentTv = (TextView)findViewById(R.id.assets_content_tv);
		resultOkTv = (TextView)findViewById(R.id.assets_ok_tv);
		resultContackTv = (TextView)findViewById(R.id.assets_contact_tv);
		resultYihouzaishuoTv = (TextView)findViewById(R.id.assets_yihouzaishuo_tv);
		resultLayout = (LinearLayout)findViewById(R.id.assets_result_layout);
		
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.assets_ok_tv).setOnClickListener(this);
		findViewById(R.id.assets_contact_tv).setOnClickListener(this);
		findViewById(R.id.assets_yihouzaishuo_tv).setOnClickListener(this);
		
		// The response comes back through `onSuccess` or `onFail` of this same object, because it
		// is passed as the listener.
		API.endAssess(this, this, true, uasid, type);
		
		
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
		case R.id.assets_ok_tv:
			// The button's label carries the state set in `onSuccess`. The low-score label means
			// only close. The "next test" label, set for type "1" at 53 or more, also starts the
			// test screen with type "2". For example, type "1" with score 60 starts the second
			// test.
			if(!StringUtils.equals(resultOkTv.getText().toString(), "我知道了")) {
				Intent intent = new Intent();
				intent.setClass(context, HZAssetTestActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			// Finishing in both branches keeps this result screen off the back stack.
			finish();
			break;
		case R.id.assets_contact_tv:
			Intent intent = new Intent();
			intent.setClass(context, HZPersonalWodeyishengActivity.class);
			startActivity(intent);
			break;
		case R.id.assets_yihouzaishuo_tv:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onSuccess(String json, String apiType) {
		JSONObject jsonObject = getJsonObject(json);
		if(jsonObject != null) {
			String content = jsonObject.optString("content", "");
			// The score defaults to "0". It must be an integer string, since `Integer.parseInt`
			// rejects anything else with `NumberFormatException`.
			String score = jsonObject.optString("score", "0");
			resultContentTv.setText(content);
			resultScoreTv.setText(score);
			int scoreInt = Integer.parseInt(score);
			// Type "1" bands: below 53 green, 53–62 blue, 63–72 yellow, 73 and up red. For
			// example, 63 is not below 63 but is below 73, so it is yellow.
			if(StringUtils.equals(type, "1")) {
				if(scoreInt < 53) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_green);
				}
				else if(scoreInt < 63) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_blue);
				}
				else if(scoreInt < 73) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_yellow);
				}
				else {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_red);
				}
				if(scoreInt < 53) {
					resultOkTv.setText("我知道了");
					resultLayout.setVisibility(View.GONE);
				}
				else {
					resultOkTv.setText("进入下一个测试");
					resultLayout.setVisibility(View.GONE);
				}
			}			
			else {
				// Other types use bands at 50/60/70: 49 green, 55 blue, 65 yellow, 70 red.
				if(scoreInt < 50) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_green);
				}
				else if(scoreInt < 60) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_blue);
				}
				else if(scoreInt < 70) {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_yellow);
				}
				else {
					resultScoreTv.setBackgroundResource(R.drawable.bg_rectangle_round_red);
				}
				if(scoreInt < 50) {
					resultOkTv.setText("我知道了");
					resultLayout.setVisibility(View.GONE);
				}
				else {
					// From 50 up, the ok button is hidden and `resultLayout` is shown instead, so
					// the user leaves through the contact or later buttons.
					resultOkTv.setVisibility(View.GONE);
					resultLayout.setVisibility(View.VISIBLE);
					
				}
			}
			
		}
	}
	
	@Override
	public void onFail(Exception e, String type) {
		// On failure the views keep their layout defaults. No retry is made.
		Toasts.show(context, "请求失败，请稍后再试");
	}

}
