/*
 * Carries code and codeMsg plus a Data with the bike number as a string and start and end times as
 * longs.
 */
package com.obroro.xiaoyi.model;

public class LastRideModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_BikeNo;
        /**
         * Both times are primitive longs, so an unset value reads as 0 rather than null; a caller
         * cannot tell an absent time from a zero one.
         */
        long r2_StartTime;
        long r3_EndTime;

        public String getR1_BikeNo() {
            return r1_BikeNo;
        }

        public void setR1_BikeNo(String r1_BikeNo) {
            this.r1_BikeNo = r1_BikeNo;
        }

        public long getR2_StartTime() {
            return r2_StartTime;
        }

        public void setR2_StartTime(long r2_StartTime) {
            this.r2_StartTime = r2_StartTime;
        }

        public long getR3_EndTime() {
            return r3_EndTime;
        }

        public void setR3_EndTime(long r3_EndTime) {
            this.r3_EndTime = r3_EndTime;
        }
    }
}
