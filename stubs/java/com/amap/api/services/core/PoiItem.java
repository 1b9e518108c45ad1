// Stand-in for the AMap search SDK's point of interest.
package com.amap.api.services.core;

public class PoiItem {
    private final PlaceList.Place place;

    /**
     * Takes a Place here; the SDK's constructor takes id, point, title, snippet.
     */
    public PoiItem(PlaceList.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.name;
    }

    public LatLonPoint getLatLonPoint() {
        return place.point();
    }

    public String getAdName() {
        return place.district;
    }

    public String getCityName() {
        return place.city;
    }
}
