// Stand-in for the AMap location SDK's client: the device's place comes from the xiaoyi.* settings.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

/**
 * The device is at the settings xiaoyi.lat, xiaoyi.lng, xiaoyi.city and xiaoyi.citycode (system properties);
 * fixes go to the listener on the main looper, once or at the option's interval.
 */
public class AMapLocationClient {
    /** How close (m) the nearest known place must be for its district, street and name to be the address. */
    private static final double ADDRESS_RANGE = 1000;
    private static final float ACCURACY = 30;
    /** Like a device, the first fix comes a while after the start (ms), when the map has long been shown. */
    private static final long FIRST_FIX = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!option.onceLocation) {
                handler.postDelayed(this, option.interval);
            }
            if (listener != null) {
                listener.onLocationChanged(locate(option.needAddress));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.postDelayed(fix, FIRST_FIX);
    }

    public void stopLocation() {
        handler.removeCallbacks(fix);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate(boolean needAddress) {
        double lat = Double.parseDouble(System.getProperty("xiaoyi.lat", "22.543096"));
        double lng = Double.parseDouble(System.getProperty("xiaoyi.lng", "114.057865"));
        String city = System.getProperty("xiaoyi.city", "深圳市");
        String cityCode = System.getProperty("xiaoyi.citycode", "0755");
        PlaceList.Place place = PlaceList.nearest(lat, lng, ADDRESS_RANGE);
        if (!needAddress || place == null) {
            return new AMapLocation(lat, lng, ACCURACY, city, cityCode, "", "", "");
        }
        return new AMapLocation(lat, lng, ACCURACY, city, cityCode, place.district, place.street, place.name);
    }
}
