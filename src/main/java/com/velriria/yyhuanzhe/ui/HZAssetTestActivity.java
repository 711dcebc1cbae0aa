/*
 * Runs a questionnaire one question per page. `loadObj` requests the current page with the user id
 * and `type`, and the `showAssess1` response fills the title, the four answers and their scores.
 * Tapping an answer row records `selectID`. "Next" submits it with `addAssess`, and only a "succ"
 * reply advances `page` and loads the next question. When a page comes back without questions, the
 * test is over: the screen opens `HZAssetResultActivity` with the same `type` and the `uasid`
 * captured on page 1.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HZAssetTestActivity extends BaseActivity implements View.OnClickListener, DataListener {
	
	private ImageView obj1Iv,obj2Iv,obj3Iv,obj4Iv;
	private TextView titleTv,obj1Tv,obj2Tv,obj3Tv,obj4Tv;
	
	/**
	 * One-based question number. It is sent to the server, shown as the title prefix, and only
	 * incremented after `addAssess` succeeds.
	 */
	private int page = 1;
	private String id = null;
	/**
	 * Indexed by answer number 1–4, with index 0 unused, so `selectID` "3" reads `scores[3]`.
	 */
	private String[] scores = new String[5];
	
	/**
	 * Holds "1" to "4", or null when nothing is chosen. It is reset to null for every new
	 * question, so each question needs a fresh tap.
	 */
	private String selectID;
	/**
	 * Taken from the page-1 response and reused for every submission and for the result screen.
	 */
	private String uasid;
	
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_assets_test);		
		// Forwarded both to `showAssess1` and to the result screen. The result screen itself
		// launches this activity with "2".
		type = getIntent().getExtras().getString("type");		
		titleTv = (TextView)findViewById(R.id.assert_title_tv);
		obj1Iv = (ImageView)findViewById(R.id.assert_obj1_img);
		obj1Tv = (TextView)findViewById(R.id.assert_obj1_tv);
		obj2Iv = (ImageView)findViewById(R.id.assert_obj2_iv);
		obj2Tv = (TextView)findViewById(R.id.assert_obj2_tv);
		obj3Iv = (ImageView)findViewById(R.id.assert_obj3_iv);
		obj3Tv = (TextView)findViewById(R.id.assert_obj3_tv);
		obj4Iv = (ImageView)findViewById(R.id.assert_obj4_iv);
		obj4Tv = (TextView)findViewById(R.id.assert_obj4_tv);
		
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.assert_next).setOnClickListener(this);
		findViewById(R.id.assert_obj1_layout).setOnClickListener(this);
		findViewById(R.id.assert_obj2_layout).setOnClickListener(this);
		findViewById(R.id.assert_obj3_layout).setOnClickListener(this);
		findViewById(R.id.assert_obj4_layout).setOnClickListener(this);
		
		loadObj();
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void loadObj() {
		API.showAssess1(this, this, true, ""+page, UserCenter.getId(), type);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.assert_obj1_layout:
			// Each answer case shows `xuan` on the tapped row and `xuan2` on the other three, so
			// only one row looks chosen.
			obj1Iv.setImageResource(R.drawable.xuan);
			obj2Iv.setImageResource(R.drawable.xuan2);
			obj3Iv.setImageResource(R.drawable.xuan2);
			obj4Iv.setImageResource(R.drawable.xuan2);
			selectID = "1";
			break;
		case R.id.assert_obj2_layout:
			obj1Iv.setImageResource(R.drawable.xuan2);
			obj2Iv.setImageResource(R.drawable.xuan);
			obj3Iv.setImageResource(R.drawable.xuan2);
			obj4Iv.setImageResource(R.drawable.xuan2);
			selectID = "2";
			break;
		case R.id.assert_obj3_layout:
			obj1Iv.setImageResource(R.drawable.xuan2);
			obj2Iv.setImageResource(R.drawable.xuan2);
			obj3Iv.setImageResource(R.drawable.xuan);
			obj4Iv.setImageResource(R.drawable.xuan2);
			selectID = "3";
			break;
		case R.id.assert_obj4_layout:
			obj1Iv.setImageResource(R.drawable.xuan2);
			obj2Iv.setImageResource(R.drawable.xuan2);
			obj3Iv.setImageResource(R.drawable.xuan2);
			obj4Iv.setImageResource(R.drawable.xuan);
			selectID = "4";
			break;
		case R.id.assert_next:// 下一问
			// `StringUtils.isEmpty` is true for null, so pressing next before any tap only shows
			// the toast.
			if(StringUtils.isEmpty(selectID)) {
				Toasts.show(context, "请选择答案");
			} else {
				// `sco` stays "" only for a `selectID` outside 1–4, which the row cases never set.
				String sco = "";
				if(StringUtils.equals(selectID, "1")) {
					sco = scores[1];
				}
				else if(StringUtils.equals(selectID, "2")) {
					sco = scores[2];
				}
				else if(StringUtils.equals(selectID, "3")) {
					sco = scores[3];
				}
				else if(StringUtils.equals(selectID, "4")) {
					sco = scores[4];
				}
				
				// The page is not advanced here. That waits for the `addAssess` reply in
				// `onSuccess`, so a failed submit leaves the same question on screen.
				API.addAssess(this, this, true, uasid, id, selectID, sco);
			}
			
			break;
		default:
			break;
		}		
	}	
	

	@Override
	public void onSuccess(String json, String apiType) {
		// Both requests report to this one method and are told apart by `apiType`.
		if(StringUtils.equals("showAssess1", apiType)) {
			JSONObject obj = getJsonObject(json);
			if(obj == null) {
				Toasts.show(context, "信息获取失败");
			}
			else {
				JSONArray itArray = getJsonArray(obj, "array");
				// Only element 0 is used, one question per page. A missing or empty array means no
				// questions remain.
				if (itArray != null && itArray.length() >= 1) {
					JSONObject itObj = getJsonObject(itArray, 0);
					// `uasid` is read only on page 1. Later pages keep the first value.
					if(page == 1) {
						uasid = obj.optString("uasid");
					}
					// The title becomes, for example, "3. " followed by the question text on page
					// 3.
					titleTv.setText(page + ". " + itObj.optString("ass_content"));
					obj1Tv.setText(itObj.optString("ass_answer1"));
					obj2Tv.setText(itObj.optString("ass_answer2"));
					obj3Tv.setText(itObj.optString("ass_answer3"));
					obj4Tv.setText(itObj.optString("ass_answer4"));
					id = itObj.optString("ass_id");
					scores[1] = itObj.optString("ass_score1");
					scores[2] = itObj.optString("ass_score2");
					scores[3] = itObj.optString("ass_score3");
					scores[4] = itObj.optString("ass_score4");					
					// Clearing the images and `selectID` keeps the previous answer from carrying
					// over to the new question.
					obj1Iv.setImageResource(R.drawable.xuan2);
					obj2Iv.setImageResource(R.drawable.xuan2);
					obj3Iv.setImageResource(R.drawable.xuan2);
					obj4Iv.setImageResource(R.drawable.xuan2);
					selectID = null;
				}
				else {
					// 测试完成，进入结果界面
					Intent intent = new Intent();
					// Passes `type` and `uasid` on and finishes, so back from the result screen
					// does not return to a completed test.
					intent.setClass(context, HZAssetResultActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("uasid", uasid);
					startActivity(intent);
					finish();
				}
			}
		}
		if(StringUtils.equals("addAssess", apiType)) {
			JSONObject jsonObject = getJsonObject(json);
			if(jsonObject != null) {
				String re = jsonObject.optString("re", "");
				// Only "succ" moves to the next page. Any other value shows a toast, and a null
				// object does nothing.
				if(StringUtils.equals(re, "succ")) {
					page++;
					loadObj();
				}
				else {
					Toasts.show(context, "选项提交失败");
				}
			}
			
			
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// This runs for either request. `page` is unchanged, so pressing next again resubmits the
		// same answer.
		Toasts.show(context, "请求失败，请稍后再试");
	}

}
