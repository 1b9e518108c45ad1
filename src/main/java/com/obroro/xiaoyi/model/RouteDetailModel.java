/*
 * Wraps Data: six Strings plus a list of R7_Locations points, each a latitude and longitude pair.
 * Data and R7_Locations both implement Serializable, so a Data can be written through
 * ACache.put(key, Serializable), provided the list object itself is serializable too.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;
import java.util.List;

public class RouteDetailModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        String r1_Phone;
        /**
         * The accessors follow the spelling r2_biekNo, so code reading this field must call
         * getR2_biekNo.
         */
        String r2_biekNo;
        String r3_RideTime;
        String r4_Expense;
        String r5_Distance;
        String r6_Save;
        /**
         * Null until set, and the order given is kept; nothing here sorts the points or checks the
         * coordinates.
         */
        List<R7_Locations> r7_Locations;

        public String getR1_Phone() {
            return r1_Phone;
        }

        public void setR1_Phone(String r1_Phone) {
            this.r1_Phone = r1_Phone;
        }

        public String getR2_biekNo() {
            return r2_biekNo;
        }

        public void setR2_biekNo(String r2_biekNo) {
            this.r2_biekNo = r2_biekNo;
        }

        public String getR3_RideTime() {
            return r3_RideTime;
        }

        public void setR3_RideTime(String r3_RideTime) {
            this.r3_RideTime = r3_RideTime;
        }

        public String getR4_Expense() {
            return r4_Expense;
        }

        public void setR4_Expense(String r4_Expense) {
            this.r4_Expense = r4_Expense;
        }

        public String getR5_Distance() {
            return r5_Distance;
        }

        public void setR5_Distance(String r5_Distance) {
            this.r5_Distance = r5_Distance;
        }

        public String getR6_Save() {
            return r6_Save;
        }

        public void setR6_Save(String r6_Save) {
            this.r6_Save = r6_Save;
        }

        public List<R7_Locations> getR7_Locations() {
            return r7_Locations;
        }

        public void setR7_Locations(List<R7_Locations> r7_Locations) {
            this.r7_Locations = r7_Locations;
        }

        /**
         * Without Serializable here, writing a Data that holds any point would throw
         * NotSerializableException. ACache.put catches that exception and skips the write.
         */
        public static class R7_Locations implements Serializable {
            double latitude;
            double longitude;

            /**
             * Both coordinates default to 0.0 when unset, which is itself a valid coordinate, so
             * an unset point looks like a real one.
             */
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
        }
    }
}
