// Stand-in for the Umeng share SDK's device settings: the application context that ContextUtil.setContext gives.
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
