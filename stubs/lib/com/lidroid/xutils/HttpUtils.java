// Small working replacement for xUtils 2's HttpUtils (not served by any registry), written from
// the app's calls: sends a multipart request over OkHttp 3 and calls back on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The app hands in no store (its field is never set), so no cookies are kept. */
    public HttpUtils configCookieStore(PreferencesCookieStore cookieStore) {
        return this;
    }

    /**
     * xUtils 2's send returns an HttpHandler that can cancel the request; this one returns
     * nothing.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                     final RequestCallBack<String> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        Request request = new Request.Builder().url(url).method(method.name(), params.body()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(new HttpException(e.toString()), e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                response.close();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        } else {
                            // xUtils 2's HttpException carries the status code as its exception
                            // code; here the code is only in the message text, and msg is the
                            // response body.
                            callBack.onFailure(new HttpException("HTTP " + code), body);
                        }
                    }
                });
            }
        });
    }
}
