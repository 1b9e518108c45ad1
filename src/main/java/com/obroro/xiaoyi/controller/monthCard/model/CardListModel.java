/*
 * Response bean whose data is a list of entries, each with an id, a day and a price, filled
 * through the getters and setters by a JSON mapper.
 */
package com.obroro.xiaoyi.controller.monthCard.model;

import com.obroro.xiaoyi.model.BaseDTOModel;

import java.util.List;

public class CardListModel extends BaseDTOModel {
    List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        String id;
        /**
         * Both are kept as strings; callers convert them if they need numbers.
         */
        String day;
        String price;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
