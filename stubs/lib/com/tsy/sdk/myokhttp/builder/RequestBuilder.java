// Small working replacement for the MyOkHttp library: what the GET and POST builders share.
package com.tsy.sdk.myokhttp.builder;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.IResponseHandler;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class RequestBuilder<T extends RequestBuilder<T>> {

    private final MyOkHttp myOkHttp;
    protected String url;
    protected Map<String, String> params = new LinkedHashMap<String, String>();
    protected Object tag;

    RequestBuilder(MyOkHttp myOkHttp) {
        this.myOkHttp = myOkHttp;
    }

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    /**
     * MyOkHttp cancels requests by this tag through cancel(tag); this replacement has no cancel,
     * so the tag is only carried.
     */
    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public void enqueue(IResponseHandler responseHandler) {
        myOkHttp.enqueue(request().tag(tag).build(), responseHandler);
    }

    abstract Request.Builder request();
}
