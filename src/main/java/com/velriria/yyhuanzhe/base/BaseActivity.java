/*
 * Base for fragment-hosting activities that records itself as a Context once created and offers
 * lenient JSON helpers. Each helper wraps one org.json call and swallows any exception, returning
 * null instead, so subclasses parse responses with null checks rather than try blocks.
 */
package com.velriria.yyhuanzhe.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.cicue.tools.FindView;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Null until onCreate runs; after that it is this activity, usable wherever a Context is
	 * needed.
	 */
	protected Context context = null;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns null for malformed text and, because the catch covers every Exception, for a null
	 * string too; callers must check before use.
	 */
	protected JSONObject getJsonObject(String jsonStr) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonStr);
		} catch (Exception e) {
		}
		return object;
	}

	protected JSONObject getJsonObject(JSONObject jsonObj, String key) {
		JSONObject object = null;
		try {
			object = jsonObj.getJSONObject(key);
		} catch (Exception e) {
		}
		return object;
	}

	/**
	 * An index outside the array or a non-object element gives null rather than an exception.
	 */
	protected JSONObject getJsonObject(JSONArray jsonArray, int i) {
		JSONObject object = null;
		try {
			object = jsonArray.getJSONObject(i);
		} catch (Exception e) {
		}
		return object;
	}

	protected JSONArray getJsonArray(String jsonStr) {
		JSONArray array = null;
		try {
			array = new JSONArray(jsonStr);
		} catch (Exception e) {
		}
		return array;
	}

	protected JSONArray getJsonArray(JSONObject obj, String key) {
		JSONArray array = null;
		try {
			array = obj.getJSONArray(key);
		} catch (Exception e) {
		}
		return array;
	}

	protected String getJsonString(JSONArray jsonArray, int index) {
		String s = null;
		try {
			s = jsonArray.getString(index);
		} catch (Exception e) {
		}
		return s;
	}

	public TextView getTextView(int res) {
		return (TextView) FindView.byId(getWindow(), res);
	}

}
