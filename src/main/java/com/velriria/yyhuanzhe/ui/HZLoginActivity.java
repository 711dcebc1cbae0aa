/*
 * Checks that the trimmed login name and password are non-empty, then sends them through
 * API.Login. A reply counts as success only when its "re" field equals "succ" and it carries a
 * "user" object. In that case the user's id, name, sex and age are stored in UserCenter, the id is
 * registered with JPush as both alias and tag, and HDMainActivity replaces this screen. Other
 * parsed replies show a failure toast.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZLoginActivity extends BaseActivity implements View.OnClickListener, DataListener {

	TextView nameTv;
	TextView passwordTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hz_login);

        nameTv = ((TextView) findViewById(R.id.login_name_et));
        passwordTv = ((TextView) findViewById(R.id.login_password_et));

        findViewById(R.id.login_submit_tv).setOnClickListener(this);
        findViewById(R.id.login_forgetpssword_tv).setOnClickListener(this);

	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.login_submit_tv:
            String name = nameTv.getText().toString().trim();
            String password = passwordTv.getText().toString().trim();
            // break leaves the switch without calling the API; the name is checked first, so only
            // one message shows at a time.
            if (StringUtils.isEmpty(name)) {
                Toasts.show(context, "登录名不能为空");
                break;
            }
            if (StringUtils.isEmpty(password)) {
                Toasts.show(context, "密码不能为空");
                break;
            }
            API.Login(context, this, true, name, password);
			break;
		case R.id.login_forgetpssword_tv:
			// Only shows a hint; no request is made.
			Toasts.show(context, "请联系社区医生！");
		default:
			break;
		}

	}

	@Override
	public void onSuccess(String json, String type) {
        Log.d("测试成功啊","待测试:"+json);
		JSONObject jsonObject = getJsonObject(json);
		if (jsonObject == null) {
		}
		else{            
			if (StringUtils.equals(jsonObject.optString("re", ""), "succ")) {
				JSONObject userObj = jsonObject.optJSONObject("user");
				if (userObj == null) {
					Toasts.show(context, "登录失败");
				} else {
				
                    String id  = userObj.optString("user_id", "");
                    String loginName  = userObj.optString("user_loginname", "");
                    String realName  = userObj.optString("user_username", "");
                    String sex  = userObj.optString("user_sex", "");
                    String address  = userObj.optString("user_address", "");
                    String email  = userObj.optString("user_email", "");
                    String mobile  = userObj.optString("user_phone", "");
                    String age = userObj.optString("user_age", "");

					// Other screens read these values; for example, the relatives list sends
					// UserCenter.getId() with every request.
					UserCenter.setId(id);
					UserCenter.setName(realName);
					UserCenter.setSex(sex);
					UserCenter.setAge(age);

					//////////////////////////////////////////极光推送
					Set<String> tags = new HashSet<String>();
					tags.add(""+id);
					// The callback ignores its result, so the outcome of JPush registration does
					// not affect the login flow.
					JPushInterface.setAliasAndTags(context,id,tags,new TagAliasCallback(){
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
						}
					});


					Intent intent = new Intent();
					intent.setClass(context, HDMainActivity.class);
					startActivity(intent);
			        // finish removes the login screen, so pressing back from the main screen does
			        // not return here.
			        finish();
				};
			}
			else{
				Toasts.show(context, "登录失败");
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// The input fields keep their text, so the user can retry.
		Toasts.show(context, "请求失败，请稍后再试");
	}

}
