package com.obroro.xiaoyi.model;

import java.util.ArrayList;

/**
 * Holds the RechargeItem entries; the declared type is ArrayList, not List, so setData accepts
 * only ArrayList instances.
 */
public class RechargeModel extends BaseDTOModel {
    ArrayList<RechargeItem> data;

    public ArrayList<RechargeItem> getData() {
        return data;
    }

    public void setData(ArrayList<RechargeItem> data) {
        this.data = data;
    }

    /**
     * renum and giftnum are floats, so a value such as 0.1 is stored approximately. check is a
     * per-item flag, false until setCheck(true).
     */
    public static class RechargeItem {
        float renum;
        float giftnum;
        boolean check;

        public float getRenum() {
            return renum;
        }

        public void setRenum(float renum) {
            this.renum = renum;
        }

        public float getGiftnum() {
            return giftnum;
        }

        public void setGiftnum(float giftnum) {
            this.giftnum = giftnum;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }
    }
}
