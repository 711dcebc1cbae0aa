/*
 * Displays one visit record, fetched by the id passed in the launching intent, and lets the user
 * edit and save some of its fields: liver result, CT/X-ray result, the hospitalised toggle,
 * drinking mode, and up to two special-medication weekdays. Control runs from onCreate through
 * initViews, which wires every listener, and then loadData. When the response arrives, onSuccess
 * fills the views and, through setChecked calls, drives the same listeners a user tap would. The
 * save button reads the state back from the views and from the fields shifouzhuyuan,
 * TakingMedicineType and SpecialMedication, then sends it with API.doupdateVisit, and onSuccess
 * reports the result. The day boxes share the counter times and the checkedDays slots, and several
 * paths write a boolean preference under the key "HZVisitsInfoActivity".
 */
package com.velriria.yyhuanzhe.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.api.API;
import com.velriria.yyhuanzhe.api.DataListener;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.manager.ImageLoaderManager;
import com.velriria.yyhuanzhe.utils.SPUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * The activity is its own click listener and its own DataListener. onClick dispatches on the view
 * id and onSuccess dispatches on the request type string, so both kinds of callback for this
 * screen end up in one place.
 */
public class HZVisitsInfoActivity extends BaseActivity implements View.OnClickListener,DataListener{
    private static final String TAG = "HZVisitsInfoActivity";
    /**
     * Set to this in onCreate, so the anonymous listeners below can pass it to Toasts, SPUtils and
     * Intent.setClass.
     */
    private Context context = null;
    /**
     * Id of the visit being shown. Every load and save request sends it, and it is forwarded as
     * the "visid" extra to the screens started from here.
     */
    String visitid;
    /**
     * drugs1 to drugs4 hold the raw vis_drugs1 to vis_drugs4 strings from the last load. They are
     * not interpreted here; both drug buttons forward them unchanged as extras.
     */
    String drugs1;
    String drugs2;
    String drugs3;
    String drugs4;
    /**
     * The vis_spuid value from the last load. When it is empty, the sputum row shows a toast
     * instead of opening its detail screen.
     */
    String spurecid;
    /**
     * radioButton1 and radioButton2 pick drinking mode 0 or 1. radioButton3 and radioButton4 pick
     * special medication 0 (no) or 1 (yes).
     */
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    private RadioButton radioButton4;
    /**
     * checkBox1 to checkBox7 are the weekday boxes. Box k stands for the value "k" both in the
     * comma-separated vis_special_drinktime field and in the string getTimes builds.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    /**
     * Container for the day boxes. It is shown only while special medication is set to 1, either
     * by radioButton4 or by the load handler.
     */
    private LinearLayout llTiem;

