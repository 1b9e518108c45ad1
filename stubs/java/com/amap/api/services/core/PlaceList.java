// Stand-in data for the map maker's search servers: a small list of places in 深圳市福田区.
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places that the search, geocode and location stand-ins know, around the default location.
 */
public final class PlaceList {

    public static final class Place {
        public final String name, type, street, address, district, adcode, city, cityCode, province;
        public final double latitude, longitude;

        Place(String name, String type, String street, String number, double latitude, double longitude) {
            this.name = name;
            this.type = type;
            this.street = street;
            this.address = street + number;
            this.latitude = latitude;
            this.longitude = longitude;
            district = "福田区";
            adcode = "440304";
            city = "深圳市";
            cityCode = "0755";
            province = "广东省";
        }

        public LatLonPoint point() {
            return new LatLonPoint(latitude, longitude);
        }

        /** The place is in the city given by name (with or without 市), city code or adcode. */
        public boolean inCity(String c) {
            return c.equals(city) || c.equals(cityCode) || c.equals(adcode) || city.equals(c + "市");
        }
    }

    public static final List<Place> PLACES = Arrays.asList(
            new Place("深圳市民中心", "政府机构", "福中三路", "", 22.543527, 114.057939),
            new Place("深圳图书馆", "图书馆", "福中一路", "2001号", 22.547236, 114.056686),
            new Place("深圳音乐厅", "音乐厅", "福中一路", "2016号", 22.547100, 114.054300),
            new Place("深圳少年宫", "文化宫", "福中一路", "1001号", 22.548400, 114.060800),
            new Place("深圳中心书城", "书店", "福中一路", "2014号", 22.545500, 114.057400),
            new Place("莲花山公园", "公园", "红荔路", "6030号", 22.555600, 114.059300),
            new Place("深圳当代艺术与城市规划馆", "美术馆", "福中路", "184号", 22.549200, 114.062500),
            new Place("深圳会展中心", "会展中心", "福华三路", "111号", 22.535300, 114.055900),
            new Place("福田COCO Park", "购物中心", "福华三路", "268号", 22.533200, 114.054800),
            new Place("深圳证券交易所", "公司企业", "深南大道", "2012号", 22.535600, 114.054300),
            new Place("平安金融中心", "商务写字楼", "益田路", "5033号", 22.536600, 114.050500),
            new Place("福田站", "火车站", "益田路", "与深南大道交汇处", 22.537400, 114.050900),
            new Place("市民中心地铁站", "地铁站", "深南大道", "与金田路交汇处", 22.540700, 114.059000),
            new Place("会展中心地铁站", "地铁站", "深南大道", "与福华三路交汇处", 22.537400, 114.055800),
            new Place("市民中心公交站", "公交站", "福中三路", "", 22.544600, 114.059700),
            new Place("深圳市福田区实验学校", "学校", "福中路", "3号", 22.547800, 114.063900),
            new Place("北京大学深圳医院", "医院", "莲花路", "1120号", 22.558800, 114.052700),
            new Place("中国银行(市民中心支行)", "银行", "福中三路", "1号", 22.542600, 114.058500));

    /**
     * Places whose name (or, with inAddress, address) holds the keyword, of one of the types given
     * ("地铁站|公交站") unless types is empty, and in the city unless city is empty.
     */
    public static List<Place> search(String keyword, String types, String city, boolean inAddress) {
        List<Place> result = new ArrayList<>();
        String key = keyword == null ? "" : keyword.trim().toLowerCase();
        List<String> typeList = types == null || types.isEmpty() ? null : Arrays.asList(types.split("\\|"));
        for (Place p : PLACES) {
            boolean hit = p.name.toLowerCase().contains(key) || inAddress && p.address.toLowerCase().contains(key);
            if (hit && (typeList == null || typeList.contains(p.type)) && (city == null || city.isEmpty() || p.inCity(city))) {
                result.add(p);
            }
        }
        return result;
    }

    /** The nearest place within range metres, or null. */
    public static Place nearest(double latitude, double longitude, double range) {
        Place best = null;
        double bestDistance = range;
        LatLng point = new LatLng(latitude, longitude);
        for (Place p : PLACES) {
            double d = AMapUtils.calculateLineDistance(point, new LatLng(p.latitude, p.longitude));
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }
}
