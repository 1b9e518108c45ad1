/*
 * Carries code and codeMsg plus a Data made of a list of R1_CreditList entries and a Page. Each
 * entry holds type, scorc, remark and time, all as strings, so any numeric reading of scorc is
 * left to the caller.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class CreditHistoryModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Stays null until setR1_CreditList runs, so check it before iterating.
         */
        List<R1_CreditList> r1_CreditList;
        Page page;

        public List<R1_CreditList> getR1_CreditList() {
            return r1_CreditList;
        }

        public void setR1_CreditList(List<R1_CreditList> r1_CreditList) {
            this.r1_CreditList = r1_CreditList;
        }

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        /**
         * Static nested entry type, so instances need no enclosing Data.
         */
        public static class R1_CreditList {
            String type;
            /**
             * The spelling scorc is the property name its getter and setter expose; renaming the
             * field alone leaves getScorc and setScorc as they are.
             */
            String scorc;
            String remark;
            String time;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getScorc() {
                return scorc;
            }

            public void setScorc(String scorc) {
                this.scorc = scorc;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }
        }
    }
}
