// Stand-in for the AMap search SDK's RideRouteResult: the app plans walks only, so none is ever made.
package com.amap.api.services.route;

public class RideRouteResult {
    private RideRouteResult() {
    }
}
