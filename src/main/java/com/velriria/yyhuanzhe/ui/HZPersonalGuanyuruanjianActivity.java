/*
 * Fills the about screen from the installed package: the name comes from the application label,
 * and the version comes from the package's versionName after the version prefix. The back button
 * finishes the screen.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;

/**
 * About: the app's name and version, read from the package.
 */
public class HZPersonalGuanyuruanjianActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_personal_guanyuruanjian);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.about_name_tx)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version_tx)).setText("版本 " + version);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup of the app's own package fails, the version view keeps whatever text
			// the layout gives it, and the error is only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
