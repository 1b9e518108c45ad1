/*
 * Wraps a list of refund records whose type adds nothing to PayModel.Data.R1DetailListBean, so
 * each record carries type, payment, amount and payTime. Unlike PayModel.Data, it has no page
 * object.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class RefundDetailModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        List<R1DetailListBean> r1_DetailList;

        public List<R1DetailListBean> getR1_DetailList() {
            return r1_DetailList;
        }

        public void setR1_DetailList(List<R1DetailListBean> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        // the same record as a payment record
        public static class R1DetailListBean extends PayModel.Data.R1DetailListBean {
        }
    }
}
