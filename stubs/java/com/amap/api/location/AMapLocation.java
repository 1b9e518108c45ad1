// Stand-in for the AMap location SDK's location fix: a Location with the city and address fields.
package com.amap.api.location;

import android.location.Location;

/**
 * A fix the stub client builds from its settings; getErrorCode always returns 0 here, while AMap
 * gives a nonzero code for a failed fix.
 */
public class AMapLocation extends Location {
    private final String city, cityCode, district, street, aoiName;

    AMapLocation(double latitude, double longitude, float accuracy, String city, String cityCode,
                 String district, String street, String aoiName) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        setAccuracy(accuracy);
        setTime(System.currentTimeMillis());
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.street = street;
        this.aoiName = aoiName;
    }

    /** 0: a good fix. */
    public int getErrorCode() {
        return 0;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAoiName() {
        return aoiName;
    }
}
