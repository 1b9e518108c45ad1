// Stand-in for the AMap search SDK's reverse geocoded address; empty strings where no place is known.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PlaceList;

public class RegeocodeAddress {
    private final PlaceList.Place place;

    RegeocodeAddress(PlaceList.Place place) {
        this.place = place;
    }

    public String getFormatAddress() {
        return place == null ? "" : place.province + place.city + place.district + place.address;
    }

    public String getCity() {
        return place == null ? "" : place.city;
    }
}
