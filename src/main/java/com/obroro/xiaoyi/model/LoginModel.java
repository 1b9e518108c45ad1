/*
 * Carries code and codeMsg plus a Data of four strings: r1_UserId, r2_AccessToken,
 * r3_Certification and r4_Foregift, each with a plain getter and setter.
 */
package com.obroro.xiaoyi.model;

public class LoginModel extends BaseDTOModel {
    /**
     * Null until setData runs; check it before calling getData().getR1_UserId() or the other
     * getters.
     */
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_UserId;
        String r2_AccessToken;
        String r3_Certification;
        /**
         * r4_Foregift is held as text, so any numeric check on it needs parsing first.
         */
        String r4_Foregift;

        public String getR1_UserId() {
            return r1_UserId;
        }

        public void setR1_UserId(String r1_UserId) {
            this.r1_UserId = r1_UserId;
        }

        public String getR2_AccessToken() {
            return r2_AccessToken;
        }

        public void setR2_AccessToken(String r2_AccessToken) {
            this.r2_AccessToken = r2_AccessToken;
        }

        public String getR3_Certification() {
            return r3_Certification;
        }

        public void setR3_Certification(String r3_Certification) {
            this.r3_Certification = r3_Certification;
        }

        public String getR4_Foregift() {
            return r4_Foregift;
        }

        public void setR4_Foregift(String r4_Foregift) {
            this.r4_Foregift = r4_Foregift;
        }
    }
}
