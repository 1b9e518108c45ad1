/*
 * Carries code and codeMsg plus a Data with three strings: r1_TotalCredit, r2_EvaluateTime and
 * r3_CreditChange.
 */
package com.obroro.xiaoyi.model;

public class MyCreditModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * The total is text, not a number; a value such as "85" must be parsed before any
         * arithmetic.
         */
        String r1_TotalCredit;
        /**
         * Kept as the received text, with no parsing or checking in this class.
         */
        String r2_EvaluateTime;
        String r3_CreditChange;

        public String getR1_TotalCredit() {
            return r1_TotalCredit;
        }

        public void setR1_TotalCredit(String r1_TotalCredit) {
            this.r1_TotalCredit = r1_TotalCredit;
        }

        public String getR2_EvaluateTime() {
            return r2_EvaluateTime;
        }

        public void setR2_EvaluateTime(String r2_EvaluateTime) {
            this.r2_EvaluateTime = r2_EvaluateTime;
        }

        public String getR3_CreditChange() {
            return r3_CreditChange;
        }

        public void setR3_CreditChange(String r3_CreditChange) {
            this.r3_CreditChange = r3_CreditChange;
        }
    }
}
