// Stand-in for the AMap search SDK's reverse geocode query: a point and the point's coordinate type.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * The radius bounds POIs around the point; the stand-in search gives none, so it is not kept.
 */
public class RegeocodeQuery {
    private final LatLonPoint point;
    private final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.latLonType = latLonType;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public String getLatLonType() {
        return latLonType;
    }
}
