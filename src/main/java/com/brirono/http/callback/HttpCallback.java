package com.brirono.http.callback;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

/**
 * StringCallback whose errors also reach onFailure, so a screen may override either one.
 */
public abstract class HttpCallback extends StringCallback {

    @Override
    public void onError(Call call, Response response, Exception e) {
        onFailure(call, response, e);
    }

    public void onFailure(Call call, Response response, Exception exception) {
        Log.e("HttpCallback", call.request().url() + ": " + exception);
    }
}
