// Stand-in for the AMap 3D map SDK's camera update factory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 19;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return newCameraPosition(new CameraPosition(target, zoom, 0, 0));
    }

    /**
     * Zooms so that the bounds fit in the view less the given padding (px) on each side, and puts their
     * centre at the centre of what is left.
     */
    public static CameraUpdate newLatLngBoundsRect(final LatLngBounds bounds, final int paddingLeft,
                                                   final int paddingRight, final int paddingTop,
                                                   final int paddingBottom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(AMap map) {
                double west = Projection.x(bounds.southwest.longitude), east = Projection.x(bounds.northeast.longitude);
                double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
                float zoom = map.getCameraPosition().zoom;
                int w = map.width() - paddingLeft - paddingRight, h = map.height() - paddingTop - paddingBottom;
                if (w > 0 && h > 0) {
                    double fit = Math.min(w / ((east - west) * 256), h / ((south - north) * 256));
                    zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2)));
                }
                double scale = Projection.scale(zoom);
                double x = (west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / scale;
                double y = (north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / scale;
                return new CameraPosition(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))),
                        x * 360 - 180), zoom, 0, 0);
            }
        };
    }
}
