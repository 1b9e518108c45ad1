/*
 * Data holds one long, r1_Timestamp, which is 0 until set. Being a long, it can exceed the int
 * limit of 2147483647.
 */
package com.obroro.xiaoyi.model;

public class ReserveModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        long r1_Timestamp;

        public long getR1_Timestamp() {
            return r1_Timestamp;
        }

        public void setR1_Timestamp(long r1_Timestamp) {
            this.r1_Timestamp = r1_Timestamp;
        }
    }
}
