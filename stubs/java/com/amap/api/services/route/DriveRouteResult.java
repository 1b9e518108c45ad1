// Stand-in for the AMap search SDK's DriveRouteResult: the app plans walks only, so none is ever made.
package com.amap.api.services.route;

public class DriveRouteResult {
    private DriveRouteResult() {
    }
}
