/*
 * Runs an endlessly paging image carousel. initData supplies the ad list and a PicSwitchPoint
 * indicator, and SlideShowViewAdapter reports a near-infinite page count, mapping each position
 * onto the list by modulo. playLoop starts a Timer that posts a message to mHandler every 2000 ms,
 * and the handler advances one page only when autoSwitch is already true. Touches and every page
 * selection clear autoSwitch, so the tick after them merely re-arms it. The page-change listener
 * keeps the indicator's focus in step, and stopPlay cancels the timer.
 */
package com.velriria.yyhuanzhe.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.adapter.AdBean;
import com.velriria.yyhuanzhe.manager.ImageLoaderManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PicSwitchShowView extends ViewPager {

	Handler mHandler;
	Timer mTimer;
	int mCount;
	int mFocus;
	boolean autoSwitch;
	PicSwitchPoint mFlowIndicator;
	static final int ACTION_PLAY = 0;
	/**
	 * Timer period in milliseconds; inside MyScroller its own mDuration field shadows this one.
	 */
	static final int mDuration = 2000;
	int waterId;
	boolean isRunning;
	SlideShowViewAdapter mAdapter;
	Context mContext;
	private ImageLoaderManager mLoaderManager = null;

	

	public PicSwitchShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHandler();
		setListener();
		mLoaderManager = ImageLoaderManager
				.getImgMager(R.drawable.ic_launcher);

	}

	private void setOnTouch() {
		setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Any touch down or move pauses auto-advance; returning false lets ViewPager still
				// handle the gesture.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					autoSwitch = false;
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});
	}

	private void setListener() {
		setOnTouch();
		setOnPagerChangeListener();
	}

	private void setOnPagerChangeListener() {
		setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Also fires for the handler's own setCurrentItem, so pages advance on every
				// second tick: at 0 ms the flag is set, at 2000 ms the page moves and clears it,
				// at 4000 ms it is set again, and at 6000 ms the next page shows.
				autoSwitch = false;
				// mCount comes from the indicator, so with 3 dots, position 7 focuses dot 1.
				mFocus = position % mCount;
				mFlowIndicator.setFocus(mFocus);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public int mCurrentItem;

	private void initHandler() {
		// Created in the constructor, so messages from the Timer thread are handled on the thread
		// that built the view.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ACTION_PLAY:
					if (!autoSwitch) {
						autoSwitch = true;
					} else {
						int pos = getCurrentItem();
						pos++;
						setCurrentItem(pos);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	public void playLoop() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		// isRunning stops a second call from scheduling a duplicate task on the same Timer.
		if (!isRunning) {
			isRunning = true;
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(ACTION_PLAY);
				}
			}, 0, mDuration);
		}
	}

	public void stopPlay() {
		if (mTimer != null) {
			isRunning = false;
			// A cancelled Timer cannot schedule again, so it is dropped and playLoop creates a new
			// one.
			mTimer.cancel();
			mTimer = null;
		}
	}

	public void initData(PicSwitchPoint flowIndicator,
			List<AdBean> showGoods, int waterId) {
		this.mFlowIndicator = flowIndicator;
		this.waterId = waterId;
		// Both the page count and the modulo in onPageSelected come from the indicator, so its
		// count has to match showGoods.size() for the dots to line up with the images.
		mCount = mFlowIndicator.getCount();
		mAdapter = new SlideShowViewAdapter(showGoods);
		setAdapter(mAdapter);
	}

	class SlideShowViewAdapter extends PagerAdapter {
		List<AdBean> showGoods;

		public SlideShowViewAdapter(List<AdBean> showGoods) {
			this.showGoods = showGoods;
		}

		@Override
		public int getCount() {
			// Integer.MAX_VALUE lets the user keep swiping once there is data; with no indicator
			// dots there are no pages.
			return mCount == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// E.g. with 3 ads, position 7 shows ad 1. ViewPager also builds neighbouring pages, so
			// mCurrentItem holds the index of the last page built, not necessarily the one on
			// screen.
			mCurrentItem = position % showGoods.size();
			if (mLoaderManager != null) {
				mLoaderManager.loadImg(iv,
						showGoods.get(mCurrentItem).getImage());
			}else {
				mLoaderManager = ImageLoaderManager.getImgMager(R.drawable.ic_launcher);
				mLoaderManager.loadImg(iv,
						showGoods.get(mCurrentItem).getImage());
			}
			if(waterId!=-1){
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
			}
			iv.setLayoutParams(params);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page is its own ImageView, so removing it is all the cleanup needed.
			container.removeView((View) object);
		}

	}

	class MyScroller extends Scroller {

		public MyScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public int mDuration;

		public void setDuration(int duration) {
			mDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Both overloads replace the requested duration with mDuration, which stays 0 until
			// setDuration is called.
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

}
