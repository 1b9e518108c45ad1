/*
 * Carries code and codeMsg plus a Data wrapper whose one string field is also named data.
 */
package com.obroro.xiaoyi.model;

public class BOderModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
