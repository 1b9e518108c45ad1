/*
 * Extends BaseDTOModel with a nested Data holding one string, r1_Certification. getData returns
 * null until setData is called, so callers must check it first.
 */
package com.obroro.xiaoyi.model;

public class AlipayModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_Certification;

        public String getR1_Certification() {
            return r1_Certification;
        }

        public void setR1_Certification(String r1_Certification) {
            this.r1_Certification = r1_Certification;
        }
    }
}
