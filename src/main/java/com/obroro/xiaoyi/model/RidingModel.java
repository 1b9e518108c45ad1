/*
 * Wraps Data: six Strings and one int, each held exactly as set. No field is computed from
 * another, so distance, time and cost stay whatever the setter received.
 */
package com.obroro.xiaoyi.model;

public class RidingModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is not Serializable, unlike the Data of OrderInfoModel, RouteDetailModel and
     * UserInfoModel, so it cannot be passed to ACache.put(key, Serializable).
     */
    public static class Data {
        String r1_Distance;
        String r2_RideTime;
        String r3_RideCost;
        String r4_Save;
        /**
         * An int, so it reads 0 both when never set and when set to 0. UserStatusModel's
         * r1_Status, by contrast, is a String.
         */
        int r5_Status;
        String r6_BikeNo;
        String r7_LogId;

        public String getR1_Distance() {
            return r1_Distance;
        }

        public void setR1_Distance(String r1_Distance) {
            this.r1_Distance = r1_Distance;
        }

        public String getR2_RideTime() {
            return r2_RideTime;
        }

        public void setR2_RideTime(String r2_RideTime) {
            this.r2_RideTime = r2_RideTime;
        }

        public String getR3_RideCost() {
            return r3_RideCost;
        }

        public void setR3_RideCost(String r3_RideCost) {
            this.r3_RideCost = r3_RideCost;
        }

        public String getR4_Save() {
            return r4_Save;
        }

        public void setR4_Save(String r4_Save) {
            this.r4_Save = r4_Save;
        }

        public int getR5_Status() {
            return r5_Status;
        }

        public void setR5_Status(int r5_Status) {
            this.r5_Status = r5_Status;
        }

        public String getR6_BikeNo() {
            return r6_BikeNo;
        }

        public void setR6_BikeNo(String r6_BikeNo) {
            this.r6_BikeNo = r6_BikeNo;
        }

        public String getR7_LogId() {
            return r7_LogId;
        }

        public void setR7_LogId(String r7_LogId) {
            this.r7_LogId = r7_LogId;
        }
    }
}
