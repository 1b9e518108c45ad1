/*
 * Nested response bean: data holds a status code and an info object with the card's start and end,
 * and the getters and setters let a JSON mapper fill the package-private fields.
 */
package com.obroro.xiaoyi.controller.monthCard.model;

import com.obroro.xiaoyi.model.BaseDTOModel;

public class CardInfoModel extends BaseDTOModel {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        int status;
        InfoBean info;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public InfoBean getInfo() {
            return info;
        }

        public void setInfo(InfoBean info) {
            this.info = info;
        }

        public static class InfoBean {
            String cardstart;
            /**
             * Start and end are kept as the strings received; nothing here parses them as dates.
             */
            String cardend;

            public String getCardstart() {
                return cardstart;
            }

            public void setCardstart(String cardstart) {
                this.cardstart = cardstart;
            }

            public String getCardend() {
                return cardend;
            }

            public void setCardend(String cardend) {
                this.cardend = cardend;
            }
        }
    }
}
