/*
 * offset computes the shift at one point; gps84_To_Gcj02 adds it and delta subtracts it. The two
 * are therefore inverses only up to how much the shift changes between nearby points.
 */
package com.obroro.xiaoyi.util;

import com.amap.api.maps.model.LatLng;

/**
 * Converts between WGS-84 (GPS, the server's bike positions) and GCJ-02 (the map's coordinates).
 * Points outside China are the same in both.
 */
public class GCJ2WGS {

    private static final double A = 6378245.0;
    /**
     * In the formulas below, A serves as the ellipsoid's semi-major axis in metres and EE as its
     * eccentricity squared.
     */
    private static final double EE = 0.00669342162296594323;

    /**
     * GCJ-02 to WGS-84 (the offset taken at the given point, a few metres off at most).
     */
    public LatLng delta(double lat, double lng) {
        double[] d = offset(lat, lng);
        return new LatLng(lat - d[0], lng - d[1]);
    }

    public static LatLng gps84_To_Gcj02(double lat, double lng) {
        double[] d = offset(lat, lng);
        return new LatLng(lat + d[0], lng + d[1]);
    }

    private static double[] offset(double lat, double lng) {
        // Outside this latitude and longitude rectangle the offset is zero. For example, lng 139.7
        // exceeds 137.8347, so both methods return the input unchanged.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{0, 0};
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The polynomial yields a shift in metres. Dividing by the meridian radius of curvature
        // and multiplying by 180/π turns it into degrees, so 300 m becomes about 0.0027°.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        // Longitude divides by the parallel's radius, A/sqrtMagic times cos(latitude), so the same
        // shift in metres spans more degrees farther north.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }
}
