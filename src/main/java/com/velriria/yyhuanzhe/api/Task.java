/*
 * Runs an HTTP GET through the shared client in HZApplication.mMyOkhttp, sending bodyParams as
 * request parameters and reporting the raw response text or an error message to the DataListener
 * along with type. doInBackground only queues the request and returns null, so the listener is
 * called from the response handlers, not from onPostExecute. An optional progress dialog is shown
 * before the request is queued.
 */
package com.velriria.yyhuanzhe.api;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.velriria.yyhuanzhe.HZApplication;
import com.tsy.sdk.myokhttp.builder.GetBuilder;
import com.tsy.sdk.myokhttp.response.RawResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 异步任务 http get 请求
 */
public class Task extends AsyncTask<String, Void, Object> {

	private DataListener listener;
	private Context context;
	private MyDialog dialog;
	private boolean isShowProgress;
	private String type;
	private ArrayList<BasicNameValuePair> bodyParams;

	/**
	 * When isShowProgress is true, a progress dialog is shown with a 5000 ms timeout.
	 */
	public Task(Context ctx, boolean isShowProgress, DataListener listener, ArrayList<BasicNameValuePair> bodyParams, String type){
		this.context = ctx;
		this.isShowProgress = isShowProgress;
		this.dialog = new MyDialog(ctx);
		this.type = type;
		this.listener = listener;
		this.bodyParams = bodyParams;
	}
	/**
	 * Sends no parameters: bodyParams starts as an empty list.
	 */
	public Task(Context ctx, boolean isShowProgress, DataListener listener, String type) {
		this.context = ctx;
		this.isShowProgress = isShowProgress;
		this.dialog = new MyDialog(ctx);
		this.type = type;
		this.listener = listener;
		this.bodyParams = new ArrayList<BasicNameValuePair>();
	}
	/**
	 * isShowProgress stays false, so this form never shows a dialog.
	 */
	public Task(Context ctx, DataListener listener, String type) {
		this.context = ctx;
		this.dialog = new MyDialog(ctx);
		this.listener = listener;
		this.type = type;
		this.bodyParams = new ArrayList<BasicNameValuePair>();
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShowProgress)
			dialog.show(5000);
	}

	@Override
	protected Object doInBackground(String... urls) {
		final String[] result = {""}; //请求结果

		//请求参数
		Map<String, String> param = new HashMap<String, String>();
		// Copies the pairs into a map, so a repeated name keeps only its last value.
		for(int i=0; i<bodyParams.size(); i++) {
			param.put(bodyParams.get(i).getName(), bodyParams.get(i).getValue());
		}
		HZApplication.mMyOkhttp.get()
				.url(urls[0])
				.params(param)
				.tag(Task.this)
				.enqueue(new RawResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String response) {
						Log.d("", "doGet onSuccess:" + type + response.toString());
						listener.onSuccess(response.toString(), type);
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						Log.d("", "doGet onFailure:" + error_msg);
						// Failures arrive as a new Exception carrying only the error message; the
						// status code is dropped.
						listener.onFail(new Exception(error_msg), type);
					}
				});
		// Returning null means onPostExecute skips its listener branch, and the dialog it
		// dismisses is closed right after the request is queued, not when the reply arrives.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(dialog != null)
			dialog.dismiss();
		if(result != null && listener != null){
			if(context instanceof Activity){
				if(((Activity) context).isFinishing())
					return;
			}
			if(result instanceof Exception)
				listener.onFail((Exception)result, type);
			if(result instanceof String)
				listener.onSuccess((String)result, type);
		}
	}
}
