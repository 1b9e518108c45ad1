/*
 * Carries code and codeMsg plus a Data with a list of R1_RoutesList entries and a Page. Each entry
 * mixes the text fields routeId, bikeNo, startTime and endTime with a numeric r2_BaseTime int and
 * r3_Perpice float.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class MyRouteModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_RoutesList runs; check it before iterating.
         */
        List<R1_RoutesList> r1_RoutesList;
        Page page;

        public List<R1_RoutesList> getR1_RoutesList() {
            return r1_RoutesList;
        }

        public void setR1_RoutesList(List<R1_RoutesList> r1_RoutesList) {
            this.r1_RoutesList = r1_RoutesList;
        }

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public static class R1_RoutesList {
            String routeId;
            String bikeNo;
            /**
             * Start and end times stay strings, unlike r2_BaseTime, so any duration needs them
             * parsed first.
             */
            String startTime;
            String endTime;
            /**
             * Primitive int, so an unset value reads as 0, not null, and looks the same as a real
             * zero.
             */
            int r2_BaseTime;
            /**
             * A float keeps about seven significant digits, so 0.1f is stored as roughly
             * 0.100000001; round before display or repeated summing.
             */
            float r3_Perpice;

            public String getRouteId() {
                return routeId;
            }

            public void setRouteId(String routeId) {
                this.routeId = routeId;
            }

            public String getBikeNo() {
                return bikeNo;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public int getR2_BaseTime() {
                return r2_BaseTime;
            }

            public void setR2_BaseTime(int r2_BaseTime) {
                this.r2_BaseTime = r2_BaseTime;
            }

            public float getR3_Perpice() {
                return r3_Perpice;
            }

            public void setR3_Perpice(float r3_Perpice) {
                this.r3_Perpice = r3_Perpice;
            }
        }
    }
}
