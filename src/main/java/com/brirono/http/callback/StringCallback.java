package com.brirono.http.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of one request, run on the main thread. response is null when no answer came at all.
 */
public abstract class StringCallback {

    public abstract void onSuccess(String s, Call call, Response response);

    public void onError(Call call, Response response, Exception e) {
    }
}
