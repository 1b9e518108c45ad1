/*
 * Base result callback: the three-argument entry drops the result when isDestroy is true and
 * otherwise passes it to the overridable two-argument hook.
 */
package com.obroro.xiaoyi.http;

import android.annotation.SuppressLint;

import com.obroro.xiaoyi.http.core.HttpResponse;

@SuppressLint("InlinedApi")
public class ApiCallback<T> {
	
	public void onApiCallback(HttpResponse response , T result, boolean isDestroy){
		if( !isDestroy ){
			onApiCallback(response, result);
		}
	};
	protected void onApiCallback(HttpResponse response , T result){};
	
}
