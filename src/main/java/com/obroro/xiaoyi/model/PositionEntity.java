/*
 * Fields are public and have no accessors, so callers assign and read them directly.
 */
package com.obroro.xiaoyi.model;

public class PositionEntity {
    public double latitue;
    public double longitude;
    public float accuracy;
    public String address;
    public String city;
}
