/*
 * Carries code and codeMsg plus a Data holding latitude and longitude as strings and a long
 * timestamp.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;

public class CheckReserveModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * The only nested Data in these models marked Serializable. Its coordinates stay text, so
     * numeric use needs Double.parseDouble first.
     */
    public static class Data implements Serializable {
        String r2_Latitude;
        String r3_Longitude;
        long r4_Timestamp;

        public String getR2_Latitude() {
            return r2_Latitude;
        }

        public void setR2_Latitude(String r2_Latitude) {
            this.r2_Latitude = r2_Latitude;
        }

        public String getR3_Longitude() {
            return r3_Longitude;
        }

        public void setR3_Longitude(String r3_Longitude) {
            this.r3_Longitude = r3_Longitude;
        }

        public long getR4_Timestamp() {
            return r4_Timestamp;
        }

        public void setR4_Timestamp(long r4_Timestamp) {
            this.r4_Timestamp = r4_Timestamp;
        }
    }
}
