/*
 * Groups bikeNo, an AMap LatLng position, a gift flag, a destination list and power; with no
 * accessors, its fields are readable only within this package.
 */
package com.obroro.xiaoyi.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class Bike {
    String bikeNo;
    LatLng latLng;
    boolean hasGift;
    List<String> destination;
    String power;

    public Bike(String bikeNo, LatLng latLng, boolean hasGift, List<String> destination, String power) {
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.hasGift = hasGift;
        this.destination = destination;
        this.power = power;
    }
}
