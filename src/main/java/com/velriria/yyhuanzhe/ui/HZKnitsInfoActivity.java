/*
 * Shows one saved record read-only. The id comes in the launching intent, and the record is
 * requested once in onCreate. The reply's "array" entry holds a single object, whose fields are
 * copied into text views. The numeric codes the add screen sends are turned back into labels, and
 * onFail only shows a toast.
 */
package com.velriria.yyhuanzhe.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZKnitsInfoActivity extends BaseActivity implements View.OnClickListener, DataListener {

	private String kniid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_knits_info);
		// The "kniid" extra identifies which record to fetch, and it is passed unchanged to
		// API.infoKnit.
		kniid = getIntent().getExtras().getString("kniid");
		findViewById(R.id.public_title_back).setOnClickListener(this);
		// The request starts as soon as the layout is set, and onSuccess fills the views when the
		// reply arrives.
		API.infoKnit(this, this, true, kniid);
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
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		JSONObject jsonObject = getJsonObject(json);
		if (jsonObject == null) {
			Toasts.show(context, "获取信息失败");
		} else {
			// "array" is read as a JSON object, not an array; if it is missing or isn't an object,
			// the same failure toast is shown and no views are filled.
			JSONObject jsObj = getJsonObject(jsonObject, "array");
			if (jsObj == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				((TextView) findViewById(R.id.knit_info_beizhu)).setText(jsObj.optString("kni_remark", ""));
				((TextView) findViewById(R.id.knit_info_guanxi)).setText(jsObj.optString("kni_close", ""));
				((TextView) findViewById(R.id.knit_info_nianling)).setText(jsObj.optString("kni_age", ""));
				String kni_smears = jsObj.optString("kni_smears", "");
				// "1" and "2" map back to the two results; any other value, including the label
				// text the add screen sends for the third choice or an empty field, shows as "未查".
				if (StringUtils.equals(kni_smears, "1")) {
					((TextView) findViewById(R.id.knit_info_tantupian)).setText("阳性");
				} else if (StringUtils.equals(kni_smears, "2")) {
					((TextView) findViewById(R.id.knit_info_tantupian)).setText("阴性");
				} else {
					((TextView) findViewById(R.id.knit_info_tantupian)).setText("未查");
				}
				((TextView) findViewById(R.id.knit_info_xingbie)).setText(jsObj.optString("kni_sex", ""));
				((TextView) findViewById(R.id.knit_info_xingming)).setText(jsObj.optString("kni_username", ""));

				String x = jsObj.optString("kni_x", "");
				if (StringUtils.equals(x, "1")) {
					((TextView) findViewById(R.id.knit_info_xxian)).setText("正常");
				} else if (StringUtils.equals(x, "2")) {
					((TextView) findViewById(R.id.knit_info_xxian)).setText("异常");
				} else {
					((TextView) findViewById(R.id.knit_info_xxian)).setText("未查");
				}
				((TextView) findViewById(R.id.knit_info_zhengzhuang)).setText(jsObj.optString("kni_symptom", ""));
				((TextView) findViewById(R.id.knit_info_jianchariqi)).setText(jsObj.optString("kni_time", ""));

				// Only "1" and "2" set this view; any other value leaves whatever text the layout
				// already holds. The kni_check field below works the same way.
				if (StringUtils.equals(jsObj.optString("kni_zhong", ""), "1")) {
					((TextView) findViewById(R.id.knit_info_zhongduo)).setText("是");
				} else if (StringUtils.equals(jsObj.optString("kni_zhong", ""), "2")) {
					((TextView) findViewById(R.id.knit_info_zhongduo)).setText("否");
				}

				if (StringUtils.equals(jsObj.optString("kni_check", ""), "1")) {
					((TextView) findViewById(R.id.knit_info_weicha)).setText("是");
				} else if (StringUtils.equals(jsObj.optString("kni_check", ""), "2")) {
					((TextView) findViewById(R.id.knit_info_weicha)).setText("否");
				}

			}

		}
	}

	@Override
	public void onFail(Exception e, String type) {
		// Any request failure shows the same generic toast and leaves the views empty.
		Toasts.show(context, "请求失败，请稍后再试");
	}

}
