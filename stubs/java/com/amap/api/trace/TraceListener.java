// Stand-in for the AMap trace SDK's listener of a processed trace.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {
    void onRequestFailed(int lineID, String errorInfo);

    void onTraceProcessing(int lineID, int index, List<LatLng> segment);

    /** distance in metres, waitingTime in seconds. */
    void onFinished(int lineID, List<LatLng> linePoints, int distance, int waitingTime);
}
