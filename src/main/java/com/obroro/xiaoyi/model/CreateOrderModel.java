/*
 * Adds to code and codeMsg a Data with two strings, r1_OrderInfo and r2_OrderNo, each with a plain
 * getter and setter; getData is null until setData runs.
 */
package com.obroro.xiaoyi.model;

public class CreateOrderModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_OrderInfo;
        String r2_OrderNo;

        public String getR1_OrderInfo() {
            return r1_OrderInfo;
        }

        public void setR1_OrderInfo(String r1_OrderInfo) {
            this.r1_OrderInfo = r1_OrderInfo;
        }

        public String getR2_OrderNo() {
            return r2_OrderNo;
        }

        public void setR2_OrderNo(String r2_OrderNo) {
            this.r2_OrderNo = r2_OrderNo;
        }
    }
}
