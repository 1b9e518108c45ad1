// Stand-in for the AMap 3D map SDK's UI settings: keeps the switches; there are no gestures or buttons to switch.
package com.amap.api.maps;

public final class UiSettings {
    private boolean tiltGestures = true, rotateGestures = true, zoomControls = true;

    UiSettings() {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
