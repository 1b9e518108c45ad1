// Stand-in for the AMap search SDK's geocode (address to point) result; none is ever made.
package com.amap.api.services.geocoder;

/**
 * The app looks up no points from addresses; the type is there for the listener.
 */
public class GeocodeResult {
    private GeocodeResult() {
    }
}
