/*
 * Shows the patient's assigned doctor. onCreate sends showMyDoctor for UserCenter's id, and
 * onSuccess fills the name, a second line from pat_comname, and the doctor's phone. The phone row
 * is hidden when the nested doctor object has doc_shownum equal to 0. A non-empty phone number
 * becomes tappable and opens the dialer with the number filled in. In onClick, only the back
 * control has an action.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.net.Uri;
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

public class HZPersonalWodeyishengActivity extends BaseActivity implements View.OnClickListener,DataListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_personal_wodeyisheng);
		
		 findViewById(R.id.public_title_back).setOnClickListener(this);
		 
		 findViewById(R.id.public_save_tx).setOnClickListener(this);
		 
		 findViewById(R.id.personal_sex_layout).setOnClickListener(this);
		 
		 API.showMyDoctor(this, this,true, UserCenter.getId());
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
		default:
			break;
		}
	}
	@Override
	public void onSuccess(String str, String method) {
		// Replies are matched on the method name, and any reply other than showMyDoctor is
		// ignored.
		if(StringUtils.equals("showMyDoctor", method)){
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
			
			((TextView)findViewById(R.id.personal_name_tv)).setText(jsObj.optString("pat_docname", ""));
			((TextView)findViewById(R.id.personal_sex_tv)).setText(jsObj.optString("pat_comname", ""));
			
			// hide the contact phone row when the doctor doesn't share the number
			if(jsObj.optJSONObject("doctor") != null && jsObj.optJSONObject("doctor").optString("doc_shownum", "").equals("0")){
				// The row and its divider line are both hidden so no empty gap remains; if the
				// doctor object is missing or doc_shownum has any other value, both stay visible.
				findViewById(R.id.personal_lianxidianhua_layout).setVisibility(View.GONE);
				findViewById(R.id.personal_lianxidianhua_layout_line).setVisibility(View.GONE);
			}
			
			((TextView)findViewById(R.id.personal_lianxidianhua_tv)).setText(jsObj.optString("pat_dociphone", ""));
			
				// The number is still written into the row even when the row is hidden; the tap
				// listener is attached only when the number is non-empty, so an empty value leaves
				// plain text.
				if(StringUtils.isNotEmpty(jsObj.optString("pat_dociphone", ""))){
					((TextView)findViewById(R.id.personal_lianxidianhua_tv)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								// ACTION_DIAL opens the dialer with the number filled in but does
								// not place the call itself.
								Intent intent = new Intent(Intent.ACTION_DIAL);
								// The listener keeps a reference to jsObj, so the number is read
								// again from the same parsed object when the row is tapped.
								Uri data = Uri.parse("tel:" + jsObj.optString("pat_dociphone", ""));
								intent.setData(data);
								startActivity(intent);
						}
					});
				}
		}
	}
	@Override
	public void onFail(Exception exception, String method) {
		Toasts.show(context, "请求失败，请稍后再试");
	}
}
