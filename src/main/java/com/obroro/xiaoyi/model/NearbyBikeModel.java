/*
 * Carries code and codeMsg plus a Data with a list of R1_BikeList entries; each entry has bikeNo,
 * latitude and longitude as doubles, and hasGift, destination and power as strings. Compared with
 * Bike, hasGift here is a string rather than a boolean and destination a single string rather than
 * a list, so building a Bike from an entry needs conversion.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class NearbyBikeModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_BikeList runs, so a null list and an empty one must be handled apart.
         */
        List<R1_BikeList> r1_BikeList;

        public List<R1_BikeList> getR1_BikeList() {
            return r1_BikeList;
        }

        public void setR1_BikeList(List<R1_BikeList> r1_BikeList) {
            this.r1_BikeList = r1_BikeList;
        }

        public static class R1_BikeList {
            String bikeNo;
            /**
             * Primitive doubles, so an unset coordinate reads as 0.0, which is a valid point on
             * the map rather than an error.
             */
            double latitude;
            double longitude;
            String hasGift;
            String destination;
            String power;

            public String getBikeNo() {
                return bikeNo;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getHasGift() {
                return hasGift;
            }

            public void setHasGift(String hasGift) {
                this.hasGift = hasGift;
            }

            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public String getPower() {
                return power;
            }

            public void setPower(String power) {
                this.power = power;
            }
        }
    }
}
