/*
 * Hosts a three-page ViewPager switched by three bottom tab layouts, and asks for camera
 * permission at startup. onCreate binds the views, attaches the ViewPagerAdapter and stores the
 * activity in a static field so other code can call selectChat. Tapping a tab changes the page and
 * recolors all three tabs. onActivityResult shows the text returned by the scan screen that was
 * started with request code 1.
 */
package com.velriria.yyhuanzhe.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cicue.tools.Toasts;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.adapter.ViewPagerAdapter;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.xiaosu.lib.permission.OnRequestPermissionsCallBack;
import com.xiaosu.lib.permission.PermissionCompat;

public class HDMainActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set in onCreate to the most recently created activity and null until then, so calling
     * selectChat through it needs onCreate to have run first.
     */
    public static HDMainActivity instance;
    ViewPager viewpager;

    LinearLayout rb1;
    LinearLayout rb2;
    LinearLayout rb3;
    LinearLayout rb4;
    ImageView rb1Iv;
    ImageView rb2Iv;
    ImageView rb3Iv;
    ImageView rb4Iv;
    TextView rb1Tv;
    TextView rb2Tv;
    TextView rb3Tv;
    TextView rb4Tv;

    private ViewPagerAdapter pagerAdapter;
    /**
     * Jumps to page 1, the page that tab rb2 selects, but does not do the tab recoloring that
     * onClick does.
     */
    public void selectChat(){
        viewpager.setCurrentItem(1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         instance = this;
        setContentView(R.layout.activity_hd_main);
        viewpager = (ViewPager) findViewById(R.id.pages);
        rb1 = (LinearLayout) findViewById(R.id.rb1);
        rb1.setOnClickListener(this);
        rb2 = (LinearLayout) findViewById(R.id.rb2);
        rb2.setOnClickListener(this);
        rb3 = (LinearLayout) findViewById(R.id.rb3);
        rb3.setOnClickListener(this);
        rb1Iv = (ImageView) findViewById(R.id.rb1_img);
        rb1Tv = (TextView) findViewById(R.id.rb1_text);
        rb2Iv = (ImageView) findViewById(R.id.rb2_img);
        rb2Tv = (TextView) findViewById(R.id.rb2_txt);
        rb3Iv = (ImageView) findViewById(R.id.rb3_img);
        rb3Tv = (TextView) findViewById(R.id.rb3_txt);
        // The pages come from this adapter, and tabs rb1, rb2 and rb3 map to positions 0, 1 and 2.
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
         viewpager.setAdapter(pagerAdapter);

        // Requests the camera permission with the given explanation. A grant does nothing further,
        // while a denial ends the app's process in onDenied.
        PermissionCompat
                .create(this)
                .permissions(Manifest.permission.CAMERA)
                .explain("相机权限")
                .retry(true)
                .callBack(new OnRequestPermissionsCallBack(){
                    @Override
                    public void onGrant() {
                    }

                    @Override
                    public void onDenied(String permission, boolean alwaysDenied) {

                        // Kills the process for any denied permission, whether alwaysDenied is
                        // true or false.
                        Process.killProcess(Process.myPid());
                    }
                })
                .build()
                .request();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case scrolls smoothly to its page and sets all three tabs. The chosen tab gets the
        // blue color and its drawable ending in an underscore, and the other two get black text
        // and the plain drawable. For example, tapping rb3 shows page 2 with dibu4_, while rb1 and
        // rb2 fall back to dibu1 and dibu3.
        switch (v.getId()) {
            case R.id.rb1:
                viewpager.setCurrentItem(0, true);
                rb1Tv.setTextColor(getResources().getColor(R.color.blue_huanzhe));
                rb1Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu1_));
                rb2Tv.setTextColor(getResources().getColor(R.color.black));
                rb2Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu3));
                rb3Tv.setTextColor(getResources().getColor(R.color.black));
                rb3Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu4));
                break;
            case R.id.rb2:
                viewpager.setCurrentItem(1, true);
                rb1Tv.setTextColor(getResources().getColor(R.color.black));
                rb1Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu1));
                rb2Tv.setTextColor(getResources().getColor(R.color.blue_huanzhe));
                rb2Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu3_));
                rb3Tv.setTextColor(getResources().getColor(R.color.black));
                rb3Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu4));

                break;
            case R.id.rb3:
                viewpager.setCurrentItem(2, true);
                rb1Tv.setTextColor(getResources().getColor(R.color.black));
                rb1Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu1));
                rb2Tv.setTextColor(getResources().getColor(R.color.black));
                rb2Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu3));
                rb3Tv.setTextColor(getResources().getColor(R.color.blue_huanzhe));
                rb3Iv.setImageDrawable(getResources().getDrawable(R.drawable.dibu4_));
                break;
        }
    }
    //二维码
    private static final int SCANNIN_GREQUEST_CODE = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; any other result goes no further than the base call.
        switch (requestCode){
            case SCANNIN_GREQUEST_CODE:
                //处理扫描结果（在界面上显示）
                if (resultCode == RESULT_OK) {
                    // A successful scan carries its text in the "result" extra, which is shown as
                    // a toast.
                    Bundle bundle = data.getExtras();
                    String content = bundle.getString("result");
                    Toasts.show(context,content);
                }
                break;
        }
    }
}
