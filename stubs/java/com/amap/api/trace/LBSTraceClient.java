// Stand-in for the AMap trace SDK's client: hands the given points back as the processed trace.
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * No trace correction can be had here: the given points come back as the processed trace, with the length
 * along them, on the main looper. A trace needs two points.
 */
public class LBSTraceClient {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    /** coordType, the points' coordinate type, is not told apart: the points come back as given. */
    public void queryProcessedTrace(final int lineID, List<TraceLocation> locations, int coordType,
                                    final TraceListener listener) {
        final List<LatLng> points = new ArrayList<>();
        double length = 0;
        for (TraceLocation l : locations) {
            LatLng p = new LatLng(l.getLatitude(), l.getLongitude());
            if (!points.isEmpty()) {
                length += AMapUtils.calculateLineDistance(points.get(points.size() - 1), p);
            }
            points.add(p);
        }
        final int distance = (int) Math.round(length);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (points.size() < 2) {
                    listener.onRequestFailed(lineID, "轨迹点不足两个");
                } else {
                    listener.onFinished(lineID, points, distance, 0);
                }
            }
        });
    }
}
