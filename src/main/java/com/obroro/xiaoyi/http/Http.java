/*
 * Static entry points that send GET and POST API requests and route every outcome through
 * ApiHttpCallbackWarpper to an ApiCallback. Relative paths are appended to BASE_URL. GET encodes
 * the sorted parameters into the query string, POST hands them to HttpWrapper, and either may add
 * an "hmac" signature built from the parameters and the stored access token. cacheApi adds a
 * read-through cache keyed by method, path and an optional extra key, and mCacheApi writes
 * successful responses back under the same key. When the device is offline, no request is sent and
 * the callback receives HttpResponse.NULL.
 */
package com.obroro.xiaoyi.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.Config;
import com.obroro.xiaoyi.data.DataSaveManager;
import com.obroro.xiaoyi.http.core.HttpCancel;
import com.obroro.xiaoyi.http.core.HttpCannerWrapper;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.http.core.HttpWrapper;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.MD5;
import com.obroro.xiaoyi.util.NetUtil;

public abstract class Http {

	private static String logPath = " Http    ";

    /**
     * The base URL can be overridden with the xiaoyi.base_url system property. With the default, a
     * path "user/info" becomes "...index.php?s=user/info".
     */
    private static final String BASE_URL = System.getProperty("xiaoyi.base_url", "https://app-api.example/index.php?s=");

    public static <T> HttpCancel get(Context context, String url,
                                     HttpRequestParams params, HttpUIDelegate delegate,
                                     String message, boolean isNeedHmac, Class<T> clazz, ApiCallback<T> callback) {
        ApiHttpCallbackWarpper<T> warpperCallback = new ApiHttpCallbackWarpper<T>(
                clazz, context, delegate, message, callback);
        // The wrapper is built before the connectivity check so that the offline branch can still
        // deliver a result through the same handler path.
        if (NetUtil.isNetConnected(context)) {
            if (delegate != null && !TextUtils.isEmpty(message)) {
                delegate.showDialog(message);
            }
            return HttpWrapper.get(getUrl(url, params, isNeedHmac) , warpperCallback);
        }
        // Offline, the callback gets HttpResponse.NULL with a null result and null is returned, so
        // callers must accept a missing HttpCancel.
        warpperCallback.onCallback(HttpResponse.NULL);
        return null;
    }

    @SuppressWarnings("all")
    public static final <T> HttpCancel post(Context context, String url,
                                            HttpRequestParams params, HttpUIDelegate delegate,
                                            String message, boolean isNeedHmac, Class<T> clazz,
                                            ApiCallback<T> callback) {
        ApiHttpCallbackWarpper<T> warpperCallback = new ApiHttpCallbackWarpper<T>(
                clazz, context, delegate, message, callback);
        if (NetUtil.isNetConnected(context)) {
            if (delegate != null && !TextUtils.isEmpty(message)) {
                delegate.showDialog(message);
            }
            if (isNeedHmac) {
                // The signature is computed before "hmac" is added, so it covers only the other
                // parameters. It is skipped when no access token is stored.
                String hmac = getParamHmac(params);
                if (hmac != null)
                    params.put("hmac", hmac);
            }
            return HttpWrapper.post(aUrl(url), params, warpperCallback);
        }
        warpperCallback.onCallback(HttpResponse.NULL);
        return null;
    }

