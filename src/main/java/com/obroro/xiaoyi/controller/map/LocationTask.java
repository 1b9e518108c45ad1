/*
 * Wraps an AMap location client that reports fixes to one OnLocationGetListener. The constructor
 * creates the client and registers this object as its listener. startSingleLocate or startLocate
 * configures and starts it, and stopLocate or onDestroy ends it. onLocationChanged turns each
 * successful AMapLocation into a PositionEntity and forwards it. heightPrecisionLocation runs a
 * separate one-shot client that reports straight to the listener passed in.
 */
package com.obroro.xiaoyi.controller.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.obroro.xiaoyi.model.PositionEntity;

public class LocationTask implements AMapLocationListener, OnLocationGetListener{
    private Context mContext;
    private OnLocationGetListener mOnLocationGetListener;

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient;

    public LocationTask(Context context){

        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
        mContext = context;
    }

    /**
     * Must be called before locating starts, because onLocationChanged forwards results without
     * checking for a listener.
     */
    public void setOnLocationGetListener(OnLocationGetListener onLocationListener){
        mOnLocationGetListener = onLocationListener;
    }


    public void startSingleLocate() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);

        // The cache is disabled so the single fix is a fresh reading rather than a stored one.
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    public void startLocate() {
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setLocationCacheEnable(false);
        // The interval is in milliseconds: 15 * 1000 asks for a fix every 15 seconds until
        // stopLocate or onDestroy.
        mLocationOption.setInterval(15*1000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    public void stopLocate() {
        mLocationClient.stopLocation();
    }

    public void onDestroy() {
        //销毁定位客户端。
        mLocationClient.stopLocation();
        // Stops first, then releases the client; it must not be started again after this.
        mLocationClient.onDestroy();
        Log.i("Tag", "mLocationClient 已经销毁");
    }

    //定位回调
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only non-null results with error code 0 are passed on; failed fixes are dropped without
        // a callback.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            PositionEntity entity = new PositionEntity();
            entity.latitue = aMapLocation.getLatitude();
            entity.longitude = aMapLocation.getLongitude();
            entity.accuracy = aMapLocation.getAccuracy();
            entity.city = aMapLocation.getCity();
            // The address is set only when a district is present, joining district, street and AOI
            // name with no separator; otherwise it stays unset.
            if (!TextUtils.isEmpty(aMapLocation.getDistrict())){
                entity.address = aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getAoiName();
            }
            mOnLocationGetListener.onLocationGet(entity);
        }
    }



    /**
     * Empty because this class produces these callbacks rather than consuming them.
     */
    @Override
    public void onLocationGet(PositionEntity entity) {

    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }


    public void heightPrecisionLocation(AMapLocationListener listener){
        //初始化定位参数
        AMapLocationClientOption option = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不返回地址信息
        option.setNeedAddress(false);
        //不强制刷新WIFI
        option.setWifiActiveScan(false);
        //关闭缓存机制
        option.setLocationCacheEnable(false);

        /**
         * 单次精确定位
         */
        option.setOnceLocation(true); //设置为单次精确定位
        option.setOnceLocationLatest(true);
        // This client is held only in a local variable, so stopLocate and onDestroy do not reach
        // it.
        AMapLocationClient locationCient  = new AMapLocationClient(mContext);
        //给定位客户端对象设置定位参数
        locationCient.setLocationOption(option);
        locationCient.setLocationListener(listener);
        //启动定位
        locationCient.startLocation();
    }
}
