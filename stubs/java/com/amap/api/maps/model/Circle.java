// Stand-in for the AMap 3D map SDK's circle overlay: keeps its centre, radius and visibility; nothing is drawn.
package com.amap.api.maps.model;

public final class Circle {
    private LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by AMap.addCircle. */
    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
