package com.velriria.yyhuanzhe;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tsy.sdk.myokhttp.MyOkHttp;

/**
 * Holds the HTTP client every request goes through and sets up the image loader.
 */
public class HZApplication extends Application {

	public static MyOkHttp mMyOkhttp;

	@Override
	public void onCreate() {
		super.onCreate();
		mMyOkhttp = new MyOkHttp();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
