/*
 * One-method callback through which HttpWrapper delivers a finished request's HttpResponse.
 */
package com.obroro.xiaoyi.http.core;

public interface HttpCallback {

    void onCallback(HttpResponse response);
}
