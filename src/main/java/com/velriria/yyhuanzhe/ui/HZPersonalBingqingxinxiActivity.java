/*
 * Shows the logged-in patient's disease record as read-only text. onCreate sends infoPatient for
 * UserCenter's id, and onSuccess takes the object under the array key and fills each text view
 * from it. Coded fields become Chinese labels: smear and culture codes 1 and 2 become positive and
 * negative, with anything else shown as not checked. Management codes 1 to 5 become named schemes,
 * and pat_live codes 1 and 2 become yes and no. A reply that can't be parsed, or a failed request,
 * ends in a toast and fills nothing.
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

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZPersonalBingqingxinxiActivity extends BaseActivity implements View.OnClickListener,DataListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_personal_bingqingxinxi);
		
		 findViewById(R.id.public_title_back).setOnClickListener(this);
		 
		 findViewById(R.id.public_save_tx).setOnClickListener(this);
		 
		 // The reply comes back through this activity's DataListener callbacks, tagged with the
		 // method name infoPatient; the true flag is passed through to API as it stands.
		 API.infoPatient(this,this,true, UserCenter.getId());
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
		case R.id.personal_sex_layout:
			new AlertDialog.Builder(this)
			.setTitle("性别")
			.setItems(new String[]{"男","女"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// Index 0 and 1 match the two dialog items in order, and the dialog is
					// dismissed after either choice.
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
		// Only the infoPatient reply is handled here; any other method name is ignored.
		if(StringUtils.equals(method, "infoPatient")){
			JSONObject object = getJsonObject(str);
				if(object == null){
					Toasts.show(context, "信息获取失败");
					return;
				}
			// The record sits under the reply's array key, and a reply without that key gets the
			// same failure toast as one that can't be parsed.
			object = getJsonObject(object,"array");
				if(object == null){
					Toasts.show(context, "信息获取失败");
					return;
				}
					
					// replace removes every occurrence of the text null, so a JSON null, which
					// optString returns as the text null, shows as empty.
					String hebingzheng = object.optString("pat_complcontent", "").replace("null", "");
				((TextView)findViewById(R.id.bingqing_hebingzheng_tv)).setText(hebingzheng);
					
					// Code 1 shows positive and 2 shows negative; a missing key gives the empty
					// default and, like any other value, shows not checked.
					if(StringUtils.equals(object.optString("pat_smears", ""), "1")){
						((TextView)findViewById(R.id.bingqing_tantupian_tv)).setText("阳性");
					}
					else if(StringUtils.equals(object.optString("pat_smears", ""), "2")){
						((TextView)findViewById(R.id.bingqing_tantupian_tv)).setText("阴性");
					}
					else{
						((TextView)findViewById(R.id.bingqing_tantupian_tv)).setText("未查");
					}
					
					
					if(StringUtils.equals(object.optString("pat_culture", ""), "1")){
						((TextView)findViewById(R.id.bingqing_tanpeiyang_tv)).setText("阳性");
					}
					else if(StringUtils.equals(object.optString("pat_culture", ""), "2")){
						((TextView)findViewById(R.id.bingqing_tanpeiyang_tv)).setText("阴性");
					}
					else{
						((TextView)findViewById(R.id.bingqing_tanpeiyang_tv)).setText("未查");
					}
					
					
					// Both the text null and the zero date are stripped, so 0000-00-00 displays as
					// an empty field rather than as a date.
					String zhiliaoshizhiriqi = object.optString("pat_starttime", "").replace("null", "").replace("0000-00-00", "");
					((TextView)findViewById(R.id.bingqing_shizhiriqi_tv)).setText(zhiliaoshizhiriqi);
					
					String shizhifangan = object.optString("pat_plan", "").replace("null", "");
					((TextView)findViewById(R.id.bingqing_shizhifangan_tv)).setText(shizhifangan);
					
					String shijiguanlifangan = object.optString("pat_drugs", "").replace("null", "");
					// Five separate checks each match one code; an empty value or one outside 1 to
					// 5 leaves the view's text unchanged.
					if(StringUtils.equals(shijiguanlifangan, "1")){
						((TextView)findViewById(R.id.bingqing_shijiguanlifangan_tv)).setText("家督员督导服药");
					}
					if(StringUtils.equals(shijiguanlifangan, "2")){
						((TextView)findViewById(R.id.bingqing_shijiguanlifangan_tv)).setText("电子智能药盒");
					}
					if(StringUtils.equals(shijiguanlifangan, "3")){
						((TextView)findViewById(R.id.bingqing_shijiguanlifangan_tv)).setText("家庭医生管理");
					}
					if(StringUtils.equals(shijiguanlifangan, "4")){
						((TextView)findViewById(R.id.bingqing_shijiguanlifangan_tv)).setText("服药点服药");
					}
					if(StringUtils.equals(shijiguanlifangan, "5")){
						((TextView)findViewById(R.id.bingqing_shijiguanlifangan_tv)).setText("社区医生全程管理");
					}
					
					
					// As with the start date, the null text and the zero-date placeholder become empty.
					String tingzhizhiliaoriqi = object.optString("pat_endtime", "").replace("null", "").replace("0000-00-00", "");
					((TextView)findViewById(R.id.bingqing_tingzhizhiliaoriqi_tv)).setText(tingzhizhiliaoriqi);
					
					String tingzhizhiliaoyuanyin = object.optString("pat_endcontent", "").replace("null", "");
					((TextView)findViewById(R.id.bingqing_tingzhizhiliaoyuanyin_tv)).setText(tingzhizhiliaoyuanyin);
					
					// Unlike the smear and culture fields there is no else branch, so any value
					// other than 1 or 2 leaves this view untouched.
					if(StringUtils.equals(object.optString("pat_live", ""), "1")){
						(		(TextView)findViewById(R.id.bingqing_shifouzhuyuan_tv)).setText("是");
					}
					if(StringUtils.equals(object.optString("pat_live", ""), "2")){
						(	(TextView)findViewById(R.id.bingqing_shifouzhuyuan_tv)).setText("否");
					}
			
		}
	}
	@Override
	public void onFail(Exception exception, String method) {
		// Every failed request shows the same retry toast, whatever its method.
		Toasts.show(context, "请求失败，请稍后再试");
	}
}
