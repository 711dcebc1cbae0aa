/*
 * Lets the patient view and edit their personal settings. onCreate sends showMy, and onSuccess
 * fills the fields and stores each editable value in orisex and the fields declared with it. The
 * save control checks the required inputs, compares them with those stored values, and calls
 * changeMy only when something differs. On a changeMy reply of re equal to succ, the new age and
 * sex are copied into UserCenter and the screen closes. re equal to iphone reports a phone number
 * that is already in use.
 */
package com.velriria.yyhuanzhe.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.utils.Tools;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZPersonalGerenshezhiActivity extends BaseActivity implements View.OnClickListener,DataListener{
	
	/**
	 * The stored values start empty and are set only by a successful showMy reply; until then any
	 * non-empty input counts as a change.
	 */
	String orisex = "";
	String oriage = "";
	String orishenfenzhenghao = "";
	String oriemail = "";
	String oriphone = "";
	String oriaddress = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_personal_gerenshezhi);
		
		 findViewById(R.id.public_title_back).setOnClickListener(this);
		 
		 findViewById(R.id.public_save_tx).setOnClickListener(this);
		 
		 findViewById(R.id.personal_sex_layout).setOnClickListener(this);
		 
		 API.showMy(this, this,true, UserCenter.getId());
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			// Sex, age, phone and address are required and are checked in that order, so only the
			// first empty one is reported; the ID number and email may be left empty.
			String sex = ((TextView)findViewById(R.id.personal_sex_tv)).getText().toString().trim();
			if(StringUtils.isEmpty(sex)){
				Toasts.show(context, "请选择性别");
				return;
			}
			String age = ((TextView)findViewById(R.id.personal_age_tv)).getText().toString().trim();
			if(StringUtils.isEmpty(age)){
				Toasts.show(context, "年龄不能为空");
				return;
			}
			String zid = ((TextView)findViewById(R.id.personal_zid_tv)).getText().toString().trim();
			String email = ((TextView)findViewById(R.id.personal_email_tv)).getText().toString().trim();
			String phone = ((TextView)findViewById(R.id.personal_phone_tv)).getText().toString().trim();
			if(StringUtils.isEmpty(phone)){
				Toasts.show(context, "联系电话不能为空");
				return;
			}
			String address = ((TextView)findViewById(R.id.personal_address_tv)).getText().toString().trim();
			if(StringUtils.isEmpty(address)){
				Toasts.show(context, "地址不能为空");
				return;
			}
			
			// nothing to save when every field still matches what was loaded
			if(StringUtils.equals(orisex, sex) &&
					StringUtils.equals(oriage, age) &&
					StringUtils.equals(orishenfenzhenghao, zid) &&
					StringUtils.equals(oriemail, email) &&
					StringUtils.equals(oriphone, phone) &&
					StringUtils.equals(oriaddress, address)){
				Toasts.show(context, "还没有改动呢！");
				return;
			}
			
			// The trimmed values read above are sent in the order changeMy takes them: id, age,
			// sex, ID number, email, phone, address.
			API.changeMy(this, this,true, UserCenter.getId(), age, sex, zid, email, phone, address);
			break;
		case R.id.personal_sex_layout:
			new AlertDialog.Builder(this)
			.setTitle("性别")
			.setItems(new String[]{"男","女"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Index 0 and 1 match the two dialog items, and the chosen text becomes the
					// sex value read by the save check.
					if(i == 0){
						((TextView)findViewById(R.id.personal_sex_tv)).setText("男");
					}
					else if(i == 1){
						((TextView)findViewById(R.id.personal_sex_tv)).setText("女");
					}
					dialogInterface.dismiss();
				}
			})
			.setNegativeButton("取消", null)
			.show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(String str, String method) {
		if(StringUtils.equals(method, "showMy")){
			JSONObject jsonObject = getJsonObject(str);
			if(jsonObject == null){
				Toasts.show(context, "获取信息失败");
				return;
			}
			JSONObject jsObj = getJsonObject(jsonObject, "array");
			if(jsObj == null){
				Toasts.show(context, "获取信息失败");
				return;
			}
			((TextView)findViewById(R.id.personal_name_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_username", ""));
			((TextView)findViewById(R.id.personal_sex_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_sex", ""));
			// The stored value reads the same key, with the same default, as the text set on the
			// line above, so the save check compares against what was displayed.
			orisex = Tools.jsonNull2Empty(jsObj, "user_sex", "");
			
			((TextView)findViewById(R.id.personal_age_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_age", ""));
			oriage = Tools.jsonNull2Empty(jsObj, "user_age", "");
			
			((TextView)findViewById(R.id.personal_zid_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_zid", ""));
			orishenfenzhenghao = Tools.jsonNull2Empty(jsObj, "user_zid", "");
			
			((TextView)findViewById(R.id.personal_email_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_email", ""));
			oriemail = Tools.jsonNull2Empty(jsObj, "user_email", "");
			
			((TextView)findViewById(R.id.personal_phone_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_iphone", ""));
			oriphone = Tools.jsonNull2Empty(jsObj, "user_iphone", "");
			
			((TextView)findViewById(R.id.personal_address_tv)).setText(Tools.jsonNull2Empty(jsObj, "user_address", ""));
			oriaddress = Tools.jsonNull2Empty(jsObj, "user_address", "");
			
			((TextView)findViewById(R.id.personal_jifen)).setText(Tools.jsonNull2Empty(jsObj, "user_jf", ""));
		}
		else if(StringUtils.equals(method, "changeMy")){
			JSONObject jsonObject = getJsonObject(str);
				if(jsonObject == null){
					Toasts.show(context, "获取信息失败");
					return;
				}
				
				// re holds the outcome code; a missing key gives the empty default and falls
				// through to the generic failure toast.
				String re = jsonObject.optString("re", "");
				if(StringUtils.equals("succ", re)){
					Toasts.show(context, "修改成功");
					// UserCenter's age and sex are refreshed from the on-screen values before
					// finish closes the screen.
					UserCenter.setAge(((TextView)findViewById(R.id.personal_age_tv)).getText().toString().trim());
					UserCenter.setSex(((TextView)findViewById(R.id.personal_sex_tv)).getText().toString().trim());
					finish();
				}
				else if(StringUtils.equals("iphone", re)){
					Toasts.show(context, "手机号已存在");
				}
				else{
					Toasts.show(context, "修改失败！");
				}
				
		}
	}
	@Override
	public void onFail(Exception exception, String method) {
		// Any failed request, showMy or changeMy, shows the same retry toast.
		Toasts.show(context, "请求失败，请稍后再试");
	}
}
