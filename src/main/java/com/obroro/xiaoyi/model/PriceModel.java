/*
 * Data holds price and basetime as Strings, both null until set. Any numeric parsing, and any
 * failure on bad text, happens in callers, not here.
 */
package com.obroro.xiaoyi.model;

public class PriceModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String price;
        String basetime;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getBasetime() {
            return basetime;
        }

        public void setBasetime(String basetime) {
            this.basetime = basetime;
        }
    }
}
