/*
 * Carries code and codeMsg plus a Data with a list of R1_CouponList entries and a Page; each entry
 * holds freeTime and endTime, both strings.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class MyCouponModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_CouponList runs; no empty list is made.
         */
        List<R1_CouponList> r1_CouponList;
        Page page;

        public List<R1_CouponList> getR1_CouponList() {
            return r1_CouponList;
        }

        public void setR1_CouponList(List<R1_CouponList> r1_CouponList) {
            this.r1_CouponList = r1_CouponList;
        }

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public static class R1_CouponList {
            /**
             * Both times are text, so ordering or comparing them needs parsing into a time first.
             */
            String freeTime;
            String endTime;

            public String getFreeTime() {
                return freeTime;
            }

            public void setFreeTime(String freeTime) {
                this.freeTime = freeTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }
        }
    }
}
