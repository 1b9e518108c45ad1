package com.obroro.xiaoyi.util;

import java.util.Locale;

public class AMapUtil {

    /**
     * A duration in seconds as the route panel shows it: 45秒, 12分钟, 1小时5分钟.
     */
    public static String getFriendlyTime(int second) {
        if (second < 60) {
            return second + "秒";
        }
        if (second < 3600) {
            return second / 60 + "分钟";
        }
        return second / 3600 + "小时" + second % 3600 / 60 + "分钟";
    }

    /**
     * A distance in metres: 850米, 1.2公里.
     */
    public static String getFriendlyLength(int meter) {
        if (meter < 1000) {
            return meter + "米";
        }
        return String.format(Locale.US, "%.1f公里", meter / 1000.0);
    }
}
