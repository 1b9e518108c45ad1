package com.obroro.xiaoyi;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obroro.xiaoyi.controller.main.MainActivity_;

import org.junit.Test;

/**
 * The start command of the README, not a test: the replacement back end runs, the launcher screen comes up
 * under Robolectric, and what it shows is printed. With -Dphone=<11 digits> the user logs in first.
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        String phone = System.getProperty("phone");
        if (phone != null) {
            login(phone);
        }
        MainActivity_ main = start(MainActivity_.class);
        idle(3000);
        MapView map = main.findViewById(R.id.map);
        if (phone != null) {
            // the map shows bikes to a logged-in user only
            waitUntil(() -> bikes(map) > 0);
        }
        System.out.println("== " + main.getClass().getSimpleName() + (phone == null ? "" : ", logged in as " + phone));
        System.out.print(visibleTexts(main.getWindow().getDecorView()));
        System.out.println("== bikes on the map: " + bikes(map));
    }

    private static int bikes(MapView map) {
        int bikes = 0;
        for (Marker marker : map.getMap().getMapScreenMarkers()) {
            if (marker.getTitle() != null && marker.getTitle().matches("\\d{10}")) {
                bikes++;
            }
        }
        return bikes;
    }
}
