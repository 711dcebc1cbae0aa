/*
 * Records one follow-up visit for the signed-in patient: hospital, visit date, sputum result,
 * hospital-stay flag, liver and CT/X-ray results, drug selections, medicine-taking mode, up to two
 * special-medication weekdays and up to nine photos. onCreate wires the views and listeners, then
 * loadData sends three requests whose replies come back through onSuccess, keyed by a type string,
 * and prefill the drugs, the taking mode and the weekday boxes. The sputum screen, the drug list
 * and the camera, gallery and crop intents all return through onActivityResult, which writes into
 * the shared fields; photo results land in the slot named by picType, so picType must be set
 * before the picker starts. Saving posts the visit and two preference saves; when the visit
 * succeeds, each filled photo slot is uploaded and num counts the pending uploads until the screen
 * can finish.
 */
package com.velriria.yyhuanzhe.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.utils.SPUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HZVisitsAddActivity extends BaseActivity implements View.OnClickListener,DataListener{
	/**
	 * Tag for every Log call in this class.
	 */
	private static final String TAG = "HZVisitsAddActivity";
	
	/**
	 * Request code for the camera; its branch in onActivityResult reads the small bitmap the
	 * camera app puts in the "data" extra.
	 */
	private static final int CHOOSE_BIG_PICTURE_ZHENGMIAN = 0;
	
	/**
	 * Request code for the gallery pick; its branch looks up the file path and decodes the whole
	 * file.
	 */
	private static final int IMAGE_REQUEST_CODE = 1;
	/**
	 * Request code for the crop intent built in startPhotoZoom; its branch reads the cropped
	 * bitmap from the "data" extra.
	 */
	private static final int PHOTO_REQUEST_CUT = 2;
	
	/**
	 * The photo-source popup, its view and its slide-in animation are built once by changeIcon and
	 * reused on every later tap.
	 */
	private View popupView;
	private PopupWindow popupWindow;
	private TranslateAnimation animation;
	/**
	 * Photo slot 1 to 9 chosen by the last thumbnail tap; onActivityResult reads it to pick which
	 * bitmap field and ImageView get the result. Being static, it is shared by every instance of
	 * this activity, and the value 0 matches no case, so results are dropped.
	 */
	static int picType;
	
	
	/**
	 * Bitmap per photo slot; after the visit is saved, each non-null one is uploaded with the slot
	 * number minus one as its index.
	 */
	Bitmap 	bitmap1,bitmap2,bitmap3,bitmap4,bitmap5,bitmap6,bitmap7,bitmap8,bitmap9;
	/**
	 * Thumbnails for the nine slots; filling slot n shows slot n+1 if it was GONE, so slots open
	 * one at a time.
	 */
	ImageView iv1,iv2,iv3,iv4,iv5,iv6,iv7,iv8,iv9,shifouzhuyuanIv;
	
	/**
	 * items and words are filled side by side from the hospital list reply, so a dialog index maps
	 * to the same hospital in both.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String,String>>();
	List<String> words = new ArrayList<String>();
	/**
	 * com_id of the chosen hospital; save refuses to run while it is empty.
	 */
	String yiyuanId;
	/**
	 * Id returned by the sputum screen; it is passed back to that screen on the next visit and
	 * sent with the save.
	 */
	String spuid = "";
	TextView timeTv;
	/**
	 * Visit date as year-month-day without zero padding, set only by the date picker; save refuses
	 * while it is empty.
	 */
	String time;
	/**
	 * Hospital-stay flag sent on save: "2" at start, flipped between "2" and "1" by each tap on
	 * its row.
	 */
	String shifouzhuyuan = "2";
	/**
	 * Sputum result code from the sputum screen: "1", "2" or "0" are shown as text; any other
	 * value leaves the text unchanged.
	 */
	String sputum;
	/**
	 * Two-digit code that the Drugs2 reply or the drug list sets; it is sent on save and passed to
	 * the drug list.
	 */
	public String firstTime = "";
	/**
	 * drugs1 to drugs4 are comma-joined lists, prefilled from the Drugs2 reply and replaced by the
	 * drug list; save needs at least one of the four non-empty.
	 */
	String drugs1 = "";
	String drugs11 = "";
	String drugs2 = "";
	String drugs3 = "";
	String drugs4 = "";

	/**
	 * drugs5 is sent on save and drugs6 is passed to the drug list; both are cleared when either
	 * radio pair switches from one choice to the other.
	 */
	String drugs5 = "";
	String drugs6 = "";
	/**
	 * -1 until a reply or a tap sets it; 0 for the rd_dianj button and 1 for rd_shiping. It is
	 * sent as a string, so an untouched form sends "-1".
	 */
	private int TakingMedicineType = -1 ;
	/**
	 * -1 until set; 0 for rd_no and 1 for rd_yes. Only at 1 does getTimes read the weekday boxes.
	 */
	private int SpecialMedication = -1 ;
	/**
	 * The seven weekday boxes; their listeners allow at most two checked and keep the two at least
	 * three places apart around the ring of seven.
	 */
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	private CheckBox checkBox4;
	private CheckBox checkBox5;
	private CheckBox checkBox6;
	private CheckBox checkBox7;

	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	/**
	 * Slot i holds the number i+1 as text while box i+1 is checked and an empty string otherwise.
	 */
	private String[] checkedDays = {"","","","","","",""};
	/**
	 * Day numbers split from the special_drinktime reply; each one checks the matching box.
	 */
	private String[] drinktimes;
	/**
	 * Number of checked weekday boxes; a check made while it is already 2 is undone at once.
	 */
	private int times = 0;
	/**
	 * Container of the weekday boxes; shown only while SpecialMedication is 1.
	 */
	private LinearLayout llTiem;

	/**
	 * Wires all click targets to onClick, attaches the weekday and radio listeners, then calls
	 * loadData last, so the listeners are already in place when the replies tick boxes and radios.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hz_visits_add);
		// Every clickable row goes to the single onClick switch, which branches on the view id.
		findViewById(R.id.public_title_back).setOnClickListener(this);
		findViewById(R.id.public_save_tx).setOnClickListener(this);
		
		findViewById(R.id.visits_add_yiyuan_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_tanjian_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_zhuyuan_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_shiyongyaopin_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_shijian_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_gangongneng_layout).setOnClickListener(this);
		findViewById(R.id.visits_add_ctx_layout).setOnClickListener(this);
		
		//照片
		findViewById(R.id.visits_1_img).setOnClickListener(this);
		findViewById(R.id.visits_2_img).setOnClickListener(this);
		findViewById(R.id.visits_3_img).setOnClickListener(this);
		findViewById(R.id.visits_4_img).setOnClickListener(this);
		findViewById(R.id.visits_5_img).setOnClickListener(this);
		findViewById(R.id.visits_6_img).setOnClickListener(this);
		findViewById(R.id.visits_7_img).setOnClickListener(this);
		findViewById(R.id.visits_8_img).setOnClickListener(this);
		findViewById(R.id.visits_9_img).setOnClickListener(this);
		// The same views are kept as fields so onActivityResult can set bitmaps and reveal the
		// next slot.
		iv1 = (ImageView)findViewById(R.id.visits_1_img);
		iv2 = (ImageView)findViewById(R.id.visits_2_img);
		iv3 = (ImageView)findViewById(R.id.visits_3_img);
		iv4 = (ImageView)findViewById(R.id.visits_4_img);
		iv5 = (ImageView)findViewById(R.id.visits_5_img);
		iv6 = (ImageView)findViewById(R.id.visits_6_img);
		iv7 = (ImageView)findViewById(R.id.visits_7_img);
		iv8 = (ImageView)findViewById(R.id.visits_8_img);
		iv9 = (ImageView)findViewById(R.id.visits_9_img);
		shifouzhuyuanIv = (ImageView)findViewById(R.id.visits_add_zhuyuan_iv);
		
		timeTv = (TextView)findViewById(R.id.visits_add_shijian);


		// rd_dianj and rd_shiping set TakingMedicineType; rd_no and rd_yes set SpecialMedication.
		radioButton1 = (RadioButton)findViewById(R.id.rd_dianj);
		radioButton2 = (RadioButton)findViewById(R.id.rd_shiping);
		radioButton3= (RadioButton)findViewById(R.id.rd_no);
		radioButton4 = (RadioButton)findViewById(R.id.rd_yes);

		// Box n stands for weekday n; getTimes and the special_drinktime reply both use the
		// numbers 1 to 7.
		checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
		checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
		checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
		checkBox6 = (CheckBox) findViewById(R.id.checkbox6);
		checkBox7 = (CheckBox) findViewById(R.id.checkbox7);
		 llTiem = (LinearLayout) findViewById(R.id.time);

		// Checking box 1 disables boxes 2, 3, 6 and 7, its neighbours within two places around the
		// ring, so a second check can only be box 4 or 5. Unchecking re-enables a neighbour only
		// when no other checked box also blocks it.
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				// With two boxes already checked, the new check is undone and a toast explains the
				// two-per-week limit.
				if (times> 1) {
					checkBox1.setChecked(false);
					Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
				}else {
					times ++;
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
					checkBox3.setEnabled(false);
					checkBox3.setFocusable(false);

					checkBox6.setEnabled(false);
					checkBox6.setFocusable(false);
					checkBox7.setEnabled(false);
					checkBox7.setFocusable(false);
					checkedDays[0] = "1";
				}
			} else {

					// Box 5 also blocks 6 and 7, so they come back only while box 5 is clear; if
					// it is checked, box 3, which box 5 blocks, stays disabled.
					if(!checkBox5.isChecked()){
						checkBox6.setEnabled(true);
						checkBox6.setFocusable(true);
						checkBox7.setEnabled(true);
						checkBox7.setFocusable(true);
					}else {
						checkBox3.setEnabled(false);
						checkBox3.setFocusable(false);
					}

					// Box 4 also blocks 2 and 3. This branch may re-enable box 3 even when box 5
					// is checked, so the check that follows disables it again.
					if(!checkBox4.isChecked()){
						checkBox2.setEnabled(true);
						checkBox2.setFocusable(true);
						checkBox3.setEnabled(true);
						checkBox3.setFocusable(true);
					}else {
					checkBox6.setEnabled(false);
					checkBox6.setFocusable(false);
					}
					if(checkBox5.isChecked()){
						checkBox3.setEnabled(false);
						checkBox3.setFocusable(false);
					}
					checkedDays[0] = "";
					times--;
			}


			}
		});
		// Box 2 follows the same ring rule: it blocks 1, 3, 4 and 7, and on uncheck boxes 6 and 5,
		// the other boxes that could hold those, decide what comes back.
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				if (times> 1) {
					checkBox2.setChecked(false);
					Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
				}else {
					times++;
					checkBox3.setEnabled(false);
					checkBox3.setFocusable(false);
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
					checkBox1.setEnabled(false);
					checkBox1.setFocusable(false);
					checkBox7.setEnabled(false);
					checkBox7.setFocusable(false);
					checkedDays[1] = "2";
				}
			} else {
				if(!checkBox6.isChecked()){
					checkBox1.setEnabled(true);
					checkBox1.setFocusable(true);
					checkBox7.setEnabled(true);
					checkBox7.setFocusable(true);
				}else {
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
				}
				if(!checkBox5.isChecked()){
					checkBox3.setEnabled(true);
					checkBox3.setFocusable(true);
					checkBox4.setEnabled(true);
					checkBox4.setFocusable(true);
				}else {
					checkBox7.setEnabled(false);
					checkBox7.setFocusable(false);
				}
				// Runs last because the box 5 branch above can re-enable box 4 while box 6 still
				// blocks it.
				if(checkBox6.isChecked()){
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
				}

				checkedDays[1] = "";
				times--;
			}

			}
		});
		// Box 3 blocks 1, 2, 4 and 5; on uncheck, box 7 guards 1, 2 and 5, and box 6 guards 4, 5
		// and 1.
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				if (times> 1) {
					checkBox3.setChecked(false);
					Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
				}else {
					times++;
					checkBox1.setEnabled(false);
					checkBox1.setFocusable(false);
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
					checkedDays[2] = "3";
				}
			} else {
				if(!checkBox7.isChecked()){
					checkBox1.setEnabled(true);
					checkBox1.setFocusable(true);
					checkBox2.setEnabled(true);
					checkBox2.setFocusable(true);
				}else {
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
				}
				if(!checkBox6.isChecked()){
					checkBox4.setEnabled(true);
					checkBox4.setFocusable(true);
					checkBox5.setEnabled(true);
					checkBox5.setFocusable(true);
				}else {
					checkBox1.setEnabled(false);
					checkBox1.setFocusable(false);
				}
				// Disables box 5 again after the box 6 branch may have enabled it while box 7 is
				// still checked.
				if(checkBox7.isChecked()){
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
				}
				checkedDays[2] = "";
				times--;
			}

			}
		});
		// Box 4 blocks 2, 3, 5 and 6; on uncheck, box 7 guards 5, 6 and 2, and box 1 guards 2, 3
		// and 6.
		checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				if (times> 1) {
					checkBox4.setChecked(false);
					Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
				}else {
					times++;
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
					checkBox6.setEnabled(false);
					checkBox6.setFocusable(false);
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
					checkBox3.setEnabled(false);
					checkBox3.setFocusable(false);
					checkedDays[3] = "4";
				}
			} else {
				if(!checkBox7.isChecked()){
					checkBox5.setEnabled(true);
					checkBox5.setFocusable(true);
					checkBox6.setEnabled(true);
					checkBox6.setFocusable(true);
				}else {
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
				}
				if(!checkBox1.isChecked()){
					checkBox2.setEnabled(true);
					checkBox2.setFocusable(true);
					checkBox3.setEnabled(true);
					checkBox3.setFocusable(true);
				}else {
					checkBox6.setEnabled(false);
					checkBox6.setFocusable(false);
				}
				if(checkBox7.isChecked()){
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
				}
				checkedDays[3] = "";
				times--;
			}

			}
		});
		// Box 5 blocks 3, 4, 6 and 7; on uncheck, box 2 guards 3, 4 and 7, and box 1 guards 6, 7
		// and 3.
		checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					if (times> 1) {
						checkBox5.setChecked(false);
						Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
					}else {
						times++;
						checkBox6.setEnabled(false);
						checkBox6.setFocusable(false);
						checkBox7.setEnabled(false);
						checkBox7.setFocusable(false);
						checkBox3.setEnabled(false);
						checkBox3.setFocusable(false);
						checkBox4.setEnabled(false);
						checkBox4.setFocusable(false);
						checkedDays[4] = "5";
					}
				} else {
				if(!checkBox2.isChecked()){
					checkBox3.setEnabled(true);
					checkBox3.setFocusable(true);
					checkBox4.setEnabled(true);
					checkBox4.setFocusable(true);
				}else {
					checkBox7.setEnabled(false);
					checkBox7.setFocusable(false);
				}
				if(!checkBox1.isChecked()){
					checkBox6.setEnabled(true);
					checkBox6.setFocusable(true);
					checkBox7.setEnabled(true);
					checkBox7.setFocusable(true);
				}else {
					checkBox3.setEnabled(false);
					checkBox3.setFocusable(false);
				}
				if(checkBox2.isChecked()){
					checkBox7.setEnabled(false);
					checkBox7.setFocusable(false);
				}
				checkedDays[4] = "";
				times--;
			}

			}
		});


		// Box 6 blocks 1, 4, 5 and 7; on uncheck, box 2 guards 1, 7 and 4, and box 3 guards 4, 5
		// and 1.
		checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					if (times> 1) {
						checkBox6.setChecked(false);
						Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
					}else {
						times++;
						checkBox1.setEnabled(false);
						checkBox1.setFocusable(false);
						checkBox7.setEnabled(false);
						checkBox7.setFocusable(false);
						checkBox4.setEnabled(false);
						checkBox4.setFocusable(false);
						checkBox5.setEnabled(false);
						checkBox5.setFocusable(false);
						checkedDays[5] = "6";
					}
				} else {
				if(!checkBox2.isChecked()){
					checkBox1.setEnabled(true);
					checkBox1.setFocusable(true);
					checkBox7.setEnabled(true);
					checkBox7.setFocusable(true);
				}else {
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
				}
				if(!checkBox3.isChecked()){
					checkBox4.setEnabled(true);
					checkBox4.setFocusable(true);
					checkBox5.setEnabled(true);
					checkBox5.setFocusable(true);
				}else {
					checkBox1.setEnabled(false);
					checkBox1.setFocusable(false);
				}
				if(checkBox2.isChecked()){
					checkBox4.setEnabled(false);
					checkBox4.setFocusable(false);
				}
				checkedDays[5] = "";
				times--;
			}

			}
		});
		// Box 7 blocks 1, 2, 5 and 6; on uncheck, box 3 guards 1, 2 and 5, and box 4 guards 5, 6
		// and 2.
		checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					if (times> 1) {
						checkBox7.setChecked(false);
						Toasts.show(HZVisitsAddActivity.this.context, "特殊药物一周最多服药两次");
					}else {
						times++;
						checkBox5.setEnabled(false);
						checkBox5.setFocusable(false);
						checkBox6.setEnabled(false);
						checkBox6.setFocusable(false);
						checkBox1.setEnabled(false);
						checkBox1.setFocusable(false);
						checkBox2.setEnabled(false);
						checkBox2.setFocusable(false);
						checkedDays[6] = "7";
					}
				} else {
				if(!checkBox3.isChecked()){
					checkBox1.setEnabled(true);
					checkBox1.setFocusable(true);
					checkBox2.setEnabled(true);
					checkBox2.setFocusable(true);
				}else {
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
				}
				if(!checkBox4.isChecked()){
					checkBox5.setEnabled(true);
					checkBox5.setFocusable(true);
					checkBox6.setEnabled(true);
					checkBox6.setFocusable(true);
				}else {
					checkBox2.setEnabled(false);
					checkBox2.setFocusable(false);
				}
				if(checkBox3.isChecked()){
					checkBox5.setEnabled(false);
					checkBox5.setFocusable(false);
				}
				checkedDays[6] = "";
				times--;
			}
			}
		});



		// Moving from 1 to 0 clears drugs5 and drugs6; the first choice from -1 keeps them. These
		// listeners also fire when the replies in onSuccess check a radio.
		radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (TakingMedicineType == 1) {
						drugs5 = "";
						drugs6 = "";
					}
					TakingMedicineType = 0;
				}
			}
		});
		radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (TakingMedicineType == 0) {
						drugs5 = "";
						drugs6 = "";
					}
					TakingMedicineType = 1;
				}
			}
		});
		// Choosing no hides the weekday boxes and stores false under the preference key that
		// getTimes also writes.
		radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (SpecialMedication == 1) {
						drugs5 = "";
						drugs6 = "";
					}
					SpecialMedication = 0;
					llTiem.setVisibility(View.GONE);
					SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",false);
				}
			}
		});
		// Choosing yes shows the weekday boxes and stores true under that key; the boxes keep
		// whatever ticks they had.
		radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (SpecialMedication == 0) {
						drugs5 = "";
						drugs6 = "";
					}
					SpecialMedication = 1;
					llTiem.setVisibility(View.VISIBLE);
					SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",true);
				}
			}
		});




		// The replies arrive later through onSuccess and fill the drug lists, the radios and the
		// weekday boxes.
		loadData();
	}
	/**
	 * No work beyond the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	/**
	 * Builds the checked day numbers in ascending order, only while SpecialMedication is 1; for
	 * example, boxes 1 and 4 give "1,4,", trimmed to "1,4". It also stores whether any day was
	 * ticked, and returns "" when special medication is off or no box is ticked.
	 */
	private String getTimes(){
		String Times = "";
		if (SpecialMedication==1){
			if (checkBox1.isChecked()) {
				Times += "1,";
			}
			if (checkBox2.isChecked()) {
				Times += "2,";
			}
			if(checkBox3.isChecked()) {
				Times += "3,";
			}
			if(checkBox4.isChecked()) {
				Times += "4,";
			}
			if(checkBox5.isChecked()){
				Times += "5,";
			}
			if(checkBox6.isChecked()){
				Times += "6,";
			}
			if(checkBox7.isChecked()) {
				Times += "7,";
			}
			// Any non-empty result ends in a comma and is at least two characters long, so this
			// drops only that comma; an empty string is left alone.
			if (Times.length()>1){
				Times = Times.substring(0, Times.length()-1);
			}
			if (!Times.equals("")){
				SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",true);
			}else {
				SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",false);
			}
				Log.i(TAG, "getTimestimes: "+Times);
		}else {
			SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",false);
		}
			return Times;
	}

	/**
	 * Sends three requests with this activity as listener; their replies come to onSuccess as
	 * "Drugs2", "TakingMedicineType" and "SpecialMedication".
	 */
	private void loadData() {
		API.Drugs2(this,this,true);
		API.TakingMedicineType(this,this,true, UserCenter.getId());
		API.SpecialMedication(this,this,true,UserCenter.getId());
		
	}
	
    /**
     * Starts a square crop of 200 by 200 pixels, returned inline as a bitmap; the result reaches
     * the PHOTO_REQUEST_CUT branch and fills slot picType.
     */
    private void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
	
	/**
	 * No cleanup beyond the base class.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Branches on the request code: camera, gallery and crop results fill photo slot picType, 100
	 * is the sputum screen and 101 is the drug list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    System.out.println("照片返回");

		// The camera branch does not check resultCode; it only needs an Intent, and a cancelled
		// capture usually returns none.
		if (requestCode == CHOOSE_BIG_PICTURE_ZHENGMIAN && data != null) {
		    System.out.println("拍摄返回");
			Bundle extras = data.getExtras();
			// Only the small thumbnail in the "data" extra is used, since the capture intent gave
			// no output location.
			Bitmap mImageBitmap = (Bitmap) extras.get("data");
			// In every slot case, the old bitmap is recycled before it is replaced, the new one is
			// shown, and the next thumbnail is revealed; for example, picType 3 fills bitmap3 and
			// iv3 and shows iv4. Slot 9 has no next slot.
			switch (picType) {
			case 1:
				if(bitmap1!=null){
			    	bitmap1.recycle();
			    }
				bitmap1 = mImageBitmap;
				iv1.setImageBitmap(bitmap1);
				if(iv2.getVisibility()==View.GONE){
					iv2.setVisibility(View.VISIBLE);
				}
				break;
			case 2:
				if(bitmap2!=null){
			    	bitmap2.recycle();
			    }
				bitmap2 = mImageBitmap;
				iv2.setImageBitmap(bitmap2);
				if(iv3.getVisibility()==View.GONE){
					iv3.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				if(bitmap3!=null){
			    	bitmap3.recycle();
			    }
				bitmap3 = mImageBitmap;
				iv3.setImageBitmap(bitmap3);
				if(iv4.getVisibility()==View.GONE){
					iv4.setVisibility(View.VISIBLE);
				}
				break;
			case 4:
				if(bitmap4!=null){
			    	bitmap4.recycle();
			    }
				bitmap4 = mImageBitmap;
				iv4.setImageBitmap(bitmap4);
				if(iv5.getVisibility()==View.GONE){
					iv5.setVisibility(View.VISIBLE);
				}
				break;
			case 5:
				if(bitmap5!=null){
			    	bitmap5.recycle();
			    }
				bitmap5 = mImageBitmap;
				iv5.setImageBitmap(bitmap5);
				if(iv6.getVisibility()==View.GONE){
					iv6.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				if(bitmap6!=null){
			    	bitmap6.recycle();
			    }
				bitmap6 = mImageBitmap;
				iv6.setImageBitmap(bitmap6);
				if(iv7.getVisibility()==View.GONE){
					iv7.setVisibility(View.VISIBLE);
				}
				break;
			case 7:
				if(bitmap7!=null){
					bitmap7.recycle();
			    }
				bitmap7 = mImageBitmap;
				iv7.setImageBitmap(bitmap7);
				if(iv8.getVisibility()==View.GONE){
					iv8.setVisibility(View.VISIBLE);
				}
				break;
			case 8:
				if(bitmap8!=null){
			    	bitmap8.recycle();
			    }
				bitmap8 = mImageBitmap;
				iv8.setImageBitmap(bitmap8);
				if(iv9.getVisibility()==View.GONE){
					iv9.setVisibility(View.VISIBLE);
				}
				break;
			case 9:
				if(bitmap9!=null){
			    	bitmap9.recycle();
			    }
				bitmap9 = mImageBitmap;
				iv9.setImageBitmap(bitmap9);
				break;
			default:
				break;
			}
		} else if (IMAGE_REQUEST_CODE == requestCode && data != null) {// 相册回调
		    System.out.println("相册返回");
			// Only a confirmed pick is used; a cancel leaves every slot as it was.
			if (resultCode == RESULT_OK) {
				try {
				
					Uri selectedImage = data.getData();
					// Looks up the file path in the DATA column and closes the cursor in finally
					// even if the lookup throws, then decodes the whole file.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String path;
					try {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						path = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}
					Bitmap mImageBitmap = BitmapFactory.decodeFile(path);
					switch (picType) {
					case 1:
						if(bitmap1!=null){
					    	bitmap1.recycle();
					    }
						bitmap1 = mImageBitmap;
						iv1.setImageBitmap(bitmap1);
						if(iv2.getVisibility()==View.GONE){
							iv2.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						if(bitmap2!=null){
					    	bitmap2.recycle();
					    }
						bitmap2 = mImageBitmap;
						iv2.setImageBitmap(bitmap2);
						if(iv3.getVisibility()==View.GONE){
							iv3.setVisibility(View.VISIBLE);
						}
						break;
					case 3:
						if(bitmap3!=null){
					    	bitmap3.recycle();
					    }
						bitmap3 = mImageBitmap;
						iv3.setImageBitmap(bitmap3);
						if(iv4.getVisibility()==View.GONE){
							iv4.setVisibility(View.VISIBLE);
						}
						break;
					case 4:
						if(bitmap4!=null){
					    	bitmap4.recycle();
					    }
						bitmap4 = mImageBitmap;
						iv4.setImageBitmap(bitmap4);
						if(iv5.getVisibility()==View.GONE){
							iv5.setVisibility(View.VISIBLE);
						}
						break;
					case 5:
						if(bitmap5!=null){
					    	bitmap5.recycle();
					    }
						bitmap5 = mImageBitmap;
						iv5.setImageBitmap(bitmap5);
						if(iv6.getVisibility()==View.GONE){
							iv6.setVisibility(View.VISIBLE);
						}
						break;
					case 6:
						if(bitmap6!=null){
					    	bitmap6.recycle();
					    }
						bitmap6 = mImageBitmap;
						iv6.setImageBitmap(bitmap6);
						if(iv7.getVisibility()==View.GONE){
							iv7.setVisibility(View.VISIBLE);
						}
						break;
					case 7:
						if(bitmap7!=null){
					    	bitmap7.recycle();
					    }
						bitmap7 = mImageBitmap;
						iv7.setImageBitmap(bitmap7);
						if(iv8.getVisibility()==View.GONE){
							iv8.setVisibility(View.VISIBLE);
						}
						break;
					case 8:
						if(bitmap8!=null){
					    	bitmap8.recycle();
					    }
						bitmap8 = mImageBitmap;
						iv8.setImageBitmap(bitmap8);
						if(iv9.getVisibility()==View.GONE){
							iv9.setVisibility(View.VISIBLE);
						}
						break;
					case 9:
						if(bitmap9!=null){
					    	bitmap9.recycle();
					    }
						bitmap9 = mImageBitmap;
						iv9.setImageBitmap(bitmap9);
						break;
					default:
						break;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode == PHOTO_REQUEST_CUT) {
			// An empty crop result shows a toast and leaves the slots alone.
			if (data == null) {
                Toasts.show(this, "未返回数据");
                return;
            }
            try {
            	// The cropped image comes back as a Parcelable and is cast to Bitmap in each case;
            	// any failure is silently ignored.
            	Parcelable data2 = data.getParcelableExtra("data");
            	switch (picType) {
				case 1:
					if(bitmap1!=null){
				    	bitmap1.recycle();
				    }
					bitmap1 = (Bitmap) data2;
					iv1.setImageBitmap(bitmap1);
					if(iv2.getVisibility()==View.GONE){
						iv2.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					if(bitmap2!=null){
				    	bitmap2.recycle();
				    }
					bitmap2 = (Bitmap) data2;
					iv2.setImageBitmap(bitmap2);
					if(iv3.getVisibility()==View.GONE){
						iv3.setVisibility(View.VISIBLE);
					}
					break;
				case 3:
					if(bitmap3!=null){
				    	bitmap3.recycle();
				    }
					bitmap3 = (Bitmap) data2;
					iv3.setImageBitmap(bitmap3);
					if(iv4.getVisibility()==View.GONE){
						iv4.setVisibility(View.VISIBLE);
					}
					break;
				case 4:
					if(bitmap4!=null){
				    	bitmap4.recycle();
				    }
					bitmap4 = (Bitmap) data2;
					iv4.setImageBitmap(bitmap4);
					if(iv5.getVisibility()==View.GONE){
						iv5.setVisibility(View.VISIBLE);
					}
					break;
				case 5:
					if(bitmap5!=null){
				    	bitmap5.recycle();
				    }
					bitmap5 = (Bitmap) data2;
					iv5.setImageBitmap(bitmap5);
					if(iv6.getVisibility()==View.GONE){
						iv6.setVisibility(View.VISIBLE);
					}
					break;
				case 6:
					if(bitmap6!=null){
				    	bitmap6.recycle();
				    }
					bitmap6 = (Bitmap) data2;
					iv6.setImageBitmap(bitmap6);
					if(iv7.getVisibility()==View.GONE){
						iv7.setVisibility(View.VISIBLE);
					}
					break;
				case 7:
					if(bitmap7!=null){
				    	bitmap7.recycle();
				    }
					bitmap7 = (Bitmap) data2;
					iv7.setImageBitmap(bitmap7);
					if(iv8.getVisibility()==View.GONE){
						iv8.setVisibility(View.VISIBLE);
					}
					break;
				case 8:
					if(bitmap8!=null){
				    	bitmap8.recycle();
				    }
					bitmap8 = (Bitmap) data2;
					iv8.setImageBitmap(bitmap8);
					if(iv9.getVisibility()==View.GONE){
						iv9.setVisibility(View.VISIBLE);
					}
					break;
				case 9:
					if(bitmap9!=null){
				    	bitmap9.recycle();
				    }
					bitmap9 = (Bitmap) data2;
					iv9.setImageBitmap(bitmap9);
					break;
				default:
					break;
				}
            } catch (Exception e) {
           
            }
		}else if(requestCode==100){
			switch (resultCode) {
			case RESULT_OK:
				Bundle b = data.getExtras();
				spuid = b.getString("id");
				sputum = b.getString("um");
				TextView sputumTv = ((TextView)findViewById(R.id.visits_add_tanjian));
				if(StringUtils.equals(sputum, "1")){
					sputumTv.setText("阳性");
				}else if(StringUtils.equals(sputum, "2")){
					sputumTv.setText("阴性");
				}else if(StringUtils.equals(sputum, "0")){
					sputumTv.setText("未查");
				}
				break;
			// Result 101 on this request updates only drugs1 to drugs4, not firstTime, drugs5 or
			// drugs6.
			case 101:
				Bundle b3 = data.getExtras();
				drugs1 = b3.getString("drugs1");
				drugs2 = b3.getString("drugs2");
				drugs3 = b3.getString("drugs3");
				drugs4 = b3.getString("drugs4");
				// The status line reads "已选择" as soon as any of the four lists is non-empty, and
				// is blank otherwise.
				if(StringUtils.isEmpty(drugs1)&&StringUtils.isEmpty(drugs2)&&StringUtils.isEmpty(drugs3)&&StringUtils.isEmpty(drugs4)){
					((TextView)findViewById(R.id.drugs_status_tv)).setText("");
				}else{
					((TextView)findViewById(R.id.drugs_status_tv)).setText("已选择");
				}
				break;
			default:
				break;
			}
		}else if(requestCode==101){
			// The drug list: result 101 brings drugs1 to drugs6 and firstTime, and RESULT_OK
			// brings sputum values instead.
			switch (resultCode) {
			case RESULT_OK:
				Bundle b = data.getExtras();
				spuid = b.getString("id");
				sputum = b.getString("um");
				break;
			case 101:
				Bundle b2 = data.getExtras();
				// Kept as "<time>,<ids>", the form the picker reads back; drugs11 has the bare ids.
				drugs1 = StringUtils.isEmpty(b2.getString("drugs1")) ? "" : b2.getString("firstTime") + "," + b2.getString("drugs1");
				drugs2 = b2.getString("drugs2");
				drugs3 = b2.getString("drugs3");
				drugs4 = b2.getString("drugs4");
				firstTime = b2.getString("firstTime");
				// drugs11 keeps the ids exactly as returned, and save sends it in place of drugs1.
				drugs11 = b2.getString("drugs1");
				// drugs6 goes back to the drug list on the next open, and drugs5 is sent on save.
				drugs6 = b2.getString("drugs6");
				drugs5 = b2.getString("drugs5");
				Log.e(TAG,"drugs1:---"+drugs1);
				if(StringUtils.isEmpty(drugs1)&&StringUtils.isEmpty(drugs2)&&StringUtils.isEmpty(drugs3)&&StringUtils.isEmpty(drugs4)){
					((TextView)findViewById(R.id.drugs_status_tv)).setText("");
				}else{
					((TextView)findViewById(R.id.drugs_status_tv)).setText("已选择");
				}
				break;
			default:
				break;
			}
		}
	} 
	
    
	
    /**
     * Builds the camera-or-gallery popup the first time, then reopens it anchored at the bottom
     * centre of the root layout and slides it up from one parent height below over 200 ms. The
     * caller dims the window afterwards, and every dismiss path restores full brightness.
     */
    private void changeIcon() {
		if (popupWindow == null) {
			popupView = View.inflate(this,
					R.layout.activity_popupwindow_selectedimages, null);

			popupWindow = new PopupWindow(popupView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

			popupWindow
					.setOnDismissListener(new PopupWindow.OnDismissListener() {

						@Override
						public void onDismiss() {
							lighton();
						}
					});
			// PopupWindow needs a background for outside taps and the back key to dismiss it, so
			// one is set together with outside-touchable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

			// 设置自动获取焦点
			popupWindow.setFocusable(true);
			// 设置允许在外点击消失
			popupWindow.setOutsideTouchable(true);

			// 弹出动画
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
					Animation.RELATIVE_TO_PARENT, 0f,Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0f);

			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(200);

			// 拍照
			popupView.findViewById(R.id.tvTakePhoto).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// No output location is given, so the camera returns only a thumbnail
							// in the result extras.
							Intent openCameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(openCameraIntent,
									CHOOSE_BIG_PICTURE_ZHENGMIAN);

							popupWindow.dismiss();
							lighton();
						}

					});

			// 选择照片
			popupView.findViewById(R.id.tvSelectPhoto).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, IMAGE_REQUEST_CODE);

							popupWindow.dismiss();
							lighton();
						}

					});
		}

		// A popup already showing is dismissed first, which also restores brightness before the
		// caller dims the window again.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			lighton();
		}

		popupWindow.showAtLocation((View) findViewById(R.id.visits_add),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		popupView.startAnimation(animation);
	}
    
    /**
     * lightoff and lighton set the alpha of the whole window to 0.3 and 1.0 while the popup is
     * open.
     */
    private void lightoff() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);
    }
    private void lighton() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1.0f;
        getWindow().setAttributes(lp);
    }

	/**
	 * Every click target set in onCreate comes here and is matched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.public_title_back:
			finish();
			break;
		case R.id.public_save_tx:
			// Checks run in this order and stop at the first failure: hospital, date, then at
			// least one drug list. The lists are prefilled by the Drugs2 reply, so the last
			// message says the previous medication was not found.
			if (StringUtils.isEmpty(yiyuanId)) {
				Toasts.show(context, "请选择医院");
				return;
			}
			if (StringUtils.isEmpty(time)) {
				Toasts.show(context, "请选择就诊时间");
				return;
			}
			if(StringUtils.isEmpty(drugs1)&&StringUtils.isEmpty(drugs2)&&StringUtils.isEmpty(drugs3)&&StringUtils.isEmpty(drugs4)){
				Toasts.show(context, "未获取到上次用药，请选择使用药品！");
				return;
			}
			// The shown text is sent as "1" for normal and "2" for abnormal; any other text, such
			// as not tested, is sent as it stands.
			String vis_liverfun = ((TextView) findViewById(R.id.visits_add_gangongneng)).getText().toString();
			if (StringUtils.equals(vis_liverfun, "正常")) {
				vis_liverfun = "1";
			} else if (StringUtils.equals(vis_liverfun, "异常")) {
				vis_liverfun = "2";
			}
			String vis_ctx = ((TextView) findViewById(R.id.visits_add_ctx)).getText().toString();
			if (StringUtils.equals(vis_ctx, "正常")) {
				vis_ctx = "1";
			} else if (StringUtils.equals(vis_ctx, "异常")) {
				vis_ctx = "2";
			}
			// Sends drugs11 rather than drugs1, the two type codes as strings (possibly "-1"), and
			// the weekday list from getTimes.
			API.doaddVisit(this,this,true, UserCenter.getId(),
												yiyuanId, 
												time, 
												spuid, 
												sputum, 
												shifouzhuyuan, 
												vis_ctx, 
												vis_liverfun, firstTime, drugs11, drugs2, drugs3, drugs4, drugs5, SpecialMedication+"", TakingMedicineType +"",getTimes());
			// Both preference saves go out together with the visit, without waiting for its reply;
			// each one shows its own toast on success.
			API.TakingMedicineTypeSave(this,this,true, UserCenter.getId(),TakingMedicineType +"");
			API.SpecialMedicationSave(this,this,true, UserCenter.getId(),getTimes(),SpecialMedication +"");
			break;
			//性别
		case R.id.knits_add_xingbie_layout:
			new AlertDialog.Builder(this)
			.setTitle("性别")
			.setItems(new String[] {"男", "女"}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.knits_add_xingbie)).setText("男");
					} else if (which == 1) {
						((TextView) findViewById(R.id.knits_add_xingbie)).setText("女");
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.knits_add_zhongduo_layout:
            new AlertDialog.Builder(this)
            .setTitle("众多")
            .setItems(new String[] {"是", "否"}, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        ((TextView) findViewById(R.id.knits_add_zhongduo)).setText("是");
                    } else if (which == 1) {
                        ((TextView) findViewById(R.id.knits_add_zhongduo)).setText("否");
                    }
                    dialog.dismiss();
                }
            }).setNegativeButton("取消", null).show();
            break;
		// The hospital dialog opens only when the showCommunity reply arrives in onSuccess.
		case R.id.visits_add_yiyuan_layout:
			API.showCommunity(this,this,true);
			break;
		case R.id.visits_add_shijian_layout:
			// The picker opens at today's date.
			Calendar c = Calendar.getInstance();
            new DatePickerDialog(HZVisitsAddActivity.this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// DatePicker months count from zero, so 1 is added: month index 0 becomes 1,
					// and nothing is zero-padded.
					time = year + "-" + (monthOfYear+1) + "-" + dayOfMonth ;
					timeTv.setText(year + "-" + (monthOfYear+1) + "-" + dayOfMonth );
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
			//痰检
		case R.id.visits_add_tanjian_layout:
			// Opens the sputum screen with the current id and an empty visid; its answer arrives
			// with request code 100.
			Intent intent = new Intent();
			intent.putExtra("spuid", spuid);
			intent.setClass(context, HZVisitsChatanAddActivity.class);
			intent.putExtra("visid", "");
			startActivityForResult(intent, 100);
			break;
			//住院
		case R.id.visits_add_zhuyuan_layout:
			// Any value other than "1" or "2" is left unchanged.
			if (StringUtils.equals(shifouzhuyuan, "2")) {
				shifouzhuyuan = "1";
				shifouzhuyuanIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
			} else if (StringUtils.equals(shifouzhuyuan, "1")) {
				shifouzhuyuan = "2";
				shifouzhuyuanIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
			}
			break;
			//肝功能
		case R.id.visits_add_gangongneng_layout:
			new AlertDialog.Builder(this)
			.setTitle("肝功能")
			.setItems(new String[] {"正常", "异常"}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.visits_add_gangongneng)).setText("正常");
					} else if (which == 1) {
						((TextView) findViewById(R.id.visits_add_gangongneng)).setText("异常");
					} 
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
			//ctx
		case R.id.visits_add_ctx_layout:
			// Unlike the liver dialog, this list has a third choice, not tested, which save sends
			// as its text.
			new AlertDialog.Builder(this)
			.setTitle("CT/X线")
			.setItems(new String[] {"正常", "异常", "未查"}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.visits_add_ctx)).setText("正常");
					} else if (which == 1) {
						((TextView) findViewById(R.id.visits_add_ctx)).setText("异常");
					} else {
						((TextView) findViewById(R.id.visits_add_ctx)).setText("未查");
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
			//使用药物
		case R.id.visits_add_shiyongyaopin_layout:
			// Passes the current selections so the drug list can show them; its answer arrives
			// with request code 101.
			Intent intent1 = new Intent();
			intent1.putExtra("drugs1", drugs1);
			Log.e(TAG, drugs1);
			intent1.putExtra("firstTime", firstTime);
			intent1.putExtra("drugs2", drugs2);
			intent1.putExtra("drugs3", drugs3);
			intent1.putExtra("drugs4", drugs4);
			intent1.putExtra("drugs6", drugs6);
			intent1.setClass(context, HZVisitsYaopinListActivity.class);
			startActivityForResult(intent1, 101);
			break;
            //照片
        case R.id.visits_1_img:
            // picType must be set before the popup starts a picker, since the result is routed by
            // it.
            picType = 1;
            System.out.println("====点击事件====");
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_2_img:
            picType = 2;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_3_img:
            picType = 3;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_4_img:
            picType = 4;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_5_img:
            picType = 5;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_6_img:
            picType = 6;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_7_img:
            picType = 7;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_8_img:
            picType = 8;
            changeIcon();
            this.lightoff();
            break;
        case R.id.visits_9_img:
            picType = 9;
            changeIcon();
            this.lightoff();
            break;
		default:
			break;
		}
		
	}

	/**
	 * Handles every API reply, branching on the type string that the matching request passed.
	 */
	@Override
	public void onSuccess(String json, String type) {
		Log.e(TAG, json);
		if (StringUtils.equals(type, "Drugs2")) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				// The keys are checked in order 11, 12, 13 and the last non-empty one wins; for
				// example, 11 and 13 both filled give "07". If none is filled, firstTime keeps its
				// value.
				if(!TextUtils.isEmpty(jsonObject.optString("pat_drugs11", ""))){
					firstTime =  "05";
				}
				if(!TextUtils.isEmpty(jsonObject.optString("pat_drugs12", ""))){
					firstTime =  "06";
				}
				if(!TextUtils.isEmpty(jsonObject.optString("pat_drugs13", ""))){
					firstTime =  "07";
				}
				// Joins the non-blank entries with commas: for example, "a", a blank and "b" give
				// "a,b". If there are none, drugs1 keeps its value.
				JSONArray array1A = getJsonArray(jsonObject, "array1");
				String dr1 = "";
				for (int i = 0; i < array1A.length(); i++) {
					String item = getJsonString(array1A, i);
					if (StringUtils.isNotBlank(item)) {
						dr1 += item + ",";
					}
				}
				if (dr1.contains(",")) {
					drugs1 = StringUtils.removeEnd(dr1, ",");
					// Sent on save unless the picker returns others: the ids after the hour.
					drugs11 = StringUtils.substringAfter(drugs1, ",");
				}
				Log.i(TAG, drugs1);
				JSONArray array2A = getJsonArray(jsonObject, "array2");
				String dr2 = "";
				for (int i = 0; i < array2A.length(); i++) {
					String item = getJsonString(array2A, i);
					if (StringUtils.isNotBlank(item)) {
						dr2 += item + ",";
					}
				}
				if (dr2.contains(",")) {
					drugs2 = StringUtils.removeEnd(dr2, ",");
				}
				JSONArray array3A = getJsonArray(jsonObject, "array3");
				String dr3 = "";
				for (int i = 0; i < array3A.length(); i++) {
					String item = getJsonString(array3A, i);
					if (StringUtils.isNotBlank(item)) {
						dr3 += item + ",";
					}
				}
				if (dr3.contains(",")) {
					drugs3 = StringUtils.removeEnd(dr3, ",");
				}
				JSONArray array4A = getJsonArray(jsonObject, "array4");
				String dr4 = "";
				for (int i = 0; i < array4A.length(); i++) {
					String item = getJsonString(array4A, i);
					if (StringUtils.isNotBlank(item)) {
						dr4 += item + ",";
					}
				}
				if (dr4.contains(",")) {
					drugs4 = StringUtils.removeEnd(dr4, ",");
				}
			}
		} else if (StringUtils.equals("showCommunity", type)) {
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				Toasts.show(context,"医院为空");
			} else {
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					Toasts.show(context,"医院为空");
				} else {
					// Both lists are cleared so repeated taps do not pile up entries; an element
					// that fails to parse is skipped in both lists, so they stay aligned.
					items.clear();
					words.clear();
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("com_id", tempJson.optString("com_id", ""));
							item.put("com_name", tempJson.optString("com_name", ""));
							items.add(item);
							words.add(tempJson.optString("com_name", ""));
						} catch (JSONException e) {
						}
					}
					new AlertDialog.Builder(this)
					.setTitle("选择医院")
					.setItems(words.toArray(new String[0]), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							((TextView) findViewById(R.id.visits_add_yiyuan)).setText(words.get(which));
							// The same index picks the name shown and the id sent on save.
							yiyuanId = items.get(which).get("com_id");
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		}else if (StringUtils.equals(type, "doaddVisit")) {
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject != null) {
			  	// On "succ", each filled slot is uploaded with index slot minus one ("0" to "8"),
			  	// and num counts them. With no photos the screen closes at once; otherwise it
			  	// closes when the uploads are done.
			  	String re = jsonObject.optString("re", "");
			  	if (StringUtils.equals("succ", re)) {
			  		String visid = jsonObject.optString("visid");
			  		num = 0;
			  		Toasts.show(context, "复诊记录添加成功");
			  		if(bitmap1!=null){
			  			API.uploadImageVisit(this,this,true,visid,"0",bitmap1);
			  			num++;
			  		}
			  		if(bitmap2!=null){
			  			API.uploadImageVisit(this,this,true,visid,"1",bitmap2);
			  			num++;
			  		}
			  		if(bitmap3!=null){
			  			API.uploadImageVisit(this,this,true,visid,"2",bitmap3);
			  			num++;
			  		}
			  		if(bitmap4!=null){
			  			API.uploadImageVisit(this,this,true,visid,"3",bitmap4);
			  			num++;
			  		}
			  		if(bitmap5!=null){
			  			API.uploadImageVisit(this,this,true,visid,"4",bitmap5);
			  			num++;
			  		}
			  		if(bitmap6!=null){
			  			API.uploadImageVisit(this,this,true,visid,"5",bitmap6);
			  			num++;
			  		}
			  		if(bitmap7!=null){
			  			API.uploadImageVisit(this,this,true,visid,"6",bitmap7);
			  			num++;
			  		}
			  		if(bitmap8!=null){
			  			API.uploadImageVisit(this,this,true,visid,"7",bitmap8);
			  			num++;
			  		}
			  		if(bitmap9!=null){
			  			API.uploadImageVisit(this,this,true,visid,"8",bitmap9);
			  			num++;
			  		}
			  		if(num==0){
			  			finish();
			  		}
			  	} else {
			  		// On failure the form stays open with every entry kept, so save can be tapped
			  		// again.
			  		Toasts.show(context, "添加失败，请稍后再试");
			  	}
			}
		}else if (StringUtils.equals(type, "uploadImageVisit")) {
		  	// Each finished upload lowers the count; the last one closes the screen.
		  	num--;
		  	if(num==0){
		  		finish();
		  	}
		}else if (StringUtils.equals("TakingMedicineType", type)) {
		  	Log.i(TAG, "TakingMedicineType------: " + json.toString());
		  	JSONObject obj = getJsonObject(json);
		  	if (obj != null) {
		  		// The reply nests its fields in an "array" object; drink_mode "0" or "1" picks the
		  		// radio, and any other value leaves the form unchanged.
		  		JSONObject jsonObject = getJsonObject(obj, "array");
				if (jsonObject != null) {
					String re = jsonObject.optString("drink_mode", "");
					Log.i(TAG, "drink_mode: ----"+re);
					if (StringUtils.equals("0", re)) {
						Log.i(TAG, "drink_mode: 2----"+re);
						// setChecked runs the radio listener, which sets TakingMedicineType too;
						// the assignment below gives the same value.
						radioButton1.setChecked(true);
						TakingMedicineType = 0;
					} else if (StringUtils.equals("1", re)) {
						radioButton2.setChecked(true);
						TakingMedicineType = 1;
					}
				}
		  	}
		}else if (StringUtils.equals("SpecialMedication", type)) {
			Log.i(TAG, "SpecialMedication------: " + json.toString());
			JSONObject obj = getJsonObject(json);
			if (obj != null) {
				JSONObject jsonObject = getJsonObject(obj, "array");
				if (jsonObject != null) {
					String re = jsonObject.optString("special_drink", "");
					// special_drink picks yes or no just as the radio listeners would, showing or
					// hiding the weekday boxes and storing the flag.
					if (StringUtils.equals("0", re)) {
						radioButton3.setChecked(true);
						radioButton4.setChecked(false);
						SpecialMedication = 0;
						llTiem.setVisibility(View.GONE);
						SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",false);
					} else if (StringUtils.equals("1", re)) {
						radioButton3.setChecked(false);
						radioButton4.setChecked(true);
						SpecialMedication = 1;
						llTiem.setVisibility(View.VISIBLE);
						SPUtils.put(HZVisitsAddActivity.this.context,"SpecialMedicationtimes",true);
					}
					// special_drinktime is a comma list such as "1,4"; each number ticks its box
					// through setChecked, so the box listeners update times and the blocking as
					// for a tap, including the two-day limit.
					String drinktime = jsonObject.optString("special_drinktime", "");
					if (drinktime != null && !drinktime.equals("")) {
						drinktimes = drinktime.split(",");
					}
						if (drinktimes != null){
						for (int i = 0; i < drinktimes.length; i++) {
							switch (drinktimes[i]) {
								case "1":
									checkBox1.setChecked(true);
									break;
								case "2":
									checkBox2.setChecked(true);
									break;
								case "3":
									checkBox3.setChecked(true);
									break;
								case "4":
									checkBox4.setChecked(true);
									break;
								case "5":
									checkBox5.setChecked(true);
									break;
								case "6":
									checkBox6.setChecked(true);
									break;
								case "7":
									checkBox7.setChecked(true);
									break;
								default:
									break;
							}
						}
					}
				}
			}
		}else if (StringUtils.equals("TakingMedicineTypeSave", type)) {
			// Both preference-save replies only show a toast on "succ"; other replies are ignored.
			Log.i(TAG, "TakingMedicineTypeSave------: " + json.toString());
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "保存成功");
				}
			}
		}else if (StringUtils.equals("SpecialMedicationSave", type)) {
			Log.i(TAG, "SpecialMedicationSave------: " + json.toString());
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "保存成功");
				}
			}
		}
	}
	/**
	 * Pending photo uploads: set in the visit-success branch, lowered by each upload reply or
	 * failure, and finish runs when it reaches zero.
	 */
	int num = 0;

	@Override
	public void onFail(Exception e, String type) {
		// Only a failed photo upload lowers num, and the screen closes when the count reaches zero.
		if (!StringUtils.equals("uploadImageVisit", type)) {
			return;
		}
		// The count is lowered as for a success, so one failed upload does not keep the screen
		// open.
		num--;
		if(num==0){
			finish();
		}
	}
}
