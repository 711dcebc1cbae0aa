/*
 * Builds and submits a new record from a form of text fields and choice dialogs. Each choice
 * dialog writes its label into a TextView, and saving reads those views back, turning some labels
 * into the codes "1" or "2" before calling API.addKnit. The symptom list comes from the server:
 * tapping the symptom row requests it, and onSuccess fills two parallel lists and shows them as a
 * dialog. Picking a symptom stores its id and text in fields. The date picker fills the time
 * field. onSuccess tells the symptom response apart from the add response by its type string.
 */
package com.velriria.yyhuanzhe.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HZKnitsAddActivity extends BaseActivity implements View.OnClickListener, DataListener {

	TextView timeTv;
	TextView sympTv;
	/**
	 * Set only by the date picker; if no date is picked, the empty string is sent as the time.
	 */
	String time = "";
	/**
	 * kni_symid starts empty, so saving asks for a symptom until one is picked.
	 */
	String kni_symptom = " ";
	String kni_symid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hz_knits_add);

		findViewById(R.id.public_title_back).setOnClickListener(this);

		findViewById(R.id.public_save_tx).setOnClickListener(this);

		findViewById(R.id.knits_add_xingbie_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_zhongduo_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_jianchariqi_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_zhengzhuang_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_tantupian_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_xxian_layout).setOnClickListener(this);
		findViewById(R.id.knits_add_weicha_layout).setOnClickListener(this);
		timeTv = (TextView) findViewById(R.id.knits_add_jianchariqi);
		sympTv = (TextView) findViewById(R.id.knits_add_zhengzhuang);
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
		case R.id.public_save_tx:
			// Values are read straight from the views at save time and aren't trimmed, so a field
			// holding only spaces passes the empty check.
			String username = ((TextView) findViewById(R.id.knits_add_xingming)).getText().toString();// 名字
			if (StringUtils.isEmpty(username)) {
				Toasts.show(context, "姓名不能为空");
				return;
			}
			String sex = ((TextView) findViewById(R.id.knits_add_xingbie)).getText().toString();// 性别
			if (StringUtils.isEmpty(sex)) {
				Toasts.show(context, "请选择性别");
				return;
			}
			String age = ((TextView) findViewById(R.id.knits_add_nianling)).getText().toString();// 年龄
			if (StringUtils.isEmpty(age)) {
				Toasts.show(context, "年龄不能为空");
				return;
			}
			String close = ((TextView) findViewById(R.id.knits_add_guanxi)).getText().toString();// 关系
			if (StringUtils.isEmpty(close)) {
				Toasts.show(context, "关系不能为空");
				return;
			}
			// Only "是" and "否" are turned into "1" and "2"; any other text, including an empty
			// field, is sent unchanged.
			String zhong = ((TextView) findViewById(R.id.knits_add_zhongduo)).getText().toString();// 是否众多
			if (StringUtils.equals(zhong, "是")) {
				zhong = "1";
			} else if (StringUtils.equals(zhong, "否")) {
				zhong = "2";
			}

			// The symptom is checked through the stored id rather than the text view, because only
			// a pick from the server list sets kni_symid.
			if (StringUtils.isEmpty(kni_symid)) {
				Toasts.show(context, "症状不能为空");
				return;
			}

			// Uses the same 是/否 to 1/2 coding as the field above, and also passes other text
			// through unchanged.
			String weicha = ((TextView) findViewById(R.id.knits_add_weicha)).getText().toString();// 未查，是为1，否为2
			if (StringUtils.equals(weicha, "是")) {
				weicha = "1";
			} else if (StringUtils.equals(weicha, "否")) {
				weicha = "2";
			}
			// The add-info screen decodes 1 and 2 back to these labels. The third option (未查) is
			// sent as its label.
			String smears = ((TextView) findViewById(R.id.knits_add_tantupian)).getText().toString();// 涂片
			if (StringUtils.equals(smears, "阳性")) {
				smears = "1";
			} else if (StringUtils.equals(smears, "阴性")) {
				smears = "2";
			}
			// Same pattern as the smear field: 1 and 2 map to the two results, and the third is
			// sent as its label.
			String x = ((TextView) findViewById(R.id.knits_add_xxian)).getText().toString();// x线
			if (StringUtils.equals(x, "正常")) {
				x = "1";
			} else if (StringUtils.equals(x, "异常")) {
				x = "2";
			}
			String remark = ((TextView) findViewById(R.id.knits_add_beizhu)).getText().toString();// 备注
			// kni_symptom and kni_symid come from the last symptom picked and time comes from the
			// date picker, not from the views.
			API.addKnit(context, this, true, UserCenter.getId(), sex, age, close, zhong, username, smears, x, remark, kni_symptom,
					kni_symid, time, weicha);
			break;
		case R.id.knits_add_xingbie_layout:
			// The dialog only writes the chosen label into the view; the save handler reads that
			// label back. Cancelling leaves the previous value.
			new AlertDialog.Builder(this).setTitle("性别").setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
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
		case R.id.knits_add_jianchariqi_layout:
			// The picker opens on the current date from Calendar.getInstance().
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, so one is added; parts aren't zero-padded,
					// so monthOfYear 2 and day 5 give year-3-5.
					time = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					timeTv.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.knits_add_zhongduo_layout:
			new AlertDialog.Builder(this).setTitle("众多").setItems(new String[] { "是", "否" }, new DialogInterface.OnClickListener() {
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
		case R.id.knits_add_zhengzhuang_layout:
			// The result comes back through onSuccess with type "showSymptom", which builds and
			// shows the list dialog.
			API.showSymptom(this, this, true);
			break;
		case R.id.knits_add_weicha_layout:
			new AlertDialog.Builder(this).setTitle("未查").setItems(new String[] { "是", "否" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.knits_add_weicha)).setText("是");
					} else if (which == 1) {
						((TextView) findViewById(R.id.knits_add_weicha)).setText("否");
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.knits_add_tantupian_layout:
			// The third option falls through to the else branch; the save handler leaves that
			// label as it is.
			new AlertDialog.Builder(this).setTitle("痰涂片").setItems(new String[] { "阳性", "阴性", "未查" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.knits_add_tantupian)).setText("阳性");
					} else if (which == 1) {
						((TextView) findViewById(R.id.knits_add_tantupian)).setText("阴性");
					} else {
						((TextView) findViewById(R.id.knits_add_tantupian)).setText("未查");
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.knits_add_xxian_layout:
			new AlertDialog.Builder(this).setTitle("X线").setItems(new String[] { "正常", "异常", "未查" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						((TextView) findViewById(R.id.knits_add_xxian)).setText("正常");
					} else if (which == 1) {
						((TextView) findViewById(R.id.knits_add_xxian)).setText("异常");
					} else {
						((TextView) findViewById(R.id.knits_add_xxian)).setText("未查");
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", null).show();
			break;
		}
	}

	@Override
	public void onSuccess(String json, String type) {
		// Any type other than "showSymptom" is treated as the response to the add request.
		if (StringUtils.equals("showSymptom", type)) {
			JSONObject obj = getJsonObject(json);
			if (obj == null) {
				Toasts.show(context, "类型为空");
			} else {
				JSONArray itemArray = getJsonArray(obj, "array");
				if (itemArray == null || itemArray.length() == 0) {
					Toasts.show(context, "类型为空");
				} else {
					// Both lists are cleared before refilling, so opening the symptom dialog again
					// doesn't duplicate entries.
					items.clear();
					words.clear();
					int size = itemArray.length();
					for (int i = 0; i < size; i++) {
						// An entry that fails to parse is skipped before anything is added, so
						// items and words keep the same length and order.
						try {
							JSONObject tempJson = itemArray.getJSONObject(i);
							Map<String, String> item = new HashMap<String, String>();
							item.put("sym_id", tempJson.optString("sym_id", ""));
							item.put("sym_content", tempJson.optString("sym_content", ""));
							items.add(item);
							words.add(tempJson.optString("sym_content", ""));
						} catch (JSONException e) {
						}
					}
					// The dialog index indexes both lists, so the shown text and the stored sym_id
					// always come from the same server entry.
					new AlertDialog.Builder(this).setTitle("密接症状").setItems(words.toArray(new String[] {}), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sympTv.setText(words.get(which));
							kni_symid = items.get(which).get("sym_id");
							kni_symptom = words.get(which);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
				}
			}
		} else {
			// A successful add is shown by "re" equal to "succ", and it closes the screen; any
			// other value keeps the form open for another try.
			JSONObject jsonObject = getJsonObject(json);
			if (jsonObject == null) {
				Toasts.show(context, "获取信息失败");
			} else {
				String re = jsonObject.optString("re", "");
				if (StringUtils.equals("succ", re)) {
					Toasts.show(context, "添加成功");
					finish();
				} else {
					Toasts.show(context, "添加失败，请稍后再试");
				}
			}
		}
	}

	@Override
	public void onFail(Exception e, String type) {

	}

	/**
	 * Parallel lists filled together in onSuccess: items holds each symptom's id and text, and
	 * words holds the text alone for the dialog.
	 */
	List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	List<String> words = new ArrayList<String>();

}
