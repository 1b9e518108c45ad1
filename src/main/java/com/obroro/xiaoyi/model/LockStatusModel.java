/*
 * Carries code and codeMsg plus a Data with one int, r1_Status; an unset status reads as 0, not
 * null.
 */
package com.obroro.xiaoyi.model;

public class LockStatusModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        int r1_Status;

        public int getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(int r1_Status) {
            this.r1_Status = r1_Status;
        }
    }
}
