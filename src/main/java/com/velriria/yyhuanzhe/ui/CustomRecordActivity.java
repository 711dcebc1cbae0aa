/*
 * Launches the system video camera when the screen is first created, copies the clip it returns
 * into a cache file, and uploads that file with the three string extras of the starting intent.
 * The activity is its own DataListener for the upload. onSuccess finishes only when the reply's
 * "re" field is "succ". Any other reply, or onFail, keeps the screen open and shows the failure. A
 * cancelled capture, a missing result or a failed copy finishes the screen without uploading.
 */
package com.velriria.yyhuanzhe.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the intake video with the camera, then uploads it with the ticked drugs of the record
 * (extras "drurecid", "drugsed", "all").
 */
public class CustomRecordActivity extends BaseActivity implements View.OnClickListener, DataListener {

	private static final int RECORD_VIDEO = 1;

	private TextView stateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_record);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		stateTv = (TextView) findViewById(R.id.record_state_tx);
		// Only on a fresh start, so a recreated screen does not open the camera a second time.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), RECORD_VIDEO);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RECORD_VIDEO) {
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		// The name is fixed, so each recording overwrites the last one in the cache directory.
		File video = new File(getCacheDir(), "intake.mp4");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(video);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			Toasts.show(context, "视频读取失败");
			finish();
			return;
		}
		stateTv.setText("视频上传中…");
		Bundle extras = getIntent().getExtras();
		API.uploadTakeMedicineVideo(this, this, true, extras.getString("drurecid"),
				extras.getString("drugsed"), extras.getString("all"), video);
	}

	@Override
	public void onSuccess(String data, String type) {
		JSONObject obj = getJsonObject(data);
		// A null object, or any "re" other than "succ", counts as a failure, and the screen stays
		// open to show it.
		if (obj != null && StringUtils.equals(obj.optString("re", ""), "succ")) {
			Toasts.show(context, "服药视频上传成功");
			finish();
		} else {
			stateTv.setText("服药视频上传失败");
			Toasts.show(context, "服药视频上传失败");
		}
	}

	@Override
	public void onFail(Exception e, String type) {
		stateTv.setText("服药视频上传失败");
		Toasts.show(context, "请求失败，请稍后再试");
	}
}
