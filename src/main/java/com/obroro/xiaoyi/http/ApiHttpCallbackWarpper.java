/*
 * Connects the raw HTTP layer to an ApiCallback. onCallback parses a successful body into clazz,
 * and callApiCallBack hands the result over on a handler thread. On that thread, a BaseDTOModel
 * with code "10001" wipes the stored login data and opens the login screen before the caller's
 * callback runs. After the callback, the UI delegate hides its progress dialog and reports errors,
 * unless the handler is marked destroyed. The expiry branch and removeMontCard share the
 * userPreferences field.
 */
package com.obroro.xiaoyi.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obroro.xiaoyi.App;
import com.obroro.xiaoyi.common.BaseHandler;
import com.obroro.xiaoyi.controller.login.LoginActivity_;
import com.obroro.xiaoyi.http.core.HttpCallback;
import com.obroro.xiaoyi.http.core.HttpResponse;
import com.obroro.xiaoyi.interfaces.IRemove;
import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.pref.UserPreferences;
import com.obroro.xiaoyi.util.EventUtil;

import java.io.IOException;

public class ApiHttpCallbackWarpper<T> extends IRemove implements HttpCallback {

    private String logPath = "    ApiHttpCallbacjWrapper  ";

    Class<T> clazz;
    Context context;
    BaseHandler handler;
    HttpUIDelegate delegate;
    String message;
    ApiCallback<T> callback;
    UserPreferences userPreferences;
    public ApiHttpCallbackWarpper(Class<T> clazz, Context context,
                                  HttpUIDelegate delegate, String message, ApiCallback<T> callback) {
        this.clazz = clazz;
        this.context = context;
        this.delegate = delegate;
        this.message = message;
        // Results are delivered on the delegate's handler when there is a delegate, otherwise on
        // the application-wide handler. That handler's isDestroy flag later decides whether any UI
        // work happens.
        handler = delegate == null ? App.self().getHandler() : delegate.getResultHandler();
        this.callback = callback;
    }

    @Override
    public void onCallback(HttpResponse response) {
        T result = null;
        try {
            // Only successful responses are parsed. A failed response or a parse IOException
            // leaves result null, and the callback below is still invoked with that null.
            if (response.isSuccessful())
                result = response.bodyJson(clazz);
        } catch (IOException e) {
        }
        callApiCallBack(response, result);
    }

    public void callApiCallBack(final HttpResponse response, final T result) {
        // All result handling runs on the handler's thread, whether the response came from the
        // network, from the cache path in Http, or is the offline placeholder.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if( result != null && result instanceof BaseDTOModel)
                {
                    BaseDTOModel baseDTOModel = (BaseDTOModel) result;
                    if ("10001".equals(baseDTOModel.code)) {
                        // login expired: clear the stored user and go back to login
                        ACache mCache = ACache.get(context);
                        userPreferences = new UserPreferences(context);
                        userPreferences.mobileNo().remove();
                        userPreferences.userId().remove();
                        userPreferences.accessToken().remove();
                        removeMontCard();
                        mCache.remove("user_info");
                        mCache.remove("0");
                        // Any RuntimeException from posting the event or starting the login
                        // activity is swallowed, so the caller's callback and the delegate steps
                        // below still run.
                        try {
                        	/**给一个标志值*/
                            EventUtil.post(LOG_OUT_PARAM);
                            context.startActivity(new Intent(context,
                                    LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } catch (RuntimeException e) {
                        }
                    }
                }
                // The callback also runs after a login-expiry reset, and it runs before the dialog
                // is hidden. isDestroy is passed on so ApiCallback can drop the result.
                callback.onApiCallback(response, result, handler.isDestroy);
                if (delegate != null && !handler.isDestroy) {
                    // The dialog is hidden only when a message was given, which matches Http
                    // showing it only in that case.
                    if (!TextUtils.isEmpty(message)) {
                        delegate.hideDialog(response, message);
                    }
                    delegate.end(response);
                }
            }
        });
    }
    public static final Object LOG_OUT_PARAM = "LOG_OUT_PARAM";
    @Override
    public void removeMontCard() {
        // Creates preferences from the application context when the expiry branch has not already
        // set the shared field.
        if (userPreferences == null) {
            userPreferences = new UserPreferences(App.self());
        }
        userPreferences.getSharedPreferences().edit().remove("monthCard").apply();
    }
}
