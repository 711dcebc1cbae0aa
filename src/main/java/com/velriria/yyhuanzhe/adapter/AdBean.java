package com.velriria.yyhuanzhe.adapter;

import com.velriria.yyhuanzhe.bean.Advertise;

/**
 * An advert as the image banner shows it.
 */
public class AdBean extends Advertise {

	public String getImage() {
		return img;
	}
}
