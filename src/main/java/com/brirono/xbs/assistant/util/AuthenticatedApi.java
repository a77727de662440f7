package com.brirono.xbs.assistant.util;

import android.text.TextUtils;

import com.brirono.http.callback.StringCallback;
import com.brirono.http.client.HttpManager;
import com.brirono.xbs.assistant.base.AppConstants;

import java.nio.charset.Charset;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The screens' requests. Each carries the held token (header userToken) when there is one.
 */
public class AuthenticatedApi {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public void get(Object tag, String url, StringCallback callback) {
        send(tag, url, new Request.Builder().get(), callback);
    }

    public void post(Object tag, String url, String json, StringCallback callback) {
        send(tag, url, new Request.Builder().post(RequestBody.create(JSON, json)), callback);
    }

    /**
     * Logs in with a pair (account and password, or phone and SMS code), sent as basic credentials.
     */
    public void post(Object tag, String url, String user, String secret, StringCallback callback) {
        Request.Builder builder = new Request.Builder()
                .post(RequestBody.create(null, new byte[0]))
                .header("Authorization", Credentials.basic(user, secret, Charset.forName("UTF-8")));
        send(tag, url, builder, callback);
    }

    private void send(Object tag, String url, Request.Builder builder, StringCallback callback) {
        if (!TextUtils.isEmpty(AppConstants.userToken)) {
            builder.header("userToken", AppConstants.userToken);
        }
        HttpManager.getInstance().enqueue(tag, url, builder, callback);
    }
}