    private String firstTimes;
    /**
     * Day values split from vis_special_drinktime. It is only reassigned when that field is
     * non-empty, so a later load with an empty field keeps the days from an earlier load.
     */
    private String[] drinktimes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hz_visits_info);
        context = this;
        // The launching intent must carry extras. getExtras() returns null when there are none,
        // and this line would then throw before any view is set up.
        visitid = getIntent().getExtras().getString("visitid");
        // initViews ends by calling loadData, so the first request is sent only after every
        // listener is attached.
        initViews();
    }
    /**
     * Looks up the views and attaches click listeners for the title bar, the drug, sputum, liver
     * and CT/X-ray rows and the hospital icon. It then installs the check listeners that enforce
     * the day rules and record the radio choices, and finally starts loading.
     */
    private void initViews(){
        findViewById(R.id.public_title_back).setOnClickListener(this);
        findViewById(R.id.public_save_tx).setOnClickListener(this);
        findViewById(R.id.visits_yaopin_tv).setOnClickListener(this);
        findViewById(R.id.visits_chatan_tv).setOnClickListener(this);
        findViewById(R.id.change_yaopin).setOnClickListener(this);
        findViewById(R.id.visits_zhuyuan_iv).setOnClickListener(this);
        // Kept in a field because the hospital toggle in onClick swaps its drawable on every tap.
        shifouzhuyuanIv = ((ImageView)findViewById(R.id.visits_zhuyuan_iv));
        findViewById(R.id.visits_gangongneng_tv).setOnClickListener(this);
        findViewById(R.id.visits_ctx_tv).setOnClickListener(this);
        radioButton1 = (RadioButton)findViewById(R.id.rd_dianj);
        radioButton2 = (RadioButton)findViewById(R.id.rd_shiping);
        radioButton3 = (RadioButton)findViewById(R.id.rd_no);
        radioButton4 = (RadioButton)findViewById(R.id.rd_yes);
        checkBox1 = (CheckBox)findViewById(R.id.checkbox1);
        checkBox2 = (CheckBox)findViewById(R.id.checkbox2);
        checkBox3 = (CheckBox)findViewById(R.id.checkbox3);
        checkBox4 = (CheckBox)findViewById(R.id.checkbox4);
        checkBox5 = (CheckBox)findViewById(R.id.checkbox5);
        checkBox6 = (CheckBox)findViewById(R.id.checkbox6);
        checkBox7 = (CheckBox)findViewById(R.id.checkbox7);
        llTiem = (LinearLayout)findViewById(R.id.time);

        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // Each day box follows one pattern, with its numbers shifted. When a box is accepted it
        // disables the boxes one and two days away on a circular seven-day week and bumps times.
        // When it is unchecked it re-enables those boxes, except the ones still blocked by another
        // checked box. For box 1 the blocked neighbours are 2, 3, 7 and 6.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // times counts boxes already accepted, so a third check is refused at times 2
                    // and the box is immediately set back to unchecked. With the neighbour
                    // blocking, two accepted days three or four apart leave every other box
                    // disabled.
                    if (times > 1) {
                        checkBox1.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
                        times++;
                        // Box 1 blocks 2, 3 (after it) and 7, 6 (before it, wrapping past the
                        // week's start). Setting focusable as well keeps the disabled boxes out of
                        // keyboard focus.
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
                    // While box 1 was checked, the only other box that could have been accepted is
                    // 4 or 5, the boxes three and four days away. So these tests decide which
                    // neighbours are still blocked by that second day. Box 5 blocks 3, 4, 6 and 7;
                    // box 4 blocks 2, 3, 5 and 6.
                    if (checkBox5.isChecked() == false){
                        checkBox6.setEnabled(true);
                        checkBox6.setFocusable(true);
                        checkBox7.setEnabled(true);
                        checkBox7.setFocusable(true);
                    }else {
                        checkBox3.setEnabled(false);
                        checkBox3.setFocusable(false);
                    }
                    // If box 4 is clear, this branch re-enables 2 and 3. When box 5 is checked,
                    // that would wrongly free 3, which box 5 still blocks.
                    if (checkBox4.isChecked() == false){
                        checkBox2.setEnabled(true);
                        checkBox2.setFocusable(true);
                        checkBox3.setEnabled(true);
                        checkBox3.setFocusable(true);
                    }else {
                        checkBox6.setEnabled(false);
                        checkBox6.setFocusable(false);
                    }
                    // Runs after the box 4 branch because that branch may have just re-enabled box
                    // 3. With box 5 checked, box 3 must end disabled. For example, with days 1 and
                    // 5 checked and box 1 then cleared, boxes 2, 4... no: boxes 2 ends enabled
                    // while 3, 4, 6 and 7 stay disabled.
                    if (checkBox5.isChecked()){
                        checkBox3.setEnabled(false);
                        checkBox3.setFocusable(false);
                    }
                    // Slot k-1 of `checkedDays` is set to "k" when box k is accepted.
                    checkedDays[0] = "";
                    // Undoes the increment from the accepted branch, so times again equals the
                    // number of accepted days.
                    times--;
                }
            }
        });

        // Box 2 blocks 3, 4, 1 and 7. On uncheck, the only possible other day is 5 or 6, so those
        // are the boxes tested. Box 6 blocks 4, 5, 7 and 1; box 5 blocks 3, 4, 6 and 7.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox2.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox6.isChecked() == false){
                        checkBox1.setEnabled(true);
                        checkBox1.setFocusable(true);
                        checkBox7.setEnabled(true);
                        checkBox7.setFocusable(true);
                    }else {
                        checkBox4.setEnabled(false);
                        checkBox4.setFocusable(false);
                    }
                    if (checkBox5.isChecked() == false){
                        checkBox3.setEnabled(true);
                        checkBox3.setFocusable(true);
                        checkBox4.setEnabled(true);
                        checkBox4.setFocusable(true);
                    }else {
                        checkBox7.setEnabled(false);
                        checkBox7.setFocusable(false);
                    }
                    // Needed after the box 5 branch, which re-enables box 4 whenever box 5 is
                    // clear even though box 6 may still be checked and blocking it.
                    if (checkBox6.isChecked()){
                        checkBox4.setEnabled(false);
                        checkBox4.setFocusable(false);
                    }
                    checkedDays[1] = "";
                    times--;
                }
            }
        });

        // Box 3 blocks 1, 2, 4 and 5. On uncheck it tests boxes 6 and 7, the only days that could
        // be checked alongside it.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox3.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox7.isChecked() == false){
                        checkBox1.setEnabled(true);
                        checkBox1.setFocusable(true);
                        checkBox2.setEnabled(true);
                        checkBox2.setFocusable(true);
                    }else {
                        checkBox5.setEnabled(false);
                        checkBox5.setFocusable(false);
                    }
                    if (checkBox6.isChecked() == false){
                        checkBox4.setEnabled(true);
                        checkBox4.setFocusable(true);
                        checkBox5.setEnabled(true);
                        checkBox5.setFocusable(true);
                    }else {
                        checkBox1.setEnabled(false);
                        checkBox1.setFocusable(false);
                    }
                    // Restores box 5's disabled state when box 7 is checked, because the box 6
                    // branch above may have re-enabled box 5.
                    if (checkBox7.isChecked()){
                        checkBox5.setEnabled(false);
                        checkBox5.setFocusable(false);
                    }
                    checkedDays[2] = "";
                    times--;
                }
            }
        });

        // Box 4 blocks 5, 6, 2 and 3. On uncheck it tests boxes 7 and 1: box 7 blocks 5, 6, 1 and
        // 2, and box 1 blocks 2, 3, 6 and 7.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox4.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox7.isChecked() == false){
                        checkBox5.setEnabled(true);
                        checkBox5.setFocusable(true);
                        checkBox6.setEnabled(true);
                        checkBox6.setFocusable(true);
                    }else {
                        checkBox2.setEnabled(false);
                        checkBox2.setFocusable(false);
                    }
                    if (checkBox1.isChecked() == false){
                        checkBox2.setEnabled(true);
                        checkBox2.setFocusable(true);
                        checkBox3.setEnabled(true);
                        checkBox3.setFocusable(true);
                    }else {
                        checkBox6.setEnabled(false);
                        checkBox6.setFocusable(false);
                    }
                    // Box 2 is blocked by box 7, but the box 1 branch re-enables box 2 whenever
                    // box 1 is clear, so it is disabled again here.
                    if (checkBox7.isChecked()){
                        checkBox2.setEnabled(false);
                        checkBox2.setFocusable(false);
                    }
                    checkedDays[3] = "";
                    times--;
                }
            }
        });

        // Box 5 blocks 6, 7, 3 and 4. On uncheck it tests boxes 2 and 1, three and four days away
        // going round the week.
        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox5.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox2.isChecked() == false){
                        checkBox3.setEnabled(true);
                        checkBox3.setFocusable(true);
                        checkBox4.setEnabled(true);
                        checkBox4.setFocusable(true);
                    }else {
                        checkBox7.setEnabled(false);
                        checkBox7.setFocusable(false);
                    }
                    if (checkBox1.isChecked() == false){
                        checkBox6.setEnabled(true);
                        checkBox6.setFocusable(true);
                        checkBox7.setEnabled(true);
                        checkBox7.setFocusable(true);
                    }else {
                        checkBox3.setEnabled(false);
                        checkBox3.setFocusable(false);
                    }
                    // Box 7 is blocked by box 2, and the box 1 branch may just have re-enabled it,
                    // so it is disabled again here.
                    if (checkBox2.isChecked()){
                        checkBox7.setEnabled(false);
                        checkBox7.setFocusable(false);
                    }
                    checkedDays[4] = "";
                    times--;
                }
            }
        });

        // Box 6 blocks 7, 1, 4 and 5. On uncheck it tests boxes 2 and 3.
        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox6.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox2.isChecked() == false){
                        checkBox1.setEnabled(true);
                        checkBox1.setFocusable(true);
                        checkBox7.setEnabled(true);
                        checkBox7.setFocusable(true);
                    }else {
                        checkBox4.setEnabled(false);
                        checkBox4.setFocusable(false);
                    }
                    if (checkBox3.isChecked() == false){
                        checkBox4.setEnabled(true);
                        checkBox4.setFocusable(true);
                        checkBox5.setEnabled(true);
                        checkBox5.setFocusable(true);
                    }else {
                        checkBox1.setEnabled(false);
                        checkBox1.setFocusable(false);
                    }
                    // Box 4 is blocked by box 2, but the box 3 branch re-enables box 4 when box 3
                    // is clear, so it is disabled again here.
                    if (checkBox2.isChecked()){
                        checkBox4.setEnabled(false);
                        checkBox4.setFocusable(false);
                    }
                    checkedDays[5] = "";
                    times--;
                }
            }
        });

        // Box 7 blocks 1, 2, 5 and 6. On uncheck it tests boxes 3 and 4.
        checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (times > 1) {
                        checkBox7.setChecked(false);
                        Toasts.show(context,"特殊药物一周最多服药两次");
                    } else {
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
                    if (checkBox3.isChecked() == false){
                        checkBox1.setEnabled(true);
                        checkBox1.setFocusable(true);
                        checkBox2.setEnabled(true);
                        checkBox2.setFocusable(true);
                    }else {
                        checkBox5.setEnabled(false);
                        checkBox5.setFocusable(false);
                    }
                    if (checkBox4.isChecked() == false){
                        checkBox5.setEnabled(true);
                        checkBox5.setFocusable(true);
                        checkBox6.setEnabled(true);
                        checkBox6.setFocusable(true);
                    }else {
                        checkBox2.setEnabled(false);
                        checkBox2.setFocusable(false);
                    }
                    // Box 5 is blocked by box 3, but the box 4 branch re-enables box 5 when box 4
                    // is clear, so it is disabled again here.
                    if (checkBox3.isChecked()){
                        checkBox5.setEnabled(false);
                        checkBox5.setFocusable(false);
                    }
                    checkedDays[6] = "";
                    times--;
                }
            }
        });

        // Only the newly checked button acts. The unchecked partner's call is ignored, so
        // TakingMedicineType always holds the code of the selected mode, or -1 before any
        // selection.
        radioButton1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    TakingMedicineType = 0;
                }
            }
        });
        radioButton2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    TakingMedicineType = 1;
                }
            }
        });
        // Choosing "no" hides the day boxes and clears the preference flag. The checked days
        // themselves stay as they are, but getTimes sends an empty list while SpecialMedication is
        // 0.
        radioButton3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SpecialMedication = 0;
                    llTiem.setVisibility(View.GONE);
                    // The flag stored under the key "HZVisitsInfoActivity" records whether special
                    // medication is on. getTimes rewrites it at save time depending on whether any
                    // day is checked.
                    SPUtils.put(context, "HZVisitsInfoActivity", false);
                }
            }


        });
        // Choosing "yes" shows the day boxes and sets the flag to true, even before any day is
        // checked.
        radioButton4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SpecialMedication = 1;
                    llTiem.setVisibility(View.VISIBLE);
                    SPUtils.put(context, "HZVisitsInfoActivity", true);
                }
            }
        });
        // Called last so the response handler's setChecked calls on the radio buttons and day
        // boxes run through the listeners above. That is how times and the neighbour blocking are
        // rebuilt from saved data.
        loadData();
    }

    /**
     * Reloads whenever the activity returns to the foreground, including after the drug, sputum
     * and image screens started from here, so the form shows the server's current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Starts with seven empty slots, one per day box, in box order.
     */
    private String[] checkedDays = {"","","","","","","",};
    /**
     * Number of day boxes currently accepted by the listeners, from 0 to 2. Incremented on
     * acceptance and decremented on uncheck.
     */
    private int times = 0;
    /**
     * Collects the checked special medication days as a comma-separated list.
     */
    private String getTimes(){
        // Builds the day list in box order from the boxes' checked state, not from checkedDays.
        // The local name shadows the field times, which is left unchanged here.
        String times = "";
        // Days are only collected while special medication is 1. With 0 or -1, the method returns
        // an empty string and clears the preference flag.
        if (SpecialMedication==1){
            if (checkBox1.isChecked()){
                times = times + "1,";
            }
            if (checkBox2.isChecked()){
                times = times + "2,";
            }
            if (checkBox3.isChecked()){
                times = times + "3,";
            }
            if (checkBox4.isChecked()){
                times = times + "4,";
            }
            if (checkBox5.isChecked()){
                times = times + "5,";
            }
            if (checkBox6.isChecked()){
                times = times + "6,";
            }
            if (checkBox7.isChecked()){
                times = times + "7,";
            }
            // Drops the trailing comma. For boxes 1 and 4 checked, the string goes from "1,4," to
            // "1,4". An empty string skips this and stays empty.
            if (times.length()>1){
                times = times.substring(0,times.length()-1);
            }
            // Keeps the preference flag in line with what is about to be saved: true only when at
            // least one day is being sent.
            if (!times.equals("")){
                SPUtils.put(context, "HZVisitsInfoActivity", true);
            }else {
                SPUtils.put(context, "HZVisitsInfoActivity", false);
            }
            Log.i(TAG, "getTimestimes: " + times);

        }else{
            SPUtils.put(context, "HZVisitsInfoActivity", false);
        }
        return times;

    }

    /**
     * Requests the visit by id. onSuccess handles the reply under the type "infoVisit", and onFail
     * shows the generic failure toast.
     */
    private void loadData(){
        API.infoVisit(this, this, true, visitid);
    }

    /**
     * Same view as visits_zhuyuan_iv, assigned in initViews.
     */
    ImageView shifouzhuyuanIv;

    /**
     * Hospitalised code sent on save: "1" for yes and "2" for no, matching the xuan and xuan2
     * drawables. It defaults to "2" until a load or a tap changes it.
     */
    String shifouzhuyuan = "2";

    /**
     * Both codes start at -1 and are sent as text. If nothing is selected, the save sends "-1" for
     * that field.
     */
    private int TakingMedicineType = -1;
    private int SpecialMedication = -1;
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()){
            case R.id.public_title_back:
                finish();
                break;
            case R.id.public_save_tx:
                // The liver value is read back from the row's label, so the labels written by the
                // dialog and by onSuccess must stay exactly 正常 or 异常. Any other text, such as the
                // empty label after a load without a value, is sent unchanged.
                String gan = ((TextView)findViewById(R.id.visits_gangongneng_tv)).getText().toString();
                if (StringUtils.equals(gan,"正常")){
                    gan = "1";
                }else if (StringUtils.equals(gan,"异常")){
                    gan = "2";
                }
                // Unlike the liver field, every label other than 正常 or 异常, including 未查 and empty,
                // maps to "0". For example, a label of 未查 is sent as "0".
                String ctx = ((TextView)findViewById(R.id.visits_ctx_tv)).getText().toString();
                if (StringUtils.equals(ctx,"正常")){
                    ctx = "1";
                }else if (StringUtils.equals(ctx,"异常")){
                    ctx = "2";
                }else {
                    ctx = "0";
                }

                // getTimes is evaluated as part of this call, so saving also rewrites the
                // special-medication preference flag. The reply comes back to onSuccess under
                // "doupdateVisit".
                API.doupdateVisit(this, this, true, visitid, ctx, gan,
                        shifouzhuyuan,""+SpecialMedication,""+TakingMedicineType,getTimes());
                break;
            case R.id.visits_chatan_tv:
                // The sputum detail screen needs the sputum record id. Without one, it shows a
                // toast and stays on this screen.
                if (StringUtils.isEmpty(spurecid)){
                    Toasts.show(context, "暂没有查痰记录");
                    break;
                }
                intent = new Intent();
                intent.setClass(context, HZVisitsChatanAddActivity.class);
                intent.putExtra("spuid",spurecid);
                intent.putExtra("visid",visitid);
                startActivity(intent);
                break;
            case R.id.visits_zhuyuan_iv:
                // Tapping flips between "2" and "1" and swaps the icon to match. Any other value,
                // which a load can leave if vis_live was neither, is not toggled.
                if (StringUtils.equals(shifouzhuyuan,"2")){
                    shifouzhuyuan = "1";
                    shifouzhuyuanIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan));
                }else if (StringUtils.equals(shifouzhuyuan,"1")){
                    shifouzhuyuan = "2";
                    shifouzhuyuanIv.setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
                }

                break;
            case R.id.visits_gangongneng_tv:
                // The chosen item only changes the label. The new value is read from that label
                // when save is pressed.
                new AlertDialog.Builder(this)
                        .setTitle("肝功能")
                        .setItems(new String[]{"正常", "异常"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("正常");
                                }else if (which == 1){
                                    ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("异常");
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.visits_ctx_tv:
                // Offers three choices. Save maps the third, 未查, to "0".
                new AlertDialog.Builder(this)
                        .setTitle("CT/X线")
                        .setItems(new String[]{"正常", "异常","未查"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0){
                                    ((TextView)findViewById(R.id.visits_ctx_tv)).setText("正常");
                                }else if (which == 1){
                                    ((TextView)findViewById(R.id.visits_ctx_tv)).setText("异常");
                                }else {
                                    ((TextView)findViewById(R.id.visits_ctx_tv)).setText("未查");
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            // Opens the drug list for this visit with the four drug strings from the last load.
            case R.id.visits_yaopin_tv:
                intent = new Intent();
                intent.setClass(context, HZVisitsYaopinUpdateListActivity.class);
                intent.putExtra("visid",visitid);
                intent.putExtra("drugs1",drugs1);
                intent.putExtra("drugs2",drugs2);
                intent.putExtra("drugs3",drugs3);
                intent.putExtra("drugs4",drugs4);
                startActivity(intent);
                break;
            // Same target and extras as the drug row, plus "change" set to "change" as a marker
            // for the opened screen.
            case R.id.change_yaopin:
                intent = new Intent();
                intent.setClass(context, HZVisitsYaopinUpdateListActivity.class);
                intent.putExtra("visid",visitid);
                intent.putExtra("drugs1",drugs1);
                intent.putExtra("drugs2",drugs2);
                intent.putExtra("drugs3",drugs3);
                intent.putExtra("drugs4",drugs4);
                intent.putExtra("change","change");
                startActivity(intent);
                break;
        }
    }

    /**
     * Dispatches on the request type. "doupdateVisit" reports the save result, and "infoVisit"
     * fills the form; both infoVisit blocks below run for the same response.
     */
    @Override
    public void onSuccess(String str, String type) {
        if (StringUtils.equals("doupdateVisit",type)){
            JSONObject jsonObject = getJsonObject(str);
            if (null == jsonObject){
                Toasts.show(context,"获取信息失败");
            }else {
                // A save counts as successful only when the reply's "re" field equals "succ". A
                // missing field defaults to empty and shows the failure toast.
                String re = jsonObject.optString("re","");
                if (StringUtils.equals("succ",re)){
                    Toasts.show(context,"修改成功");
                }else {
                    Toasts.show(context,"修改失败，请稍后再试");
                }
            }
        }
        // The first infoVisit block returns early with a toast when the reply or its "array"
        // object is missing. In that case the second block is never reached.
        if (StringUtils.equals("infoVisit",type)){
            JSONObject jsonObject = getJsonObject(str);
            if (null == jsonObject){
                Toasts.show(context,"没有数据了");
                return;
            }
            // The visit fields are read from the object getJsonObject returns for the key "array",
            // not from the top level of the reply.
            jsonObject = getJsonObject(jsonObject,"array");
            if (null == jsonObject){
                Toasts.show(context,"没有数据了");
                return;
            }
            Log.i(TAG, "onSuccess" + type + ": " + str);
            ((TextView)findViewById(R.id.visits_com_name_tv)).setText("就诊医院：" + jsonObject.optString("vis_comname"));
            ((TextView)findViewById(R.id.visits_time_tv)).setText("就诊时间：" + jsonObject.optString("vis_time"));
            // Sputum codes: "1" shows 阳性, "2" shows 阴性, and anything else, including a missing
            // field, shows 未查.
            if (StringUtils.equals("1",jsonObject.optString("vis_sputum"))){
                ((TextView)findViewById(R.id.visits_chatan_tv)).setText("阳性");
            }else if (StringUtils.equals("2",jsonObject.optString("vis_sputum"))){
                ((TextView)findViewById(R.id.visits_chatan_tv)).setText("阴性");
            }else {
                ((TextView)findViewById(R.id.visits_chatan_tv)).setText("未查");
            }

            // Updates only the icon. shifouzhuyuan is synced with vis_live in the second block
            // below.
            if (StringUtils.equals("1",jsonObject.optString("vis_live"))){
                ((ImageView)findViewById(R.id.visits_zhuyuan_iv)).setImageDrawable(getResources().getDrawable(R.drawable.xuan));
            }else if (StringUtils.equals("2",jsonObject.optString("vis_live"))){
                ((ImageView)findViewById(R.id.visits_zhuyuan_iv)).setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
            }
            // An unknown or missing liver code leaves the label empty, and save then sends it as
            // an empty string.
            String gangongneng = jsonObject.optString("vis_liver");
            if (StringUtils.equals(gangongneng,"1")){
                ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("正常");
            }else if (StringUtils.equals(gangongneng,"2")){
                ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("异常");
            }else {
                ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("");
            }
            // An unknown CT/X-ray code blanks the label here. The second block then overwrites it
            // with 未查.
            String ctx = jsonObject.optString("vis_ctx");
            if (StringUtils.equals(ctx,"1")){
                ((TextView)findViewById(R.id.visits_ctx_tv)).setText("正常");
            }else if (StringUtils.equals(ctx,"2")){
                ((TextView)findViewById(R.id.visits_ctx_tv)).setText("异常");
            }else {
                ((TextView)findViewById(R.id.visits_ctx_tv)).setText("");
            }

            // Up to nine image slots are filled from the comma-separated vis_fu list, each
            // prefixed with the fixed file-server address. For "a.jpg,b.jpg", slots 1 and 2 are
            // shown and 3 to 9 are hidden. An empty field splits to one empty entry, so every slot
            // is hidden.
            String [] imgs = jsonObject.optString("vis_fu","").split(",");
            // Only the first entry is checked for blank text or a "null" substring. Later slots
            // are shown whenever the list is long enough.
            if (imgs.length>0&&!imgs[0].contains("null")&&StringUtils.isNotBlank(imgs[0])){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_1_img),"http://files.example"+imgs[0]);
                ((ImageView)findViewById(R.id.visits_1_img)).setVisibility(View.VISIBLE);
                // Declared final so the anonymous click listener can capture it. A tap opens
                // ImageActivity with the full address as the "url" extra.
                final String url = "http://files.example"+imgs[0];
                ((ImageView)findViewById(R.id.visits_1_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_1_img)).setVisibility(View.GONE);
            }
            if (imgs.length>1){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_2_img),"http://files.example"+imgs[1]);
                ((ImageView)findViewById(R.id.visits_2_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[1];
                ((ImageView)findViewById(R.id.visits_2_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_2_img)).setVisibility(View.GONE);
            }
            if (imgs.length>2){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_3_img),"http://files.example"+imgs[2]);
                ((ImageView)findViewById(R.id.visits_3_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[2];
                ((ImageView)findViewById(R.id.visits_3_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_3_img)).setVisibility(View.GONE);
            }
            if (imgs.length>3){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_4_img),"http://files.example"+imgs[3]);
                ((ImageView)findViewById(R.id.visits_4_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[3];
                ((ImageView)findViewById(R.id.visits_4_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_4_img)).setVisibility(View.GONE);
            }
            if (imgs.length>4){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_5_img),"http://files.example"+imgs[4]);
                ((ImageView)findViewById(R.id.visits_5_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[4];
                ((ImageView)findViewById(R.id.visits_5_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_5_img)).setVisibility(View.GONE);
            }
            if (imgs.length>5){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_6_img),"http://files.example"+imgs[5]);
                ((ImageView)findViewById(R.id.visits_6_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[5];
                ((ImageView)findViewById(R.id.visits_6_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_6_img)).setVisibility(View.GONE);
            }
            if (imgs.length>6){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_7_img),"http://files.example"+imgs[6]);
                ((ImageView)findViewById(R.id.visits_7_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[6];
                ((ImageView)findViewById(R.id.visits_7_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_7_img)).setVisibility(View.GONE);
            }
            if (imgs.length>7){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_8_img),"http://files.example"+imgs[7]);
                ((ImageView)findViewById(R.id.visits_8_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[7];
                ((ImageView)findViewById(R.id.visits_8_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_8_img)).setVisibility(View.GONE);
            }
            if (imgs.length>8){
                ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_9_img),"http://files.example"+imgs[8]);
                ((ImageView)findViewById(R.id.visits_9_img)).setVisibility(View.VISIBLE);
                final String url = "http://files.example"+imgs[8];
                ((ImageView)findViewById(R.id.visits_9_img)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(context, ImageActivity.class);
                        intent.putExtra("url",url);
                        startActivity(intent);
                    }
                });
            }else {
                ((ImageView)findViewById(R.id.visits_9_img)).setVisibility(View.GONE);
            }

            // Stored so the drug and sputum rows can forward them later. Missing fields become
            // empty strings.
            drugs1 = jsonObject.optString("vis_drugs1","");
            drugs2 = jsonObject.optString("vis_drugs2","");
            drugs3 = jsonObject.optString("vis_drugs3","");
            drugs4 = jsonObject.optString("vis_drugs4","");
            spurecid = jsonObject.optString("vis_spuid","");
            // 服药方式
            String re = jsonObject.optString("vis_drink_mode","");
            Log.i(TAG, "drink_mode: ----" +re);
            // setChecked fires radioButton1's listener, which already sets the same code. Any
            // value other than "0" or "1" leaves the previous selection and code untouched.
            if (StringUtils.equals("0",re)){
                Log.i(TAG, "drink_mode: 2----" +re);
                radioButton1.setChecked(true);
                TakingMedicineType = 0;
            }else if(StringUtils.equals("1",re)){
                radioButton2.setChecked(true);
                TakingMedicineType = 1;
            }

            // 是否特殊药物服用日
            String res = jsonObject.optString("vis_special_drink","");
            // Sets both buttons explicitly and mirrors what the radio listeners do. A missing or
            // other value leaves the previous choice, visibility and flag unchanged.
            if (StringUtils.equals("0",res)){
                radioButton3.setChecked(true);
                radioButton4.setChecked(false);
                SpecialMedication = 0;
                llTiem.setVisibility(View.GONE);
                SPUtils.put(context, "HZVisitsInfoActivity", false);

            }else if(StringUtils.equals("1",res)){
                radioButton3.setChecked(false);
                radioButton4.setChecked(true);
                SpecialMedication = 1;
                llTiem.setVisibility(View.VISIBLE);
                SPUtils.put(context, "HZVisitsInfoActivity", true);
            }
            //特殊药物服用日
            String time = jsonObject.optString("vis_special_drinktime","");
            // optString with a default never returns null, so the emptiness test decides whether
            // drinktimes is replaced.
            if (time!=null && !time.equals("")){
                drinktimes = time.split(",");
            }


            // Each listed day goes through setChecked and therefore through the box's listener, so
            // times and the neighbour blocking come out as if the user had tapped. For "1,4", box
            // 1 is accepted and then box 4, leaving times at 2. A box that is already checked
            // fires no listener, so a reload does not count it twice. Values outside "1" to "7"
            // match no case and are skipped.
            if (drinktimes != null) {
                for (int i = 0; i < drinktimes.length; i++) {
                    switch (drinktimes[i]){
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

                    }
                }
            }


        }

        // Runs right after the block above for the same response. It repeats the display work,
        // also sets shifouzhuyuan from vis_live, and shows 未查 for an unknown CT/X-ray code.
        if (StringUtils.equals("infoVisit",type)){
            JSONObject jsonObject = getJsonObject(str);
            if (null == jsonObject){
                Toasts.show(context,"没有数据了");
            }else {
                jsonObject = getJsonObject(jsonObject,"array");
                if (null == jsonObject){
                    Toasts.show(context,"没有数据了");
                }else {
                    ((TextView)findViewById(R.id.visits_com_name_tv)).setText("就诊医院：" + jsonObject.optString("vis_comname"));
                    ((TextView)findViewById(R.id.visits_time_tv)).setText("就诊时间：" + jsonObject.optString("vis_time"));
                    if (StringUtils.equals("1",jsonObject.optString("vis_sputum"))){
                        ((TextView)findViewById(R.id.visits_chatan_tv)).setText("阳性");
                    }else if (StringUtils.equals("2",jsonObject.optString("vis_sputum"))){
                        ((TextView)findViewById(R.id.visits_chatan_tv)).setText("阴性");
                    }else {
                        ((TextView)findViewById(R.id.visits_chatan_tv)).setText("未查");
                    }

                    if (StringUtils.equals("1",jsonObject.optString("vis_live"))){
                        ((ImageView)findViewById(R.id.visits_zhuyuan_iv)).setImageDrawable(getResources().getDrawable(R.drawable.xuan));
                        // Keeps the hospital toggle's state in line with the icon, so a tap flips
                        // from the loaded value and a save without a tap sends it back unchanged.
                        shifouzhuyuan="1";
                    }else if (StringUtils.equals("2",jsonObject.optString("vis_live"))){
                        ((ImageView)findViewById(R.id.visits_zhuyuan_iv)).setImageDrawable(getResources().getDrawable(R.drawable.xuan2));
                        shifouzhuyuan="2";
                    }
                    String gangongneng = jsonObject.optString("vis_liver");
                    if (StringUtils.equals(gangongneng,"1")){
                        ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("正常");
                    }else if (StringUtils.equals(gangongneng,"2")){
                        ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("异常");
                    }else {
                        ((TextView)findViewById(R.id.visits_gangongneng_tv)).setText("");
                    }
                    // Here an unknown or missing code ends as 未查. Save maps that label to "0".
                    String ctx = jsonObject.optString("vis_ctx");
                    if (StringUtils.equals(ctx,"1")){
                        ((TextView)findViewById(R.id.visits_ctx_tv)).setText("正常");
                    }else if (StringUtils.equals(ctx,"2")){
                        ((TextView)findViewById(R.id.visits_ctx_tv)).setText("异常");
                    }else {
                        ((TextView)findViewById(R.id.visits_ctx_tv)).setText("未查");
                    }

                    // Same slot logic as the first block: at most nine entries are displayed, and
                    // any beyond the ninth are ignored.
                    String [] imgs = jsonObject.optString("vis_fu","").split(",");
                    if (imgs.length>0&&!imgs[0].contains("null")&&StringUtils.isNotBlank(imgs[0])){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_1_img),"http://files.example"+imgs[0]);
                        ((ImageView)findViewById(R.id.visits_1_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[0];
                        ((ImageView)findViewById(R.id.visits_1_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_1_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>1){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_2_img),"http://files.example"+imgs[1]);
                        ((ImageView)findViewById(R.id.visits_2_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[1];
                        ((ImageView)findViewById(R.id.visits_2_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_2_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>2){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_3_img),"http://files.example"+imgs[2]);
                        ((ImageView)findViewById(R.id.visits_3_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[2];
                        ((ImageView)findViewById(R.id.visits_3_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_3_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>3){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_4_img),"http://files.example"+imgs[3]);
                        ((ImageView)findViewById(R.id.visits_4_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[3];
                        ((ImageView)findViewById(R.id.visits_4_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_4_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>4){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_5_img),"http://files.example"+imgs[4]);
                        ((ImageView)findViewById(R.id.visits_5_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[4];
                        ((ImageView)findViewById(R.id.visits_5_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_5_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>5){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_6_img),"http://files.example"+imgs[5]);
                        ((ImageView)findViewById(R.id.visits_6_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[5];
                        ((ImageView)findViewById(R.id.visits_6_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_6_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>6){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_7_img),"http://files.example"+imgs[6]);
                        ((ImageView)findViewById(R.id.visits_7_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[6];
                        ((ImageView)findViewById(R.id.visits_7_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_7_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>7){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_8_img),"http://files.example"+imgs[7]);
                        ((ImageView)findViewById(R.id.visits_8_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[7];
                        ((ImageView)findViewById(R.id.visits_8_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_8_img)).setVisibility(View.GONE);
                    }
                    if (imgs.length>8){
                        ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg((ImageView)findViewById(R.id.visits_9_img),"http://files.example"+imgs[8]);
                        ((ImageView)findViewById(R.id.visits_9_img)).setVisibility(View.VISIBLE);
                        final String url = "http://files.example"+imgs[8];
                        ((ImageView)findViewById(R.id.visits_9_img)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setClass(context, ImageActivity.class);
                                intent.putExtra("url",url);
                                startActivity(intent);
                            }
                        });
                    }else {
                        ((ImageView)findViewById(R.id.visits_9_img)).setVisibility(View.GONE);
                    }

                    // Reassigned from the same object, so the values match those stored by the
                    // first block.
                    drugs1 = jsonObject.optString("vis_drugs1","");
                    drugs2 = jsonObject.optString("vis_drugs2","");
                    drugs3 = jsonObject.optString("vis_drugs3","");
                    drugs4 = jsonObject.optString("vis_drugs4","");
                    spurecid = jsonObject.optString("vis_spuid","");
                    // 服药方式
                    String re = jsonObject.optString("vis_drink_mode","");
                    Log.i(TAG, "drink_mode: ----" +re);
                    // setChecked on a button that is already checked does not fire its listener,
                    // so the explicit assignment below is what sets the code in that case.
                    if (StringUtils.equals("0",re)){
                        Log.i(TAG, "drink_mode: 2----" +re);
                        radioButton1.setChecked(true);
                        TakingMedicineType = 0;
                    }else if(StringUtils.equals("1",re)){
                        radioButton2.setChecked(true);
                        TakingMedicineType = 1;
                    }

                    // 是否特殊药物服用日
                    String res = jsonObject.optString("vis_special_drink","");
                    // Because the first block already applied the same choice, both setChecked
                    // calls are usually no-ops here. The direct field, visibility and flag writes
                    // still run.
                    if (StringUtils.equals("0",res)){
                        radioButton3.setChecked(true);
                        radioButton4.setChecked(false);
                        SpecialMedication = 0;
                        llTiem.setVisibility(View.GONE);
                        SPUtils.put(context, "HZVisitsInfoActivity", false);
                    }else if(StringUtils.equals("1",res)){
                        radioButton3.setChecked(false);
                        radioButton4.setChecked(true);
                        SpecialMedication = 1;
                        llTiem.setVisibility(View.VISIBLE);
                        SPUtils.put(context, "HZVisitsInfoActivity", true);
                    }
                    //特殊药物服用日
                    String time = jsonObject.optString("vis_special_drinktime","");
                    // Same rule as the first block: an empty field keeps the previous drinktimes.
                    if (time!=null && !time.equals("")){
                        drinktimes = time.split(",");
                    }


                    // By now the first block has checked these boxes. setChecked(true) on a
                    // checked box fires nothing, so times is not incremented a second time.
                    if (drinktimes != null) {
                        for (int i = 0; i < drinktimes.length; i++) {
                            switch (drinktimes[i]){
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

                            }
                        }
                    }



                }
            }
        }
    }

    /**
     * Every failed request, load or save, gets the same toast. The exception and type are not
     * examined, so the form keeps whatever it showed before.
     */
    @Override
    public void onFail(Exception e, String type) {
        Toasts.show(context,"请求失败，请稍后再试");
    }
}
