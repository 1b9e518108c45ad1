/*
 * The constructor only gathers the route's points; nothing appears on the map until addToMap, and
 * removeFromMap takes the line and marker off again. zoomToSpan frames the same points. Each
 * addToMap overwrites the stored line and marker, so only the latest drawing can be removed
 * through removeFromMap.
 */
package com.obroro.xiaoyi.controller.map;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;
import com.obroro.xiaoyi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one walk path on the map: a line from the start through every step's points to the
 * target, and for a booked bike a start marker titled "起点".
 */
public class WalkRouteOverlay {
    private Context mContext;
    private AMap mAMap;
    /**
     * In drawing order: the start, every point of each step in turn, then the target; two steps of
     * 3 and 4 points give 9 points.
     */
    private List<LatLng> mPoints = new ArrayList<>();
    private LatLng mStart;
    private Polyline mPolyline;
    private Marker mStartMarker;

    public WalkRouteOverlay(Context context, AMap amap, WalkPath path, LatLonPoint start, LatLonPoint target) {
        mContext = context;
        mAMap = amap;
        mStart = toLatLng(start);
        mPoints.add(mStart);
        // path.getSteps() must not be null; a step with no points adds nothing.
        for (WalkStep step : path.getSteps()) {
            for (LatLonPoint point : step.getPolyline()) {
                mPoints.add(toLatLng(point));
            }
        }
        mPoints.add(toLatLng(target));
    }

    public void addToMap(boolean showStart) {
        mPolyline = mAMap.addPolyline(new PolylineOptions()
                .addAll(mPoints).width(18).color(Color.parseColor("#2EB4FF")));
        if (showStart) {
            mStartMarker = mAMap.addMarker(new MarkerOptions()
                    .position(mStart)
                    .title("起点")
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            mContext.getResources(), R.drawable.start_position))));
        }
    }

    /**
     * The fields are cleared, so a second call does nothing.
     */
    public void removeFromMap() {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        if (mStartMarker != null) {
            mStartMarker.remove();
            mStartMarker = null;
        }
    }

    /**
     * Moves the camera so the whole path shows above the bottom padding given in pixels.
     */
    public void zoomToSpan(int bottomPadding) {
        // The bounds cover every point, start and target included.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (LatLng point : mPoints) {
            builder.include(point);
        }
        // 100 pixels on the left, right and top, with the caller choosing the bottom; AMap takes
        // them in the order left, right, top, bottom.
        int padding = 100;
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                padding, padding, padding, bottomPadding));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
