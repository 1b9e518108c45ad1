/*
 * Wraps Data, seven Strings held exactly as set. Balances and totals are not parsed, added or
 * checked against one another here, so r3_Balance is whatever was set, not derived from
 * r4_AllRecharge, r5_AllGive and r6_AllUse.
 */
package com.obroro.xiaoyi.model;

public class UserStatusModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Not Serializable, so unlike UserInfoModel.Data it cannot be passed to ACache.put(key,
     * Serializable).
     */
    public static class Data {
        /**
         * A String, unlike RidingModel's int r5_Status, so comparing it with a number needs
         * parsing or a string compare; it is null when unset.
         */
        String r1_Status;
        String r2_RefundType;
        String r3_Balance;
        String r4_AllRecharge;
        String r5_AllGive;
        String r6_AllUse;
        /**
         * Lower-case after the prefix, so its accessors are getR7_foregift and setR7_foregift.
         */
        String r7_foregift;

        public String getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(String r1_Status) {
            this.r1_Status = r1_Status;
        }

        public String getR2_RefundType() {
            return r2_RefundType;
        }

        public void setR2_RefundType(String r2_RefundType) {
            this.r2_RefundType = r2_RefundType;
        }

        public String getR3_Balance() {
            return r3_Balance;
        }

        public void setR3_Balance(String r3_Balance) {
            this.r3_Balance = r3_Balance;
        }

        public String getR4_AllRecharge() {
            return r4_AllRecharge;
        }

        public void setR4_AllRecharge(String r4_AllRecharge) {
            this.r4_AllRecharge = r4_AllRecharge;
        }

        public String getR5_AllGive() {
            return r5_AllGive;
        }

        public void setR5_AllGive(String r5_AllGive) {
            this.r5_AllGive = r5_AllGive;
        }

        public String getR6_AllUse() {
            return r6_AllUse;
        }

        public void setR6_AllUse(String r6_AllUse) {
            this.r6_AllUse = r6_AllUse;
        }

        public String getR7_foregift() {
            return r7_foregift;
        }

        public void setR7_foregift(String r7_foregift) {
            this.r7_foregift = r7_foregift;
        }
    }
}
