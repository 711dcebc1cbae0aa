/*
 * Performs a blocking HTTP GET or POST with Apache HttpClient and hands back the response entity,
 * or its stream, when the status is 200. Every request carries the five header values held in the
 * static fields sblx, ver, uid, token and type, so setting those fields changes all later
 * requests. Each getEntity call builds a new client and stores it in mClient, which closeClient
 * shuts down; only the most recently created client is reachable there.
 */
package com.velriria.yyhuanzhe.api;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

public final class TaskHttpUtil {
	public static final int HTTP_GET = 0;
	public static final int HTTP_POST = 1;
	private static HttpClient mClient;

	public static String sblx = "1";
	public static String ver = "1.0";
	public static String uid = "";
	public static String token = "";
	public static String type = "1";

	public static HttpEntity getEntity(String url, ArrayList<BasicNameValuePair> data, int method) throws ClientProtocolException, IOException {
		// 创建一个默认的网络访问对象
		mClient = new DefaultHttpClient();
		HttpUriRequest uriRequest = null;
		// 设置get方式时，将参数拼接到请求地址
		switch (method) {
		case HTTP_GET:
			// GET parameters become a query string with URL-encoded values and raw names: a=1 and
			// b="x y" turn url into url?a=1&b=x+y, with the loop's final & removed by
			// deleteCharAt.
			StringBuilder sb = new StringBuilder(url);
			if (data != null && !data.isEmpty()) {
				sb.append("?");
				for (BasicNameValuePair param : data) {
					sb.append(param.getName()).append("=")
					.append(URLEncoder.encode(param.getValue(), "utf-8"))
					.append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
			}
			HttpGet httpget = new HttpGet(sb.toString());
			//增加http heder
			httpget.setHeader("sblx", sblx);
			httpget.setHeader("ver", ver);
			httpget.setHeader("uid", uid);
			httpget.setHeader("token", token);
			httpget.setHeader("type", type);
			uriRequest = httpget;
			break;
		case HTTP_POST:
			HttpPost httppost = new HttpPost(url);

			//增加http heder
			httppost.setHeader("sblx", sblx);
			httppost.setHeader("ver", ver);
			httppost.setHeader("uid", uid);
			httppost.setHeader("token", token);
			httppost.setHeader("type", type);

			// 设置请求参数body
			if (data != null && !data.isEmpty()) {
				// POST parameters go into a form-encoded UTF-8 body; with null or empty data the
				// body is left unset.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(data,
						"utf-8");
				httppost.setEntity(entity);
			}
			uriRequest = httppost;
			break;
		default:
			break;
		}
		HttpClientParams.setCookiePolicy(mClient.getParams(),
				CookiePolicy.BROWSER_COMPATIBILITY);
		// 设置请求的连接超时和超时时间
		mClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,5000);
		mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,5000);
		// 访问网络获取返回结果
		HttpResponse resp = mClient.execute(uriRequest);
		// 判断返回的状态码，正确返回内容
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			return resp.getEntity();
		}
		// Any status other than 200 yields null rather than an exception, so callers must
		// null-check.
		return null;
	}

	/**
	 * getEntity returns null on a non-200 status, and so does this.
	 */
	public static InputStream getInputStream(String url, ArrayList<BasicNameValuePair> data, int method) throws IllegalStateException, ClientProtocolException, IOException{
		//获取返回的Entity
		HttpEntity result = getEntity(url, data, method);
		//返回InputStream
		return result == null ? null : result.getContent();	
	}

	//关闭客户端
	public static void closeClient(){
		if(mClient!=null){
			mClient.getConnectionManager().shutdown();
		}	

	}
}
