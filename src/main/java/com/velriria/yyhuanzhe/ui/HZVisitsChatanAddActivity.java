/*
 * Lets the user create or edit a record made of a date, two three-way result choices, two text
 * descriptions and up to two images, then saves it through the API layer. onCreate wires every
 * control to onClick; when a "spuid" extra is present it also requests the existing record, and
 * onSuccess uses the reply to prefill the form. Saving posts the date, choices and descriptions
 * first. Only after the "doaddSputum" reply supplies an id are the images uploaded, and the
 * counter num makes sure the final step runs once, after the last upload answers. That final step
 * calls API.updateSputum when a "visid" extra was given; otherwise it returns "id" and "um" to the
 * caller and finishes.
 */
package com.velriria.yyhuanzhe.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.manager.ImageLoaderManager;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and its own API callback. Every request result therefore arrives
 * in onSuccess or onFail and is told apart only by its type string.
 */
public class HZVisitsChatanAddActivity extends BaseActivity implements
		OnClickListener, DataListener {

	TextView timeTv;
	/**
	 * Holds the date from the picker, or the one loaded from the record, as "year-month-day" with
	 * unpadded month and day. It stays null until one of those happens, and save refuses to go on
	 * while it is empty.
	 */
	String time;
	/**
	 * Each group of three TextViews works as one single-choice set. Clicking one gives it the
	 * xinliti2 icon, gives the other two xinliti1, and stores "1", "2" or "0" in the group's code
	 * field.
	 */
	TextView tantupianYangxingTv;
	TextView tantupianYinxingTv;
	TextView tantupianWeiChaTv;
	TextView tanpeiyangYangxingTv;
	TextView tanpeiyangYinxingTv;
	TextView tanpeiyangWeiChaTv;

	/**
	 * onActivityResult tells the camera (0), gallery (1) and crop (2) replies apart by these codes
	 * alone, so they must stay distinct.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	private static final int PHOTO_REQUEST_CUT = 2;
	private static final int CHOOSE_BIG_PICTURE_ZHENGMIAN = 0;
	/**
	 * Created once on the first call to changeIcon and reused after that, together with its view
	 * and slide-in animation.
	 */
	private PopupWindow popupWindow;
	private View popupView;
	private TranslateAnimation animation;
	/**
	 * Picks the slot for the next chosen image: 1 for the tantupian bitmap and view, 2 for the
	 * tanpeiyang ones. It is set just before the popup opens, and for any other value the returned
	 * image is not stored.
	 */
	int picType;

	/**
	 * When non-blank, the saved record is attached with API.updateSputum instead of being handed
	 * back through setResult.
	 */
	String visid;

	ImageView tantupianDisIv;
	ImageView tanpeiyangDisIv;

	/**
	 * Holds the current image for each slot. A non-null value is uploaded after the record is
	 * saved, and the old bitmap is recycled when a new pick replaces it.
	 */
	Bitmap tantupianBitmap;
	Bitmap tanpeiyangBitmap;

	/**
	 * Parallel lists filled from a hospital list reply. Index i of words is the label shown in the
	 * dialog and index i of items holds its com_id, so an entry must be added to both or skipped
	 * in both.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	List<String> words = new ArrayList<String>();

	String yiyuanId;
	/**
	 * Holds the result codes sent on save: "1" or "2" for the first two options of a group and "0"
	 * for the third. "0" is also the value before any choice is made.
	 */
	String tantupia = "0";
	String tanpeiyang = "0";

	int num = 0;// 判断图片上传回调个数
	/**
	 * Holds the record id and the sputum value from the save reply. Both are reused for the image
	 * uploads and for the final update or result intent.
	 */
	String id;
	String sputum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_visits_tanjian_add);
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		findViewById(R.id.visits_add_chatan_time_layout).setOnClickListener(
				this);
		timeTv = (TextView) findViewById(R.id.visits_add_chatan_time);
		tantupianYangxingTv = (TextView) findViewById(R.id.visits_tanjian_tantupian_yangxing);
		tantupianYinxingTv = (TextView) findViewById(R.id.visits_tanjian_tantupian_yinxing);
		tantupianWeiChaTv = (TextView) findViewById(R.id.visits_tanjian_tantupian_weicha);
		tanpeiyangYangxingTv = (TextView) findViewById(R.id.visits_tanjian_tanpeiyang_yangxing);
		tanpeiyangYinxingTv = (TextView) findViewById(R.id.visits_tanjian_tanpeiyang_yinxing);
		tanpeiyangWeiChaTv = (TextView) findViewById(R.id.visits_tanjian_tanpeiyang_weicha);
		tantupianYangxingTv.setOnClickListener(this);
		tantupianYinxingTv.setOnClickListener(this);
		tantupianWeiChaTv.setOnClickListener(this);
		tanpeiyangYangxingTv.setOnClickListener(this);
		tanpeiyangYinxingTv.setOnClickListener(this);
		tanpeiyangWeiChaTv.setOnClickListener(this);

		findViewById(R.id.visits_tanjian_tantupian_iv)
				.setOnClickListener(this);
		findViewById(R.id.visits_tanjian_tanpeiyang_iv).setOnClickListener(
				this);
		tantupianDisIv = (ImageView) findViewById(R.id.visits_tanjian_tantupian_dis_iv);
		tanpeiyangDisIv = (ImageView) findViewById(R.id.visits_tanjian_tanpeiyang_dis_iv);
		tantupianDisIv.setOnClickListener(this);
		tanpeiyangDisIv.setOnClickListener(this);
		// getExtras() is used without a null check, so the activity must be started with an extras
		// bundle even when neither key is needed.
		if (getIntent().getExtras().containsKey("visid")) {
			visid = getIntent().getExtras().getString("visid");
		}
		// 获取痰检id
		String spuid = getIntent().getExtras().getString("spuid");
		// Only an edit starts with a spuid. The infoSputum reply then fills the date, both
		// choices, both descriptions and any stored images in onSuccess.
		if (StringUtils.isNotBlank(spuid)) {
			API.infoSputum(HZVisitsChatanAddActivity.this,
					HZVisitsChatanAddActivity.this, true, spuid);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the small bitmap that the capture intent returns in the "data" extra. A null reply
		// intent is ignored for the camera and gallery codes, but the crop code shows a toast for
		// it.
		if (requestCode == CHOOSE_BIG_PICTURE_ZHENGMIAN && data != null) {
			Bundle extras = data.getExtras();
			Bitmap mImageBitmap = (Bitmap) extras.get("data");
			// The bitmap already in the slot is recycled to free its pixel memory before the slot
			// takes the new one.
			if (picType == 1) {
				if (tantupianBitmap != null) {
					tantupianBitmap.recycle();
				}
				tantupianBitmap = mImageBitmap;
				tantupianDisIv.setImageBitmap(tantupianBitmap);
			} else if (picType == 2) {
				if (tanpeiyangBitmap != null) {
					tanpeiyangBitmap.recycle();
				}
				tanpeiyangBitmap = mImageBitmap;
				tanpeiyangDisIv.setImageBitmap(tanpeiyangBitmap);
			}
		} else if (IMAGE_REQUEST_CODE == requestCode && data != null) {
			System.out.println("相册返回");
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri selectedImage = data.getData(); // 获取系统返回的照片的Uri
					// Turns the picked content Uri into a file path through the MediaStore DATA
					// column and then decodes the whole file. The finally block closes the cursor
					// even if the lookup throws, and the outer catch keeps an exception from
					// reaching the slot assignment.
					String[] filePathColumn = { MediaStore.Images.Media.DATA }; // 从系统表中查询指定Uri对应的照片
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String path;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						path = cursor.getString(columnIndex); // 获取照片路径
					} finally {
						cursor.close();
					}
					Bitmap mImageBitmap = BitmapFactory.decodeFile(path);
					if (picType == 1) {
						if (tantupianBitmap != null) {
							tantupianBitmap.recycle();
						}
						tantupianBitmap = mImageBitmap;
						tantupianDisIv.setImageBitmap(tantupianBitmap);
					} else if (picType == 2) {
						if (tanpeiyangBitmap != null) {
							tanpeiyangBitmap.recycle();
						}
						tanpeiyangBitmap = mImageBitmap;
						tanpeiyangDisIv.setImageBitmap(tanpeiyangBitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			if (data == null) {
				Toasts.show(this, "未返回数据");
				return;
			} else {
				try {
					Parcelable bmp = data.getParcelableExtra("data");
					if (picType == 1) {
						if (tantupianBitmap != null) {
							tantupianBitmap.recycle();
						}
						tantupianBitmap = (Bitmap) bmp;
						tantupianDisIv.setImageBitmap(tantupianBitmap);
					} else if (picType == 2) {
						if (tanpeiyangBitmap != null) {
							tanpeiyangBitmap.recycle();
						}
						tanpeiyangBitmap = (Bitmap) bmp;
						tanpeiyangDisIv.setImageBitmap(tanpeiyangBitmap);
					}
				} catch (Exception e) {
					Toasts.show(this, "1234");
				}
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels. The
		// result is returned in the reply intent rather than written to a file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// The request code must stay PHOTO_REQUEST_CUT, or onActivityResult will not
		// recognise the reply.
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx: {
			// Validation stops at the first empty value and shows a toast. The two descriptions
			// are optional and are sent exactly as typed, even when empty.
			if (StringUtils.isEmpty(time)) {
				Toasts.show(context, "请选择查痰时间");
				break;
			}
			if (StringUtils.isEmpty(tantupia)) {
				Toasts.show(context, "请选择痰涂片是阴性还是阳性");
				break;
			}
			String tantupianDesc = ((TextView) findViewById(R.id.visits_tanjian_tantupian_desc_tv))
					.getText().toString();
			if (StringUtils.isEmpty(tanpeiyang)) {
				Toasts.show(context, "请选择痰培养是阴性还是阳性");
				break;
			}
			String tanpeiyangDesc = ((TextView) findViewById(R.id.visits_tanjian_tanpeiyang_desc_tv))
					.getText().toString();
			// The reply comes back to onSuccess with type "doaddSputum", where the image uploads
			// and the final step are started.
			API.doaddSputum(HZVisitsChatanAddActivity.this,
					HZVisitsChatanAddActivity.this, true,
					UserCenter.getId(), tantupia, tanpeiyang, tantupianDesc,
					tanpeiyangDesc, time);
			break;
		}
		case R.id.visits_add_chatan_time_layout: {
			// The picker opens on today's date. onDateSet adds 1 because DatePicker months are
			// zero-based, so month index 2 and day 5 become "year-3-5" with no zero padding.
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(HZVisitsChatanAddActivity.this,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							time = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							timeTv.setText(year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth);
						}
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		}
		case R.id.visits_tanjian_tantupian_yangxing: {
			// setBounds is needed because setCompoundDrawables, unlike the WithIntrinsicBounds
			// variant, does not size the drawable itself. All three icons get the first drawable's
			// minimum size.
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tantupianYangxingTv.setCompoundDrawables(select, null, null, null);
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tantupianYinxingTv.setCompoundDrawables(unselect, null, null, null);
			unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tantupianWeiChaTv.setCompoundDrawables(unselect, null, null, null);
			tantupia = "1";
			break;
		}
		case R.id.visits_tanjian_tantupian_yinxing: {
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianYangxingTv.setCompoundDrawables(unselect, null, null,
					null);
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianYinxingTv.setCompoundDrawables(select, null, null, null);
			Drawable unselect2 = getResources().getDrawable(R.drawable.xinliti1);
			unselect2.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianWeiChaTv.setCompoundDrawables(unselect2, null, null, null);
			tantupia = "2";
			break;
		}
		case R.id.visits_tanjian_tantupian_weicha: {
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianYangxingTv.setCompoundDrawables(unselect, null, null,
					null);
			Drawable unselect2 = getResources().getDrawable(R.drawable.xinliti1);
			unselect2.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianYinxingTv.setCompoundDrawables(unselect2, null, null, null);
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tantupianWeiChaTv.setCompoundDrawables(select, null, null, null);
			tantupia = "0";
			break;
		}
		case R.id.visits_tanjian_tantupian_iv:
			// Records the target slot before the source popup is shown, then dims the window; the
			// popup's dismiss listener brings the brightness back.
			picType = 1;
			changeIcon();
			lightoff();
			break;
		case R.id.visits_tanjian_tantupian_dis_iv:
			// Hands the bitmap to ImageActivity through its static map field rather than through
			// the intent, with an empty url. Nothing opens while the slot is empty.
			if (tantupianBitmap != null) {
				ImageActivity.map = tantupianBitmap;
				Intent intent = new Intent();
				intent.setClass(context, ImageActivity.class);
				intent.putExtra("url", "");
				intent.putExtra("zhanwei", "12");
				startActivity(intent);
			}

			break;
		case R.id.visits_tanjian_tanpeiyang_yangxing: {
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tanpeiyangYangxingTv
					.setCompoundDrawables(select, null, null, null);
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tanpeiyangYinxingTv.setCompoundDrawables(unselect, null, null, null);
			unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, select.getMinimumWidth(),
					select.getMinimumHeight());
			tanpeiyangWeiChaTv.setCompoundDrawables(unselect, null, null, null);
			tanpeiyang = "1";
			break;
		}
		case R.id.visits_tanjian_tanpeiyang_yinxing: {
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangYangxingTv
					.setCompoundDrawables(unselect, null, null, null);
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangYinxingTv.setCompoundDrawables(select, null, null, null);
			Drawable unselect2 = getResources().getDrawable(R.drawable.xinliti1);
			unselect2.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangWeiChaTv.setCompoundDrawables(unselect2, null, null, null);
			tanpeiyang = "2";
			break;
		}
		case R.id.visits_tanjian_tanpeiyang_weicha: {
			Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
			unselect.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangYangxingTv
					.setCompoundDrawables(unselect, null, null, null);
			Drawable unselect2 = getResources().getDrawable(R.drawable.xinliti1);
			unselect2.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangYinxingTv.setCompoundDrawables(unselect2, null, null, null);
			Drawable select = getResources().getDrawable(R.drawable.xinliti2);
			select.setBounds(0, 0, unselect.getMinimumWidth(),
					unselect.getMinimumHeight());
			tanpeiyangWeiChaTv.setCompoundDrawables(select, null, null, null);
			tanpeiyang = "0";
			break;
		}
		case R.id.visits_tanjian_tanpeiyang_iv:
			picType = 2;
			changeIcon();
			lightoff();
			break;

		case R.id.visits_tanjian_tanpeiyang_dis_iv:
			if (tanpeiyangBitmap != null) {
				ImageActivity.map = tanpeiyangBitmap;
				Intent intent = new Intent();
				intent.setClass(context, ImageActivity.class);
				intent.putExtra("url", "");
				intent.putExtra("zhanwei", "12");
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获得网络图片
	 * 
	 * @param urlpath 图片地址
	 */
	public static Bitmap getBitMBitmap(String urlpath) {
		// Downloads and decodes the image on the calling thread. Any error, such as a malformed
		// URL, a network failure, or Android refusing network access on the main thread, is
		// printed and gives a null result.
		Bitmap map = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = url.openConnection();
			conn.connect();
			InputStream in;
			in = conn.getInputStream();
			map = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public void onSuccess(String json, String type) {
		// A successful update closes the screen. When a visid was supplied, this is the last step
		// of the save chain.
		if (StringUtils.equals("updateSputum", type)) {// 修改
			Log.i("tag", "onSuccess:--------- " + json);
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "修改成功");
					finish();
				} else {
					Toasts.show(context, "修改失败，请稍后再试");
				}
			}
		} else if (StringUtils.equals("infoSputum", type)) {
			JSONObject obj = getJsonObject(json);
			// The record itself sits under the "array" key. A missing or unparsable reply leaves
			// the form as it was.
			if (obj == null || obj.equals("")) {
				return;
			}
			obj = getJsonObject(obj, "array");
			if (obj == null) {
				return;
			}
			time = obj.optString("spurec_time");
			timeTv.setText(time);
			// optString returns "" for a missing key. Any value other than "1" or "2", including a
			// missing one, selects the third option and code "0".
			if (StringUtils.equals("1", obj.optString("spurec_type"))) {
				// 痰涂片阳性
				Drawable select = getResources().getDrawable(
						R.drawable.xinliti2);
				select.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tantupianYangxingTv.setCompoundDrawables(select, null, null, null);
				Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tantupianYinxingTv
						.setCompoundDrawables(unselect, null, null, null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tantupianWeiChaTv.setCompoundDrawables(unselect, null, null,
						null);
				tantupia = "1";
			} else if (StringUtils.equals("2", obj.optString("spurec_type"))) {
				// 痰涂片阴性
				Drawable unselect = getResources()
						.getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianYangxingTv.setCompoundDrawables(unselect, null, null,
						null);
				Drawable select = getResources().getDrawable(R.drawable.xinliti2);
				select.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianYinxingTv.setCompoundDrawables(select, null, null,
						null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianWeiChaTv.setCompoundDrawables(unselect, null, null,
						null);
				tantupia = "2";
			} else {
				// 痰涂片未检测
				Drawable unselect = getResources()
						.getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianYangxingTv.setCompoundDrawables(unselect, null, null,
						null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianYinxingTv
						.setCompoundDrawables(unselect, null, null, null);
				Drawable select = getResources().getDrawable(R.drawable.xinliti2);
				select.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tantupianWeiChaTv.setCompoundDrawables(select, null, null,
						null);
				tantupia = "0";
			}
			((TextView) findViewById(R.id.visits_tanjian_tantupian_desc_tv))
					.setText(obj.optString("spurec_remark"));

			// Applies the same mapping to spurec_type2 for the second group, with spurec_remark2
			// as its description.
			if (StringUtils.equals("1", obj.optString("spurec_type2"))) {
				// 痰培养阳性
				Drawable select = getResources().getDrawable(
						R.drawable.xinliti2);
				select.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tanpeiyangYangxingTv.setCompoundDrawables(select, null, null,
						null);
				Drawable unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tanpeiyangYinxingTv.setCompoundDrawables(unselect, null, null,
						null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, select.getMinimumWidth(),
						select.getMinimumHeight());
				tanpeiyangWeiChaTv.setCompoundDrawables(unselect, null, null,
						null);
				tanpeiyang = "1";
			} else if (StringUtils.equals("2", obj.optString("spurec_type2"))) {
				// 痰培养阴性
				Drawable unselect = getResources()
						.getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangYangxingTv.setCompoundDrawables(unselect, null, null,
						null);
				Drawable select = getResources().getDrawable(R.drawable.xinliti2);
				select.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangYinxingTv.setCompoundDrawables(select, null, null,
						null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangWeiChaTv.setCompoundDrawables(unselect, null, null,
						null);
				tanpeiyang = "2";
			} else {
				// 痰培养未检测
				Drawable unselect = getResources()
						.getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangYangxingTv.setCompoundDrawables(unselect, null, null,
						null);
				unselect = getResources().getDrawable(R.drawable.xinliti1);
				unselect.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangYinxingTv
						.setCompoundDrawables(unselect, null, null, null);
				Drawable select = getResources().getDrawable(R.drawable.xinliti2);
				select.setBounds(0, 0, unselect.getMinimumWidth(),
						unselect.getMinimumHeight());
				tanpeiyangWeiChaTv.setCompoundDrawables(select, null, null,
						null);
				tanpeiyang = "0";
			}
			((TextView) findViewById(R.id.visits_tanjian_tanpeiyang_desc_tv))
					.setText(obj.optString("spurec_remark2"));
			// An image path that is empty or contains "null" is not loaded. When loading
			// completes, the bitmap is read back from the ImageView's drawable, so the slot fills
			// and the image is uploaded again if the form is saved. A failed or cancelled load
			// clears the slot, so nothing is uploaded for it.
			if (!StringUtils.isEmpty(obj.optString("spurec_fu1"))
					&& !obj.optString("spurec_fu1").contains("null")) {
				ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner)
						.loadImg(tantupianDisIv,
								"http://images.example"
										+ obj.optString("spurec_fu1"),
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
										tantupianBitmap = null;
									}

									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap arg2) {
										tantupianBitmap = ((BitmapDrawable) tantupianDisIv
												.getDrawable()).getBitmap();
									}

									@Override
									public void onLoadingCancelled(String arg0,
											View arg1) {
										tantupianBitmap = null;
									}
								});
			}
			// Does the same for the second image, filling the tanpeiyang slot from spurec_fu2.
			if (!StringUtils.isEmpty(obj.optString("spurec_fu2"))
					&& !obj.optString("spurec_fu2").contains("null")) {
				ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner)
						.loadImg(tanpeiyangDisIv,
								"http://images.example"
										+ obj.optString("spurec_fu2"),
								new ImageLoadingListener() {
									@Override
									public void onLoadingCancelled(String arg0,
											View arg1) {
										tanpeiyangBitmap = null;
									}

									@Override
									public void onLoadingComplete(String arg0,
											View arg1, Bitmap arg2) {
										tanpeiyangBitmap = ((BitmapDrawable) tanpeiyangDisIv
												.getDrawable()).getBitmap();
									}

									@Override
									public void onLoadingFailed(String arg0,
											View arg1, FailReason arg2) {
										tanpeiyangBitmap = null;
									}

									@Override
									public void onLoadingStarted(String arg0,
											View arg1) {
									}
								});

			}
		} else if (StringUtils.equals("showCommunity", type)) {
			// 查询所有医院
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				Toasts.show(context, "医院为空");
			} else {
				// Hospitals are listed under "array". An empty or missing list only shows a toast,
				// and the previous lists are left unchanged.
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					Toasts.show(context, "医院为空");
				} else {
					items.clear();
					words.clear();
					int size = itemArray.length();
					// A JSON error skips an entry in both lists at once, which keeps the dialog
					// row index and the items index the same.
					for (int i = 0; i < size; i++) {
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("com_id",
									tempJson.optString("com_id", ""));
							item.put("com_name",
									tempJson.optString("com_name", ""));
							items.add(item);
							words.add(tempJson.optString("com_name", ""));
						} catch (JSONException e) {
							continue;
						}
					}
					new AlertDialog.Builder(HZVisitsChatanAddActivity.this)
							.setTitle("选择医院")
							.setItems(words.toArray(new String[0]),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											((TextView) findViewById(R.id.visits_add_yiyuan))
													.setText(words.get(which));
											// which is the tapped row index and is valid in both
											// parallel lists.
											yiyuanId = items.get(which).get(
													"com_id");
											dialog.dismiss();
										}
									}).setNegativeButton("取消", null).show();
				}
			}
		} else if (StringUtils.equals(type, "doaddSputum")) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "添加失败失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "基础信息添加成功");
					// Worked example of num: with both images set, two uploads start and num
					// becomes 2. Each upload reply or failure takes one off, and only the reply
					// that brings num to 0 runs the final step. With no images, the final step
					// runs right here.
					id = jsonObject.optString("spurecid");
					sputum = jsonObject.optString("sputum");

					num = 0;
					// The "2" and "1" arguments tell the server which slot each upload belongs to;
					// both uploads use the record id from this reply.
					if (tanpeiyangBitmap != null) {
						API.uploadImage(HZVisitsChatanAddActivity.this,
								HZVisitsChatanAddActivity.this, true, id, "2",
								tanpeiyangBitmap);
						num++;
					}
					if (tantupianBitmap != null) {
						API.uploadImage(HZVisitsChatanAddActivity.this,
								HZVisitsChatanAddActivity.this, true, id, "1",
								tantupianBitmap);
						num++;
					}
					if (tanpeiyangBitmap == null && tantupianBitmap == null) {
						if (StringUtils.isNotBlank(visid)) {
							API.updateSputum(HZVisitsChatanAddActivity.this,
									HZVisitsChatanAddActivity.this, true, id,
									sputum, visid);
						} else {
							// The caller receives the new record id under "id" and the sputum
							// value under "um".
							Intent data = new Intent();
							data.putExtra("id", id);
							data.putExtra("um", sputum);
							setResult(Activity.RESULT_OK, data);
							finish();
						}
					}
				} else {
					Toasts.show(context, "添加失败，请稍后再试");
				}
			}
		} else if (StringUtils.equals(type, "uploadImage")) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "添加失败失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "图片上传成功");
				} else {
					Toasts.show(context, "图片上传失败");
				}
				// num is decremented whether the upload succeeded or not, so a failed image does
				// not stop the record from being finished.
				num--;
				if (num == 0) {
					if (StringUtils.isNotBlank(visid)) {
						API.updateSputum(HZVisitsChatanAddActivity.this,
								HZVisitsChatanAddActivity.this, true, id,
								sputum, visid);
					} else {
						Intent data = new Intent();
						data.putExtra("id", id);
						data.putExtra("um", sputum);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
		} else if (StringUtils.equals(type, "uploadImage1")) {
			// Handles uploads reported with this type the same way as the branch above, with its
			// own toasts, and decrements the same counter.
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "添加失败失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "图片1上传成功");
				} else {
					Toasts.show(context, "图片1上传失败");
				}
				num--;
				if (num == 0) {
					if (StringUtils.isNotBlank(visid)) {
						API.updateSputum(HZVisitsChatanAddActivity.this,
								HZVisitsChatanAddActivity.this, true, id,
								sputum, visid);
					} else {
						Intent data = new Intent();
						data.putExtra("id", id);
						data.putExtra("um", sputum);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
		} else if (StringUtils.equals(type, "uploadImage")) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "添加失败失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "图片2上传成功");
				} else {
					Toasts.show(context, "图片2上传失败");
				}
				num--;
				if (num == 0) {
					if (StringUtils.isNotBlank(visid)) {
						API.updateSputum(HZVisitsChatanAddActivity.this,
								HZVisitsChatanAddActivity.this, true, id,
								sputum, visid);
					} else {
						Intent data = new Intent();
						data.putExtra("id", id);
						data.putExtra("um", sputum);
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			}
		}

	}

	@Override
	public void onFail(Exception e, String type) {
		// Every failure, whatever request it belongs to, shows this toast and is counted against
		// num. A failed upload that was the last one outstanding still runs the final step.
		Toasts.show(context, "请求失败，请稍后再试");
		num--;
		if (num == 0) {
			if (StringUtils.isNotBlank(visid)) {
				API.updateSputum(HZVisitsChatanAddActivity.this,
						HZVisitsChatanAddActivity.this, true, id, sputum, visid);
			} else {
				Intent data = new Intent();
				data.putExtra("id", id);
				data.putExtra("um", sputum);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		}
	}

	private void changeIcon() {
		// Builds the popup only on the first call. Both options start their picker, dismiss the
		// popup and restore full window brightness.
		if (popupWindow == null) {
			popupView = View.inflate(this,
					R.layout.activity_popupwindow_selectedimages, null);
			popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					lighton();
				}
			});
			// A background drawable is set so that, with outside touches enabled, touching outside
			// the popup dismisses it and triggers lighton.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);// 获取焦点
			popupWindow.setOutsideTouchable(true);
			// Slides the popup content up from one parent height below to its final place over 200
			// ms, speeding up as it goes.
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT,
					1f, Animation.RELATIVE_TO_PARENT, 0f);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(200);
			popupView.findViewById(R.id.tvTakePhoto).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The camera intent gets no output Uri, so the reply holds only the
							// small "data" bitmap read by the first branch of onActivityResult.
							Intent camera = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(camera,
									CHOOSE_BIG_PICTURE_ZHENGMIAN);
							popupWindow.dismiss();
							lighton();
						}
					});
			popupView.findViewById(R.id.tvSelectPhoto).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent picture = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picture,
									IMAGE_REQUEST_CODE);
							popupWindow.dismiss();
							lighton();
						}
					});
		}
		// An open popup is dismissed first, which also runs lighton, so showAtLocation is never
		// called on a window that is already showing. The caller dims the window again right
		// after.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			lighton();
		}
		// The popup is anchored to the visits_add view, at the bottom, centered horizontally.
		popupWindow.showAtLocation((View) findViewById(R.id.visits_add),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupView.startAnimation(animation);
	}

	private void lightoff() {
		// Dims the whole activity window to 30% alpha while the popup is open.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
	}

	private void lighton() {
		// Restores full window alpha. It may run twice for one dismissal, through the explicit
		// call and through the dismiss listener, which is harmless.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}
}
