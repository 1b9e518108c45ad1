/*
 * Wraps a list of R1_DetailList records, each holding four Strings: amount, payItem, payment and
 * payTime. This record type is its own class, not the one PayModel and RefundDetailModel share, so
 * changes to either do not carry across.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class WalletDetailModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until set; the getter returns this same list, not a copy.
         */
        List<R1_DetailList> r1_DetailList;

        public List<R1_DetailList> getR1_DetailList() {
            return r1_DetailList;
        }

        public void setR1_DetailList(List<R1_DetailList> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        /**
         * Has payItem where PayModel's record has type. Both keep amount, payment and payTime as
         * unparsed Strings.
         */
        public static class R1_DetailList {
            String amount;
            String payItem;
            String payment;
            String payTime;

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getPayItem() {
                return payItem;
            }

            public void setPayItem(String payItem) {
                this.payItem = payItem;
            }

            public String getPayment() {
                return payment;
            }

            public void setPayment(String payment) {
                this.payment = payment;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }
        }
    }
}
