// Stand-in for the AMap search SDK's geocode search: a point's address from the stand-in place list.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceList;

/**
 * A point's address is that of the nearest place of PlaceList within 3 km (none farther off); the result
 * comes on the main looper.
 */
public class GeocodeSearch {
    public static final String AMAP = "amap";
    public static final String GPS = "gps";
    private static final double ADDRESS_RANGE = 3000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint p = query.getPoint();
        LatLng point = new LatLng(p.getLatitude(), p.getLongitude());
        if (GPS.equals(query.getLatLonType())) {
            point = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        }
        final RegeocodeResult result = new RegeocodeResult(query,
                new RegeocodeAddress(PlaceList.nearest(point.latitude, point.longitude, ADDRESS_RANGE)));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
