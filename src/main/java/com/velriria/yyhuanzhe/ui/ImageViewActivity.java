/*
 * Shows a fixed layout whose only wired view is the back button, which finishes the screen. No
 * extras are read and nothing is loaded in code.
 */
package com.velriria.yyhuanzhe.ui;

import android.os.Bundle;
import android.view.View;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;

/**
 * Shows the home tile's picture full screen.
 */
public class ImageViewActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		findViewById(R.id.public_title_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
