/*
 * Sends a POST with RequestParams, which can carry files, through xUtils HttpUtils and passes the
 * response string or error to the DataListener with type. execute creates a fresh HttpUtils per
 * call, but all instances share the static cookie store. A held progress dialog is only dismissed
 * here, on success or failure, when isShowProgress is true.
 */
package com.velriria.yyhuanzhe.api;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import org.apache.commons.lang.StringUtils;

/**
 * 异步任务 http post 请求 （附带上传图片文件）
 * 使用 xUtils框架 HttpUtils类 进行post异步请求
 */
public class TaskPostWithFile {

    private Context context;
    private DataListener listener;
    private RequestParams params;
    private MyDialog dialog;
    private String type;

    private boolean isShowProgress;
    private static PreferencesCookieStore preferencesCookieStore;

    public TaskPostWithFile(Context ctx, boolean isShowProgress, DataListener listener, RequestParams bodyParams, String type, MyDialog dialog){
        this.context = ctx;
        this.isShowProgress = isShowProgress;
        // This class never calls show on the held dialog; it is only ever dismissed here.
        if(dialog != null){
            this.dialog = dialog;
        }else if(isShowProgress) {
            new MyDialog(ctx);
        }
        this.listener = listener;
        this.params = bodyParams;
        this.type = type;
    }

    public void execute(String url) {
        HttpUtils http = new HttpUtils();
        //读cookie
        http.configCookieStore(preferencesCookieStore);
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>(){

                    @Override
                    public void onStart() {
                        if(isShowProgress){ }
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) { }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if(isShowProgress && dialog != null)
                            dialog.dismiss();
                        String result = responseInfo.result;
                        // An empty result is reported through onFail alone, with a null exception.
                        if(StringUtils.isEmpty(result)){
                            listener.onFail(null, type);
                            return;
                        }
                        listener.onSuccess(result, type);
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if(isShowProgress && dialog != null)
                            dialog.dismiss();
                        // Errors pass the xUtils HttpException through unchanged; the msg text is
                        // not forwarded.
                        listener.onFail(error, type);
                    }
                });
    }
}
