// Stand-in for the AMap trace SDK's trace point.
package com.amap.api.trace;

/**
 * Only the position is kept here; the SDK's trace point also carries speed, bearing and time.
 */
public class TraceLocation {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
