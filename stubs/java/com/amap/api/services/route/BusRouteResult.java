// Stand-in for the AMap search SDK's BusRouteResult: the app plans walks only, so none is ever made.
package com.amap.api.services.route;

public class BusRouteResult {
    private BusRouteResult() {
    }
}
