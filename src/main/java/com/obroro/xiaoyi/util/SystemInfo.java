/*
 * getInstance lazily creates one shared instance that keeps the first context it is given, and
 * getWindowInfo builds a new WindowInfo from that stored context on every call.
 */
package com.obroro.xiaoyi.util;

import android.content.Context;

public class SystemInfo
{
    private static SystemInfo systemInfo = null;
    private Context context = null;

    public SystemInfo(Context context)
    {
        this.context = context;
    }

    public static SystemInfo getInstance(Context context)
    {
        if (systemInfo == null)
            systemInfo = new SystemInfo(context);
        return systemInfo;
    }

    public WindowInfo getWindowInfo()
    {
        return new WindowInfo(this.context);
    }
}
