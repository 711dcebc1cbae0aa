/*
 * Builds the home screen: inflates its layout, wires a set of tiles and title buttons to one click
 * handler, and starts an image slider. Each click picks a target activity by view id and launches
 * it with a fresh Intent; two tiles share the same target list screen and differ only in the type
 * extra they pass. The slider is filled once in onCreateView and its auto cycling is stopped in
 * onDestroy.
 */
package com.velriria.yyhuanzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.ui.HZAssetsMainActivity;
import com.velriria.yyhuanzhe.ui.HZDrugsRecordListActivity;
import com.velriria.yyhuanzhe.ui.HZMessagesListActivity;
import com.velriria.yyhuanzhe.ui.HZNewsListActivity;
import com.velriria.yyhuanzhe.ui.HZNoticesListActivity;
import com.velriria.yyhuanzhe.ui.HZReactsListActivity;
import com.velriria.yyhuanzhe.ui.HZSitubiaohebingMainActivity;
import com.velriria.yyhuanzhe.ui.ImageViewActivity;

public class HomeFragment extends Fragment implements View.OnClickListener {

	private SliderLayout mSliderLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so layout_* attributes on the layout's root element are not
		// applied from the container; the host attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_hd_home, null, false);

		view.findViewById(R.id.public_title_back).setOnClickListener(this);
		view.findViewById(R.id.main_drugsrecord_layout).setOnClickListener(this);
		view.findViewById(R.id.reacts_layout).setOnClickListener(this);
		view.findViewById(R.id.main_asserts_layout).setOnClickListener(this);
		view.findViewById(R.id.huanzhebaibaoshu_layout).setOnClickListener(this);
		view.findViewById(R.id.changjianwenyuda_layout).setOnClickListener(this);
		view.findViewById(R.id.situbiaohebing_layout).setOnClickListener(this);
		view.findViewById(R.id.public_title_fenxiang).setOnClickListener(this);

		mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
		// This button is handled by its own listener rather than the shared switch, and opens the
		// image view screen.
		view.findViewById(R.id.exit_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ImageViewActivity.class));
			}
		});
		// Must run after mSliderLayout is assigned above, since initSlider dereferences it.
		initSlider();
		return view;
	}

	/**
	 * Adds three local drawable slides in order, img_01 to img_03, and sets 3000 ms between
	 * automatic transitions.
	 */
	private void initSlider() {
		TextSliderView textSliderView = new TextSliderView(getActivity());
		textSliderView.image(R.drawable.img_01);
		TextSliderView textSliderView2 = new TextSliderView(getActivity());
		textSliderView2.image(R.drawable.img_02);
		TextSliderView textSliderView3 = new TextSliderView(getActivity());
		textSliderView3.image(R.drawable.img_03);
		mSliderLayout.addSlider(textSliderView);
		mSliderLayout.addSlider(textSliderView2);
		mSliderLayout.addSlider(textSliderView3);
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
		mSliderLayout.setDuration(3000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the slider's auto-cycle so its timer no longer advances slides after the fragment
		// is destroyed.
		mSliderLayout.stopAutoCycle();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// One Intent per click; an id not matched below leaves it unused and nothing starts.
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.public_title_back:
				intent.setClass(getActivity(), HZNoticesListActivity.class);
				startActivity(intent);
				break;
			case R.id.public_title_fenxiang:
				intent.setClass(getActivity(), HZMessagesListActivity.class);
				startActivity(intent);
				break;
			case R.id.main_drugsrecord_layout:
				intent.setClass(getActivity(), HZDrugsRecordListActivity.class);
				startActivity(intent);
				break;
			case R.id.situbiaohebing_layout:
				intent.setClass(getActivity(), HZSitubiaohebingMainActivity.class);
				startActivity(intent);
				break;	
			case R.id.reacts_layout:
				intent.setClass(getActivity(), HZReactsListActivity.class);
				startActivity(intent);
				break;
			case R.id.main_asserts_layout:
				intent.setClass(getActivity(), HZAssetsMainActivity.class);
				startActivity(intent);
				break;	
			// Both this tile and the next open HZNewsListActivity; the type extra, 1 here and 2
			// below, is the only difference between the two launches.
			case R.id.huanzhebaibaoshu_layout:
				intent.setClass(getActivity(), HZNewsListActivity.class);
				intent.putExtra("type", "1");
				startActivity(intent);
				break;
			case R.id.changjianwenyuda_layout:
				intent.setClass(getActivity(), HZNewsListActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
				break;
		}
	}

}
