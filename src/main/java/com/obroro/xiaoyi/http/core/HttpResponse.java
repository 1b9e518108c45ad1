/*
 * Holds a status code and the raw body text, and turns the body into a typed object with fastjson
 * only when asked. The shared NULL (code -1, no body) and CACHE (code 200, no body) instances
 * stand for the unreachable-server and read-from-cache cases.
 */
package com.obroro.xiaoyi.http.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.io.IOException;

public class HttpResponse {

    /** No network, or the server could not be reached. */
    public static final HttpResponse NULL = new HttpResponse(-1, null);
    /** The result was read from the local cache. */
    public static final HttpResponse CACHE = new HttpResponse(200, null);

    private final int statusCode;
    private final String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public boolean isSuccessful() {
        // Only 2xx passes, so NULL at -1 fails while CACHE at 200 succeeds.
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public <T> T bodyJson(Class<T> clazz) throws IOException {
        // A null body, as in NULL and CACHE, becomes an IOException; fastjson's unchecked
        // JSONException is wrapped the same way, so callers catch one type.
        if (body == null) {
            throw new IOException("no body");
        }
        try {
            return JSON.parseObject(body, clazz);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
