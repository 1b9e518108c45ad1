/*
 * The data field here is a plain string rather than a nested Data.
 */
package com.obroro.xiaoyi.model;

public class GetPicModel extends BaseDTOModel {
    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
