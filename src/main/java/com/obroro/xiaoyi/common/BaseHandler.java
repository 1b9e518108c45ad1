package com.obroro.xiaoyi.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler that keeps its callback, so the screens can find their shared result handler
 * (callback NULL), and is marked isDestroy when its screen goes away.
 */
public class BaseHandler extends Handler {

    public static final Handler.Callback NULL = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

    public final Handler.Callback callback;
    public boolean isDestroy;

    public BaseHandler(Handler.Callback callback) {
        super(callback);
        this.callback = callback;
    }

    public BaseHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
        this.callback = callback;
    }
}
