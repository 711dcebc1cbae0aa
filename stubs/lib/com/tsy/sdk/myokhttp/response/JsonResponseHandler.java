// Small working replacement for the MyOkHttp library: hands on the body as a JSON object or array;
// a body that is neither is a failure.
package com.tsy.sdk.myokhttp.response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class JsonResponseHandler implements IResponseHandler {

    @Override
    public final void onResponse(int statusCode, String body) {
        Object json;
        try {
            json = new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            json = null;
        }
        if (json instanceof JSONObject) {
            onSuccess(statusCode, (JSONObject) json);
        } else if (json instanceof JSONArray) {
            onSuccess(statusCode, (JSONArray) json);
        } else {
            onFailure(statusCode, "not JSON: " + body);
        }
    }

    public abstract void onSuccess(int statusCode, JSONObject response);

    public abstract void onSuccess(int statusCode, JSONArray response);
}
