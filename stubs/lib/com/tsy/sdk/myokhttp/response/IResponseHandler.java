// Small working replacement for the MyOkHttp library: what a request's answer is handed to.
package com.tsy.sdk.myokhttp.response;

public interface IResponseHandler {

    /** A 2xx answer with its body. */
    void onResponse(int statusCode, String body);

    void onFailure(int statusCode, String error_msg);
}
