package com.velriria.yyhuanzhe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velriria.yyhuanzhe.fragment.HomeFragment;
import com.velriria.yyhuanzhe.fragment.PersonalCenterFragment;
import com.velriria.yyhuanzhe.fragment.ShangxueyuanFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Pager with three fixed tabs. Each fragment is created once per position and then reused.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Each adapter keeps its own fragments, so a new main screen never gets back the fragments of
	 * an earlier one.
	 */
	Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();
	Fragment fragment = null;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
		fragment = map.get(pos);
		if(fragment == null){
			switch (pos) {
			case 0:
				fragment = new HomeFragment(); // 首页
				break;
			case 1:
				fragment = new ShangxueyuanFragment(); // 上学院
				break;
			case 2:
				fragment = new PersonalCenterFragment(); // 个人中心
				break;
			// Any position outside 0..2 caches and returns null. getCount keeps the pager within
			// 0..2.
			default:
				break;
			}
			map.put(pos, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
