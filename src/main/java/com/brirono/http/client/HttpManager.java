package com.brirono.http.client;

import android.os.Handler;
import android.os.Looper;

import com.brirono.http.callback.StringCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the app's requests to the backend. Each request is tagged with its screen so that the
 * screen can cancel it; callbacks run on the main thread.
 */
public class HttpManager {

    private static HttpManager instance;
    private OkHttpClient client = new OkHttpClient();
    private String baseUrl = "";
    /* Calls whose callback has not run yet, answered or not */
    private final List<Call> pending = Collections.synchronizedList(new ArrayList<Call>());

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public void init(String baseUrl) {
        this.baseUrl = baseUrl;
        client = new OkHttpClient();
    }

    /**
     * Sends builder's request to the path under the backend address. An error status goes to
     * onError with a copy of the response whose body can still be read on the main thread.
     */
    public void enqueue(Object tag, String path, Request.Builder builder, final StringCallback callback) {
        Request request = builder.url(baseUrl + path).tag(tag).build();
        Call newCall = client.newCall(request);
        pending.add(newCall);
        newCall.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                ResponseBody body = response.body();
                final String text;
                try {
                    text = body.string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final Response copy = response.newBuilder()
                        .body(ResponseBody.create(body.contentType(), text)).build();
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        if (copy.isSuccessful()) {
                            callback.onSuccess(text, call, copy);
                        } else {
                            callback.onError(call, copy, new IOException("HTTP " + copy.code()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the callback on the main thread, unless the call was cancelled meanwhile.
     */
    private void post(final Call call, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending.remove(call);
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Cancels the tag's calls, also those whose answer already waits for the main thread.
     */
    public void cancelTag(Object tag) {
        synchronized (pending) {
            for (Call call : pending) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
}
