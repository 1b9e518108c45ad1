// Stand-in for the AMap 3D map SDK's camera update: works out the camera position it leads to.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(AMap map);
}
