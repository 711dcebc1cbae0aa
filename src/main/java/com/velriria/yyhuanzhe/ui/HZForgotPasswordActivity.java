/*
 * Resets a forgotten password in two steps: a verification code is requested for a phone number,
 * and then the phone, code and matching new password are submitted. Both buttons check their input
 * locally and show a toast on the first error, before any request is made. Results come back
 * through onSuccess, which uses the type string to tell the two calls apart and reads the "re"
 * field. A successful code request starts a countdown that keeps the send button disabled and
 * relabels it once per second. The countdown state lives in recLen, handler and runnable, and
 * onDestroy cancels it.
 */
package com.velriria.yyhuanzhe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZForgotPasswordActivity extends BaseActivity implements View.OnClickListener, DataListener {

	TextView sendTv;
	TextView phoneTv;
	TextView codeTv;
	TextView passwordTv;
	TextView confirmPasswordTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_forgetpassword);
		sendTv = (TextView) findViewById(R.id.forgetpassord_vercode_send_et);
		sendTv.setOnClickListener(this);
		phoneTv = (TextView) findViewById(R.id.forgetpassord_phone_et);
		codeTv = (TextView) findViewById(R.id.forgetpassord_vercode_et);
		passwordTv = (TextView) findViewById(R.id.forgetpassord_newpassword_et);
		confirmPasswordTv = (TextView) findViewById(R.id.forgetpassord_newpassword_confirm_et);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending countdown tick so the runnable doesn't keep rescheduling itself and
		// updating sendTv after the activity has been destroyed.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			// Phone input is trimmed and checked only for being non-empty and exactly 11
			// characters long; its content isn't checked.
			String phone = phoneTv.getText().toString().trim();
			if (StringUtils.isEmpty(phone)) {
				Toasts.show(context, "请输入手机号");
				return;
			}
			if (phone.length() != 11) {
				Toasts.show(context, "请输入11位手机号");
				return;
			}
			String code = codeTv.getText().toString().trim();
			if (StringUtils.isEmpty(code)) {
				Toasts.show(context, "请输入验证码");
				return;
			}
			String password = passwordTv.getText().toString().trim();
			if (StringUtils.isEmpty(password)) {
				Toasts.show(context, "请输入密码");
				return;
			}

			String confirmPassword = confirmPasswordTv.getText().toString().trim();
			if (StringUtils.isEmpty(confirmPassword)) {
				Toasts.show(context, "请输入确认密码");
				return;
			}

			// Both passwords are compared after trimming, so spaces at either end never cause a
			// mismatch.
			if (!StringUtils.equals(password, confirmPassword)) {
				Toasts.show(context, "两次输入的密码不一致");
				return;
			}

			API.resetPassword(context, this, true, phone, code, password);
			break;
		case R.id.forgetpassord_vercode_send_et:
			// Sending a code repeats the submit path's phone checks so that a request is never
			// made for an empty or wrong-length number.
			String phone1 = phoneTv.getText().toString().trim();
			if (StringUtils.isEmpty(phone1)) {
				Toasts.show(context, "请输入手机号");
				return;
			}
			if (phone1.length() != 11) {
				Toasts.show(context, "请输入11位手机号");
				return;
			}
			API.sendVerifyCode(context, this, true, phone1);
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		Toasts.show(context, json);
		// The response is treated as success only when its "re" field equals "succ"; a missing
		// field defaults to an empty string and counts as failure.
		JSONObject jsonObject = getJsonObject(json);
		if (jsonObject != null) {
			String re = jsonObject.optString("re", "");
			if (StringUtils.equals(type, "sendVerifyCode")) {
				if (StringUtils.equals(re, "succ")) {
					// The countdown starts at 60 and the first tick is posted one second later, so
					// the button stays disabled for about sixty seconds before the runnable
					// re-enables it.
					recLen = 60;
					handler.postDelayed(runnable, 1000);
					sendTv.setEnabled(false);
					sendTv.setText(recLen - 1 + "S 已获取验证码");
					Toasts.show(context, "验证码发送成功");
				} else {
					Toasts.show(context, "验证码发送失败");
				}
			} else if (StringUtils.equals(type, "changePassword")) {
				if (StringUtils.equals(re, "succ")) {
					Toasts.show(context, "密码修改成功");
					finish();
				} else {
					Toasts.show(context, "密码修改失败");
				}
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");
	}

	/**
	 * recLen is shared between onSuccess, which resets it, and the runnable, which decrements it.
	 */
	int recLen = 0;
	/**
	 * A Handler built with no arguments posts to the looper of the thread that creates it, which
	 * is the main thread here, so the runnable may touch views.
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each tick takes one from recLen and reschedules itself until recLen reaches zero;
			// from 60, that takes sixty ticks, and then the button is re-enabled and its label
			// restored.
			recLen--;
			if (recLen <= 0) {
				sendTv.setEnabled(true);
				sendTv.setText("获取验证码");
			} else {
				sendTv.setText(recLen + "S 已获取验证码");
				handler.postDelayed(this, 1000);
			}
		}
	};

}
