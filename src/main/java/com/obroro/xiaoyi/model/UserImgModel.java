/*
 * Data holds a single String, r1_ImageUrl, null until set; nothing here checks or loads the
 * address it holds.
 */
package com.obroro.xiaoyi.model;

public class UserImgModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_ImageUrl;

        public String getR1_ImageUrl() {
            return r1_ImageUrl;
        }

        public void setR1_ImageUrl(String r1_ImageUrl) {
            this.r1_ImageUrl = r1_ImageUrl;
        }
    }
}
