/*
 * Sends GET and form-encoded POST requests asynchronously through one shared OkHttpClient and
 * returns an HttpCancel backed by the okhttp Call. Any received response, whatever its status,
 * reaches the callback with its code and body text. A transport failure or a body read error
 * reaches it as HttpResponse.NULL. Cancellation is checked just before delivery, so a cancelled
 * call calls back nothing.
 */
package com.obroro.xiaoyi.http.core;

import com.alibaba.fastjson.JSON;
import com.obroro.xiaoyi.http.HttpRequestParams;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the requests on okhttp's threads; the callback is called there, once, and not at all
 * for a cancelled request.
 */
public class HttpWrapper {

    /**
     * One client for every request, so connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static HttpCancel get(String url, HttpCallback callback) {
        return enqueue(new Request.Builder().url(url).build(), callback);
    }

    public static HttpCancel post(String url, HttpRequestParams params, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                // Null values are left out of the form rather than sent as the text null.
                if (value == null) {
                    continue;
                }
                // Strings and numbers go as plain text; anything else, e.g. a list [1,2], is sent
                // as its JSON text "[1,2]".
                if (value instanceof String || value instanceof Number) {
                    body.add(key, value.toString());
                } else {
                    body.add(key, JSON.toJSONString(value));
                }
            }
        }
        return enqueue(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private static HttpCancel enqueue(Request request, final HttpCallback callback) {
        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // okhttp also reports a cancelled call through onFailure; this check keeps a
                // cancel from showing up as NULL.
                if (!call.isCanceled()) {
                    callback.onCallback(HttpResponse.NULL);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                HttpResponse result;
                try {
                    // string() reads the whole body; a read failure is turned into NULL just like
                    // a network failure.
                    result = new HttpResponse(response.code(), response.body().string());
                } catch (IOException e) {
                    result = HttpResponse.NULL;
                }
                if (!call.isCanceled()) {
                    callback.onCallback(result);
                }
            }
        });
        return new HttpCancel() {
            @Override
            public void cancel() {
                call.cancel();
            }

            @Override
            public boolean isCanceled() {
                return call.isCanceled();
            }
        };
    }
}
