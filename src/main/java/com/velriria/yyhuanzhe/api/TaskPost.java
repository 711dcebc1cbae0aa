/*
 * Runs an HTTP POST through HZApplication.mMyOkhttp with bodyParams as parameters and passes the
 * JSON reply, object or array, to the DataListener as text together with type. A progress dialog
 * is created and shown only when isShowProgress is true. Error messages from the client are
 * wrapped in a new Exception for onFail.
 */
package com.velriria.yyhuanzhe.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velriria.yyhuanzhe.HZApplication;
import com.tsy.sdk.myokhttp.builder.PostBuilder;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 异步任务 http post 请求
 */
public class TaskPost extends AsyncTask<String, Void, Object> {

	private DataListener listener;
	private Context context;
	private MyDialog dialog;
	private boolean isShowProgress;
	private ArrayList<BasicNameValuePair> bodyParams;
	private String type;

	/**
	 * The dialog is created only when isShowProgress is true. Both onPreExecute and onPostExecute check
	 * isShowProgress before using it.
	 */
	public TaskPost(Context ctx, boolean isShowProgress, DataListener listener, ArrayList<BasicNameValuePair> bodyParams, String type){
		this.context = ctx;
		this.isShowProgress = isShowProgress;
		if(isShowProgress) {
			this.dialog = new MyDialog(ctx);
		}
		this.listener = listener;
		this.bodyParams = bodyParams;
		this.type = type;
	}
	public TaskPost(Context ctx, DataListener listener, ArrayList<BasicNameValuePair> bodyParams, String type) {
		// Boolean.FALSE unboxes to false, so this form never creates or shows a dialog.
		this(ctx, Boolean.FALSE, listener, bodyParams, type);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShowProgress)
			dialog.show(5000); //默认5秒钟超时"服务器请求超时"
	}

	@Override
	protected Object doInBackground(String... urls) {
		//请求参数
		Map<String, String> param = new HashMap<String, String>();
		// Repeated names collapse to their last value in the map.
		for(int i=0; i<bodyParams.size(); i++) {
			param.put(bodyParams.get(i).getName(), bodyParams.get(i).getValue());
		}

		// enqueue returns at once. The handlers below call the listener themselves, so nothing
		// is returned for onPostExecute to deliver.
		HZApplication.mMyOkhttp.post()
				.url(urls[0])
				.params(param)
				.tag(TaskPost.this)
				.enqueue(new JsonResponseHandler() {
					// The reply is parsed as JSON before it gets here; both this and the JSONArray
					// overload turn it back into text with toString, so listeners receive a string
					// either way.
					@Override
					public void onSuccess(int statusCode, final JSONObject response) {
						Log.d("","doPost onSuccess JSONObject:" + response);
						listener.onSuccess(response.toString(), type);
					}

					@Override
					public void onSuccess(int statusCode, JSONArray response) {
						Log.d("", "doPost onSuccess JSONArray:" + response);
						listener.onSuccess(response.toString(), type);
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						Log.d("","doPost onFailure:" + error_msg);
						listener.onFail(new Exception(error_msg), type);
					}
				});
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (isShowProgress && dialog != null)
			dialog.dismiss();
		// doInBackground returns null, so this branch is skipped and listeners hear from the
		// response handlers instead.
		if (result != null && listener != null){
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing())
					return;
			}
			if (result instanceof Exception)
				listener.onFail((Exception) result, type);
			if (result instanceof String){
				String str = (String) result;
				// 去掉 UTF-8 BOM
				if(str != null && str.length() > 0){
					if(str.codePointAt(0) == 0xfeff){
						str = str.substring(1);
					}
				}
				listener.onSuccess(str, type);
			}
		}
	}
}
