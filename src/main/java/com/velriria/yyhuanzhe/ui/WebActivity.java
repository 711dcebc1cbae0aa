/*
 * Sets the title view from the "title" extra and loads the "url" extra into the layout's WebView;
 * back finishes. The WebView's settings are left unchanged, and the page loads in onCreate, so a
 * recreated screen loads it again.
 */
package com.velriria.yyhuanzhe.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;

/**
 * Shows the page of the "url" extra under the "title" extra.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.public_title_tx)).setText(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.web_webview)).loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
