/*
 * Opens the self-assessment. The back button finishes the screen, and the start area launches
 * HZAssetTestActivity with the "type" extra set to "1". Only these two views get this listener.
 * Any other id falls through to the default case and does nothing, and this screen stays on the
 * stack beneath the questionnaire.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;

/**
 * Entry to the self-assessment: starts the first questionnaire, type "1". The result screen goes
 * on to type "2".
 */
public class HZAssetsMainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_assets_main);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.assets_start_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.assets_start_layout:
			Intent intent = new Intent(this, HZAssetTestActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
