/*
 * Five Strings set once by the constructor, with getters and no setters. All constructor
 * parameters are Strings, so passing two of them in the wrong order compiles without complaint.
 */
package com.obroro.xiaoyi.model;

public class Route {
    String routeId;
    String bikeNo;
    String startTime;
    String rideTime;
    String cost;

    public Route(String routeId, String bikeNo, String startTime, String rideTime, String cost) {
        this.routeId = routeId;
        this.bikeNo = bikeNo;
        this.startTime = startTime;
        this.rideTime = rideTime;
        this.cost = cost;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getCost() {
        return cost;
    }
}
