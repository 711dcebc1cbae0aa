/*
 * Shows one record fetched by the "spurecid" extra. onCreate sends API.infoSputum, and the "array"
 * object in the "infoSputum" reply fills a time label, two result labels, two remarks and two
 * images. Each result field maps a code to a positive, negative or untested label. Each image
 * field holds a server path that is loaded under a fixed host prefix; when tapped, the image opens
 * full screen in ImageActivity. An image whose field is empty or contains "null" is hidden
 * instead.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.manager.ImageLoaderManager;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class HZVisitsChatanInfoActivity extends BaseActivity implements View.OnClickListener, DataListener{

	
	TextView tantupianYinxingTv;
	TextView tanpeiyangYinxingTv;
	ImageView tantupianIv;
	ImageView tanpeiyangIv;
	
	String tantupia;
	String tanpeiyang;
	
	private String spurecid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_visits_tanjian_info);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		
		
		tantupianYinxingTv = (TextView) findViewById(R.id.visits_tanjian_tantupian_yinxing);
		tanpeiyangYinxingTv = (TextView) findViewById(R.id.visits_tanjian_tanpeiyang_yinxing);

		tantupianIv = (ImageView) findViewById(R.id.visits_tanjian_tantupian_iv);
		tanpeiyangIv = (ImageView) findViewById(R.id.visits_tanjian_tanpeiyang_iv);

		// The record key comes only from the launching intent and is kept here for the request
		// below.
		spurecid = getIntent().getExtras().getString("spurecid"); 

		API.infoSputum(this, this, true, spurecid);
		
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
		default:
			break;
		}
	}	
	
	public void onSuccess(String json, String type) {
		
		if(StringUtils.equals("infoSputum", type)){
			// A null top-level reply and a reply without an "array" object both show the same
			// no-data toast and leave every view at its layout default.
			JSONObject obj = getJsonObject(json);
			if(obj == null){
				Toasts.show(context, "没有数据了");
			}else{
				obj = getJsonObject(obj, "array");
				if(obj == null){
					Toasts.show(context, "没有数据了");
				}else{
					
					
					// optString without a fallback returns an empty string for an absent key, so a
					// missing time clears the label.
					String time = obj.optString("spurec_time");
					((TextView) findViewById(R.id.visits_tanjian_add_tv)).setText(time);
					
					// "1" is positive, "2" negative, anything else (the add screen's "0") not
					// tested. The same rule applies to spurec_type2 below.
					if (StringUtils.equals("1", obj.optString("spurec_type"))) {
						tantupianYinxingTv.setText("阳性");
					}else if (StringUtils.equals("2", obj.optString("spurec_type"))) {
						tantupianYinxingTv.setText("阴性");
					}else {
						tantupianYinxingTv.setText("未查");
					}
					((TextView) findViewById(R.id.visits_tanjian_tantupian_desc_tv)).setText(obj.optString("spurec_remark"));
					
					if (StringUtils.equals("1", obj.optString("spurec_type2"))) {
						tanpeiyangYinxingTv.setText("阳性");
					}else if (StringUtils.equals("2", obj.optString("spurec_type2"))) {
						tanpeiyangYinxingTv.setText("阴性");
					}else {
						tanpeiyangYinxingTv.setText("未查");
					}
					((TextView) findViewById(R.id.visits_tanjian_tanpeiyang_desc_tv)).setText(obj.optString("spurec_remark2"));
					
					// 图片
					if(StringUtils.isEmpty(obj.optString("spurec_fu1"))
							||obj.optString("spurec_fu1").contains("null")){
						// The image is hidden when the path is empty or contains "null" anywhere,
						// such as the text "null". A path like "/img/a.jpg" goes to the loader
						// instead.
						tantupianIv.setVisibility(View.GONE);
					}else{
						ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg(tantupianIv,
								"http://app-server.example" + obj.optString("spurec_fu1"));
						

						// The URL is built again into a final local so that the anonymous listener
						// can capture it. It matches the string passed to the loader.
						final String url = "http://app-server.example" + obj.optString("spurec_fu1");
						tantupianIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(context, ImageActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						});
						
					}
					// Same rule as the first image, applied on its own, so one image can show
					// while the other is hidden.
					if(StringUtils.isEmpty(obj.optString("spurec_fu2"))
							||obj.optString("spurec_fu2").contains("null")){
						tanpeiyangIv.setVisibility(View.GONE);
					}else{
						ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg(tanpeiyangIv,
								"http://app-server.example" + obj.optString("spurec_fu2"));
						
						final String url = "http://app-server.example" + obj.optString("spurec_fu2");
						tanpeiyangIv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent();
								intent.setClass(context, ImageActivity.class);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						});
						
					}
					
					
					
				}
				
			}
			
		}
		
	}
	
	public void onFail(Exception e, String type) {
		Toasts.show(context, "请求失败，请稍后再试");

	}
}
