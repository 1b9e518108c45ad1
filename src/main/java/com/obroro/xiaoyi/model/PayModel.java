/*
 * Wraps Data, which pairs a list of R1DetailListBean records with a PageBean carrying Page's four
 * paging counters. Each record keeps type, payment, amount and payTime as Strings exactly as set.
 * RefundDetailModel's record type subclasses R1DetailListBean, so a field added or removed here
 * changes refund records as well.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class PayModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until set. The getter hands back this same list object, so changes made through it
         * are seen by this Data.
         */
        List<R1DetailListBean> r1_DetailList;
        PageBean page;

        public List<R1DetailListBean> getR1_DetailList() {
            return r1_DetailList;
        }

        public void setR1_DetailList(List<R1DetailListBean> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        public PageBean getPage() {
            return page;
        }

        public void setPage(PageBean page) {
            this.page = page;
        }

        public static class R1DetailListBean {
            String type;
            String payment;
            String amount;
            String payTime;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getPayment() {
                return payment;
            }

            public void setPayment(String payment) {
                this.payment = payment;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }
        }

        /**
         * Adds no members, so it holds exactly Page's four int counters.
         */
        public static class PageBean extends Page {
        }
    }
}
