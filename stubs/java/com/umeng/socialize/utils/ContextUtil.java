// Stand-in for the Umeng share SDK's holder of the application context, set by the app at start.
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
        DeviceConfig.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
