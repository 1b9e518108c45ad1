// Stand-in for the AMap search SDK's route search: a straight walk between two points.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;

/**
 * There is no road network here: a walk goes straight from start to target, one step, its length the
 * great-circle distance, its time at walking speed (5 km/h). The result comes on the main looper.
 */
public class RouteSearch {
    private static final double WALK_SPEED = 5000 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;

        /** mode, the walking mode, is not told apart: there is one way to walk a straight line. */
        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        LatLonPoint from = sixDecimals(query.getFromAndTo().getFrom());
        LatLonPoint to = sixDecimals(query.getFromAndTo().getTo());
        float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                new LatLng(to.getLatitude(), to.getLongitude()));
        long duration = Math.round(distance / WALK_SPEED);
        WalkStep step = new WalkStep(Arrays.asList(from, to));
        final WalkRouteResult result = new WalkRouteResult(
                Collections.singletonList(new WalkPath(Collections.singletonList(step), distance, duration)), from, to);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWalkRouteSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    /** The service speaks coordinates with six decimals, and its result's start and target are those. */
    private static LatLonPoint sixDecimals(LatLonPoint p) {
        return new LatLonPoint(new BigDecimal(p.getLatitude()).setScale(6, RoundingMode.HALF_EVEN).doubleValue(),
                new BigDecimal(p.getLongitude()).setScale(6, RoundingMode.HALF_EVEN).doubleValue());
    }
}
