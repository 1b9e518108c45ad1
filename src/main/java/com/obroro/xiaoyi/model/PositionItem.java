/*
 * Saved through Position's Sugar ORM base, with the public fields as the stored values. The empty
 * constructor lets the ORM build instances when loading, and the five-argument one fills every
 * field. adcode has no getter, so it is read through its field.
 */
package com.obroro.xiaoyi.model;

public class PositionItem extends Position {
    public double latitue;
    public double longitude;
    public String name;
    public String address;
    public String adcode;

    public PositionItem() {
    }

    public PositionItem(double latitue, double longitude, String name, String address, String adcode) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.name = name;
        this.address = address;
        this.adcode = adcode;
    }

    public double getLatitue() {
        return latitue;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
