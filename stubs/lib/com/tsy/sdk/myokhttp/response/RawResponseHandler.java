// Small working replacement for the MyOkHttp library: hands on the body as it came.
package com.tsy.sdk.myokhttp.response;

public abstract class RawResponseHandler implements IResponseHandler {

    @Override
    public final void onResponse(int statusCode, String body) {
        onSuccess(statusCode, body);
    }

    public abstract void onSuccess(int statusCode, String response);
}
