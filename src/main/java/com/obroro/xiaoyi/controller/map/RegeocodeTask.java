/*
 * The constructor makes a GeocodeSearch and registers this object for its callbacks; search starts
 * an asynchronous reverse lookup and returns at once. The reply arrives in onRegeocodeSearched,
 * which copies the coordinates, formatted address and city into a new PositionEntity and passes it
 * on. A reply that arrives before a listener is set is lost, so set the listener before searching.
 */
package com.obroro.xiaoyi.controller.map;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obroro.xiaoyi.model.PositionEntity;

/**
 * Looks up the address of a point and reports it through onRegecodeGet, carrying the point's
 * own coordinates so the listener can tell which search it answers.
 */
public class RegeocodeTask implements GeocodeSearch.OnGeocodeSearchListener {
    private GeocodeSearch mGeocodeSearch;
    private OnLocationGetListener mOnLocationGetListener;

    public RegeocodeTask(Context context) {
        mGeocodeSearch = new GeocodeSearch(context);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
    }

    public void setOnLocationGetListener(OnLocationGetListener onLocationGetListener) {
        mOnLocationGetListener = onLocationGetListener;
    }

    public void search(double latitude, double longitude) {
        // Radius 200 (metres in this SDK) around the point, given in AMap's own coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Failed searches are not reported.
        if (rCode != AMapException.CODE_AMAP_SUCCESS || result == null || result.getRegeocodeAddress() == null
                || mOnLocationGetListener == null) {
            return;
        }
        RegeocodeAddress address = result.getRegeocodeAddress();
        // Taken from the query, not the address, so they are exactly the values passed to search.
        LatLonPoint point = result.getRegeocodeQuery().getPoint();
        PositionEntity entity = new PositionEntity();
        entity.latitue = point.getLatitude();
        entity.longitude = point.getLongitude();
        entity.address = address.getFormatAddress();
        entity.city = address.getCity();
        mOnLocationGetListener.onRegecodeGet(entity);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }
}
