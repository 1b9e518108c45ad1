/*
 * Carries code and codeMsg plus a Data whose only content is a list of R1_FaultList entries, each
 * a faultId and faultName string pair.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class FaultModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_FaultList runs; no empty list is created by default.
         */
        List<R1_FaultList> r1_FaultList;

        public List<R1_FaultList> getR1_FaultList() {
            return r1_FaultList;
        }

        public void setR1_FaultList(List<R1_FaultList> r1_FaultList) {
            this.r1_FaultList = r1_FaultList;
        }

        /**
         * faultId stays a string, so ids must be compared with equals, not ==.
         */
        public static class R1_FaultList {
            String faultId;
            String faultName;

            public String getFaultId() {
                return faultId;
            }

            public void setFaultId(String faultId) {
                this.faultId = faultId;
            }

            public String getFaultName() {
                return faultName;
            }

            public void setFaultName(String faultName) {
                this.faultName = faultName;
            }
        }
    }
}
