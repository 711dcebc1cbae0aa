/*
 * Hub screen with two entries: the visits area starts HZVisitsListActivity, the knits area starts
 * HZKnitsListActivity, and back finishes. Neither start passes any extras.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;

/**
 * The home tile's hub: follow-up visits and close contacts.
 */
public class HZSitubiaohebingMainActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_situbiaohebing_main);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.situ_visits_layout).setOnClickListener(this);
		findViewById(R.id.situ_knits_layout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		// Each entry starts its list without finishing this screen, so pressing back from either
		// list returns here.
		case R.id.situ_visits_layout:
			startActivity(new Intent(this, HZVisitsListActivity.class));
			break;
		case R.id.situ_knits_layout:
			startActivity(new Intent(this, HZKnitsListActivity.class));
			break;
		default:
			break;
		}
	}
}
