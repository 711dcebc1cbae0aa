/*
 * Changes the account password. The save control reads the old password, the new password and its
 * confirmation, and stops locally on an empty entry or a mismatch. Only then does it call
 * API.changePassword. onSuccess turns the reply's re code into a toast and closes the screen on
 * succ.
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZPersonalUpdatePasswordActivity extends BaseActivity implements View.OnClickListener,DataListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_personal_updatepassword);
		
		 findViewById(R.id.public_title_back).setOnClickListener(this);
		 
		 findViewById(R.id.public_save_tx).setOnClickListener(this);
		 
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
			String str_old = ((TextView)findViewById(R.id.updatepassword_old_tv)).getText().toString().trim();
			String str_new = ((TextView)findViewById(R.id.updatepassword_new_tv)).getText().toString().trim();
			String str_confirm = ((TextView)findViewById(R.id.updatepassword_new_confirm_tv)).getText().toString().trim();
			
			if(StringUtils.isEmpty(str_old)){
				Toasts.show(context, "原始密码不能为空");
				return;
			}
			if(StringUtils.isEmpty(str_new)){
				Toasts.show(context, "新密码不能为空");
				return;
			}
			if(StringUtils.isEmpty(str_confirm)){
				Toasts.show(context, "确认新密码不能为空");
				return;
			}
			// The comparison uses trimmed text, so two entries that differ only in leading or
			// trailing spaces count as equal.
			if(!(StringUtils.equals(str_new, str_confirm))){
				Toasts.show(context, "两次密码输入不一致");
				return;
			}
			
			API.changePassword(this, this,true, UserCenter.getId(), str_old, str_new);
			break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(String str, String method) {
			// There is no method check here, since changePassword is the only request this screen
			// sends.
			JSONObject jsonObject = getJsonObject(str);
			if(jsonObject == null){
				Toasts.show(context, "获取信息失败");
				return;
			}
			
			String re = jsonObject.optString("re", "");
			if(StringUtils.equals("succ", re)){
				Toasts.show(context, "修改成功");
				finish();
			}
			else if(StringUtils.equals("password", re)){
				Toasts.show(context, "旧密码不对");
			}
			else{
				Toasts.show(context, "密码修改失败");
			}
	}
	@Override
	public void onFail(Exception exception, String method) {
		// Every failed request shows the same retry toast.
		Toasts.show(context, "请求失败，请稍后再试");
	}
}
