/*
 * Application singleton that sets up shared services at process start. onCreate stores the
 * instance, builds a main-thread handler and initialises the libraries, and onTerminate shuts the
 * Sugar database down. Other code reaches the instance, a shared background pool and a Bluetooth
 * service reference through the getters.
 */
package com.obroro.xiaoyi;

import android.app.Application;
import android.os.Looper;

import com.obroro.xiaoyi.common.BaseHandler;
import com.obroro.xiaoyi.controller.bluetooth.BluetoothLeService;
import com.obroro.xiaoyi.pref.ACache;
import com.obroro.xiaoyi.util.ImageLoaderManager;
import com.orm.SugarContext;
import com.umeng.socialize.utils.ContextUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    private static App instance;
    private static final ExecutorService backExecutor = Executors.newCachedThreadPool();

    private BaseHandler handler;
    private BluetoothLeService bluetoothLeService;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so Runnables posted from any thread run on the UI thread; the
        // NULL callback returns false and leaves messages to Handler's default handling.
        handler = new BaseHandler(Looper.getMainLooper(), BaseHandler.NULL);
        ContextUtil.setContext(this);
        ImageLoaderManager.init(this);
        ACache.get(this).put("showpic", "true");
        SugarContext.init(this);
    }

    @Override
    public void onTerminate() {
        SugarContext.terminate();
        super.onTerminate();
    }

    /**
     * Null until onCreate has run; getInstance returns the same object.
     */
    public static App self() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static ExecutorService getBackExecutor() {
        return backExecutor;
    }

    public BaseHandler getHandler() {
        return handler;
    }

    public BluetoothLeService getBluetoothLeService() {
        return bluetoothLeService;
    }

    public void setBluetoothLeService(BluetoothLeService bluetoothLeService) {
        this.bluetoothLeService = bluetoothLeService;
    }
}
