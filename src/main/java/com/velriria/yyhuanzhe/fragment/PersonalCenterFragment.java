/*
 * Shows the signed-in user's name, sex and age from UserCenter and routes each menu row to its own
 * activity through one click handler. The labels are refreshed in onResume, so values changed in
 * UserCenter while another screen was open are shown on return. The exit row asks for
 * confirmation; on confirm it calls UserCenter.exit, sends an empty alias and tag set to JPush,
 * then opens the login screen and finishes the host activity.
 */
package com.velriria.yyhuanzhe.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.UserCenter;
import com.velriria.yyhuanzhe.ui.HZLoginActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalBingqingxinxiActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalGerenshezhiActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalGuanyuruanjianActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalUpdatePasswordActivity;
import com.velriria.yyhuanzhe.ui.HZPersonalWodeyishengActivity;

import java.util.HashSet;
import java.util.Set;

public class PersonalCenterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Assigned in onCreateView and read in onResume, which the fragment lifecycle runs afterward.
	 */
	TextView nameTv, sexTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_hd_personalcenter, null, false);
		
		view.findViewById(R.id.gerenshezhi_layout).setOnClickListener(this);
		view.findViewById(R.id.bingqingxinxi_layout).setOnClickListener(this);
		view.findViewById(R.id.updatepassword_layout).setOnClickListener(this);
		view.findViewById(R.id.guanyuruanjian_layout).setOnClickListener(this);
		view.findViewById(R.id.exit_layout).setOnClickListener(this);
		view.findViewById(R.id.wodeyisheng_layout).setOnClickListener(this);
		
		nameTv = (TextView) view.findViewById(R.id.personal_name_tv);
		sexTv = (TextView) view.findViewById(R.id.personal_sex_tv);
		return view;
	}

	@Override
	public void onResume() {
		nameTv.setText(UserCenter.getName());
		// An age that is null or the literal text "null" prints as 0; e.g. age "30" gives sex, two
		// spaces, then 30岁, while a missing age gives sex, two spaces, 0, two spaces, 岁.
		sexTv.setText(UserCenter.getSex() + "  " + (UserCenter.getAge() == null || UserCenter.getAge().equals("null") ? "0  " : UserCenter.getAge()) + "岁");
		super.onResume();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		// A fresh Intent per click; unmatched ids start nothing.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.gerenshezhi_layout:
				intent.setClass(getActivity(), HZPersonalGerenshezhiActivity.class);
				startActivity(intent);
				break;
			case R.id.bingqingxinxi_layout:
				intent.setClass(getActivity(), HZPersonalBingqingxinxiActivity.class);
				startActivity(intent);
				break;
			case R.id.wodeyisheng_layout:
				intent.setClass(getActivity(), HZPersonalWodeyishengActivity.class);
				startActivity(intent);
				break;	
			case R.id.updatepassword_layout:
				intent.setClass(getActivity(), HZPersonalUpdatePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.guanyuruanjian_layout:
				intent.setClass(getActivity(), HZPersonalGuanyuruanjianActivity.class);
				startActivity(intent);
				break;		
			case R.id.exit_layout:
				// Exit is the only row that does not navigate directly: it opens a confirm dialog
				// and all logout work happens in its positive button.
				new AlertDialog.Builder(getActivity()).setTitle("确认退出吗？")  
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {  

			        @Override  
			        public void onClick(DialogInterface dialog, int which) { 
			        	UserCenter.exit();
						Set<String> tags = new HashSet<String>(); 
						// Passes an empty alias and an empty tag set; the callback discards the
						// result code, so a failure here does not stop the logout.
						JPushInterface.setAliasAndTags(getActivity(), "", tags, new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							
							}
						});
						Intent intent = new Intent();
						intent.setClass(getActivity(), HZLoginActivity.class);
						// CLEAR_TOP removes any activities above an existing login instance in the
						// task, and finish closes the host activity so back does not return to
						// this screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						getActivity().finish();
			        }  
			    })  
			    .setNegativeButton("返回", new DialogInterface.OnClickListener() {  

			        // Cancel does nothing beyond the dialog's default dismissal.
			        @Override  
			        public void onClick(DialogInterface dialog, int which) {  
			        }  
			    })  
			    .show(); 
				break;
		}
	}

}