    /**
     * 缓存 Api
     *
     * @param context
     * @param post
     * @param url
     * @param params
     * @param delegate
     * @param message
     * @param isNeedHmac
     * @param needCache        设为true这次执行会把正常返回回来的数据做缓存
     * @param async            是否读取缓存操作放在Back线程
     * @param onlyKey          设置此参数对应的唯一参数, 如需考虑登陆与否等
     * @param clazz
     * @param expires
     * @param callback
     * @return
     */
    public static final <T> HttpCancel cacheApi(final Context context, final boolean post, final String url,
                                                final HttpRequestParams params, final HttpUIDelegate delegate, final String message, final boolean isNeedHmac,
                                                final boolean needCache, final boolean async, final String onlyKey, final Class<T> clazz,
                                                final long expires, final ApiCallback<T> callback) {
        //异步
        if (async) {
            // This wrapper is returned to the caller at once. The real HttpCancel is set into it
            // later on the background thread, and only when a network request is actually made.
            final HttpCannerWrapper httpCannerWrapper = new HttpCannerWrapper();
            App.getBackExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The cache key is "p" or "g", then the path, then onlyKey. For example, a
                    // POST to "order/list" with onlyKey "u42" uses "porder/listu42".
                    String cacheKey = post ? "p" : "g";
                    if (onlyKey != null) {
                        cacheKey += url + onlyKey;
                    } else {
                        cacheKey += url;
                    }
                    T result = DataSaveManager.MANAGER.get(cacheKey, DataSaveManager.TYPE_API,
                            expires, clazz);
                    // A cache hit within expires is delivered with HttpResponse.CACHE and sends no
                    // network request; no dialog is shown for it.
                    if (result != null) {
                        ApiHttpCallbackWarpper<T> warpperCallback = new ApiHttpCallbackWarpper<T>(
                                clazz, context, delegate, message, callback);
                        warpperCallback.callApiCallBack(HttpResponse.CACHE, result);
                    }
                    // 缓存缺失或者设置一直需要访问网络
                    else {
                        // needCache routes through mCacheApi so that a successful fresh response
                        // refills the cache. Otherwise the miss goes straight to the network
                        // without storing anything.
                        if (needCache) {
                            httpCannerWrapper.setWarpper(mCacheApi(context,
                                    post, url, params, delegate, message, isNeedHmac, onlyKey, clazz, callback));
                        } else {
                            if (post)
                                httpCannerWrapper.setWarpper(Http.post(context,
                                        url, params, delegate, message, isNeedHmac, clazz,
                                        callback));
                            else
                                httpCannerWrapper.setWarpper(Http.get(context,
                                        url, params, delegate, message, isNeedHmac, clazz,
                                        callback));
                        }
                    }
                }
            });
            return httpCannerWrapper;
        }
        //不异步
        else {
            // The synchronous path never reads the cache; needCache only controls whether the
            // response is written.
            if (needCache) {
                return mCacheApi(context, post, url, params, delegate, message, isNeedHmac, onlyKey, clazz, callback);
            } else {
                if (post)
                    return Http.post(context, url, params, delegate, message,
                            isNeedHmac, clazz, callback);
                else
                    return Http.get(context, url, params, delegate, message,
                            isNeedHmac, clazz, callback);
            }
        }
    }
	private static final <T> HttpCancel mCacheApi(final Context context,final boolean post,final String url,
			final HttpRequestParams params,final HttpUIDelegate delegate,final String message,final boolean isNeedHmac,
			final String onlyKey ,final Class<T> clazz,final ApiCallback<T> callback) {
		// Wraps the caller's callback, which is forwarded first. The result is then stored only
		// when the response succeeded, the result is a BaseDTOModel, and its code equals
		// Config.API_CODE_OK.
		ApiCallback<T> cacheCallback = new ApiCallback<T>() {
			@Override
			public void onApiCallback(HttpResponse response, final T result,
									  boolean isDestroy) {
				//不管需要不需要缓存,义务执行callback的回调
				callback.onApiCallback(response, result, isDestroy);
				if (response.isSuccessful()) {
					if(result instanceof BaseDTOModel) {
						BaseDTOModel baseData = (BaseDTOModel) result;
						if (Config.API_CODE_OK.equals(baseData.code)) {
							// The write happens on the background executor, off the handler
							// thread, and runs even when isDestroy was true.
							App.getBackExecutor().execute(new Runnable() {
								@Override
								public void run() {
									String cacheKey = post ? "p" : "g";
									// same key layout as the cache read in cacheApi
									if (onlyKey != null) {
										cacheKey += url + onlyKey;
									} else {
										cacheKey += url;
									}
									DataSaveManager.MANAGER.put(cacheKey, result, DataSaveManager.TYPE_API);
								}
							});
						}
					}
				}
			}
		};
		if(post) {
			return post(context, url, params, delegate, message, isNeedHmac, clazz, cacheCallback);
		}else {
			return get(context, url, params, delegate, message, isNeedHmac, clazz, cacheCallback);
		}

	}
    /**
     * POST sends its parameters in the body, so only the path is appended to BASE_URL.
     */
    private final static String aUrl(String url) {
        return BASE_URL + url;
    }

    @SuppressWarnings("all")
    private static String getUrl(String url, HttpRequestParams params,
                                 boolean isNeedHmac) {
        if (isNeedHmac) {
            String hmac = getParamHmac(params);
            if (hmac != null)
                params.put("hmac", hmac);
        }
        // Example: path "user/info" with params {b="x y", a=1} gives BASE_URL +
        // "user/info&a=1&b=x%20y", with keys in sorted TreeMap order. Strings and Numbers are
        // encoded through toString, and other values as fastjson JSON.
        StringBuilder builder = new StringBuilder(BASE_URL);
        builder.append(url);
        builder.append("&");
        for (String key : params.keySet()) {
            builder.append(key).append("=");
            Object object = params.get(key);
            if (object instanceof String) {
                builder.append(Uri.encode(params.get(key).toString()));
            } else if (object instanceof Number) {
                builder.append(Uri.encode(params.get(key).toString()));
            } else {
                builder.append(Uri.encode(JSON.toJSONString(params.get(key))));
            }
            builder.append("&");
        }
        // Drops the trailing "&". With no parameters, the "&" added after the path is kept.
        if (!params.isEmpty())
            builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @SuppressWarnings("all")
    protected static String getParamHmac(HttpRequestParams params) {
        StringBuilder builder = new StringBuilder();
        if (params == null)
            return null;
        for (String key : params.keySet()) {
            // Null values and values whose string form is empty are left out of the signature.
            if (params.get(key) == null
                    || TextUtils.isEmpty(params.get(key).toString()))
                continue;
            builder.append(key).append("=");
            Object object = params.get(key);
            if (object instanceof String) {
                builder.append(params.get(key).toString());
            } else if (object instanceof Number) {
                builder.append(params.get(key).toString());
            } else {
                builder.append(JSON.toJSONString(params.get(key)));
            }
            builder.append("&");
        }
        // The length check avoids deleting from an empty builder when every value was skipped; the
        // signed string then starts with "&token=".
        if (!params.isEmpty() && builder.length() > 0)
            builder.deleteCharAt(builder.length() - 1);

        String token = new UserPreferences(App.self().getApplicationContext()).accessToken().get() ;
        if( TextUtils.isEmpty(token) ) {
            return null;
        }

        // Example: {a=1, b=2, c=""} signs "a=1&b=2&token=" followed by the stored token.
        return MD5.md5Php(builder.append("&token=").append(token).toString()).toUpperCase();
    }


}
