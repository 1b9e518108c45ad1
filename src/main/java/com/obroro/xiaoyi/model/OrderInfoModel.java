/*
 * Wraps a Data object whose three Strings, p2_Amount, p3_PayType and p4_PayTime, are held exactly
 * as set, with no parsing of amounts or times. Each is null until its setter runs, and data itself
 * is null until setData.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;

public class OrderInfoModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Because Data is Serializable and has only String fields, it can be stored whole through
     * ACache.put(key, Serializable).
     */
    public static class Data implements Serializable {
        String p2_Amount;
        String p3_PayType;
        String p4_PayTime;

        public String getP2_Amount() {
            return p2_Amount;
        }

        public void setP2_Amount(String p2_Amount) {
            this.p2_Amount = p2_Amount;
        }

        public String getP3_PayType() {
            return p3_PayType;
        }

        public void setP3_PayType(String p3_PayType) {
            this.p3_PayType = p3_PayType;
        }

        public String getP4_PayTime() {
            return p4_PayTime;
        }

        public void setP4_PayTime(String p4_PayTime) {
            this.p4_PayTime = p4_PayTime;
        }
    }
}
