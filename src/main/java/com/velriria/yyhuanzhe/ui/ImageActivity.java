/*
 * Shows one image in a view sized to a fraction of the screen, taken either from the static map
 * bitmap or loaded from a URL carried in the launching intent.
 */
package com.velriria.yyhuanzhe.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.velriria.yyhuanzhe.R;
import com.velriria.yyhuanzhe.base.BaseActivity;
import com.velriria.yyhuanzhe.manager.ImageLoaderManager;

public class ImageActivity extends BaseActivity implements View.OnClickListener{
	private ImageView iv;
	
	/**
	 * Set by the caller before starting this activity; used only when the intent extras contain
	 * the "zhanwei" key.
	 */
	public static Bitmap map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		initViews();
	}

	private void initViews() {
		iv = (ImageView) findViewById(R.id.image);
		 WindowManager wm =  this.getWindowManager(); 
		 ViewGroup.LayoutParams para;  
		 para = iv.getLayoutParams();
		 // Division happens before multiplication: a 1920-pixel-high screen gives 1920 / 4 * 3 =
		 // 1440, and a 1080-wide one gives 1080 / 5 * 4 = 864.
		 para.height = wm.getDefaultDisplay().getHeight() / 4 * 3;
		 para.width = wm.getDefaultDisplay().getWidth() / 5 * 4;
		 iv.setLayoutParams(para);
		// The launching intent must carry extras, since getExtras() is dereferenced directly.
		if (getIntent().getExtras().containsKey("zhanwei") && map != null) {
			iv.setImageBitmap(map);
		}else{
			String url = getIntent().getExtras().getString("url");
			ImageLoaderManager.getImgMager(R.drawable.tupian_moren_banner).loadImg(iv, url);
		}
		
	}

	@Override
	public void onClick(View v) {
		
	}

}
