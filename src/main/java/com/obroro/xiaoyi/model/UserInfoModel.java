/*
 * Wraps Data, which nests an R1_User (nickname, imageUrl, phone, idCard) alongside money, save,
 * credit and riding values. Data and R1_User both implement Serializable, so the whole Data can be
 * cached with ACache.put(key, Serializable); a nested type without Serializable would make that
 * put fail. Every field except r4_Credit is a String held as set.
 */
package com.obroro.xiaoyi.model;

import java.io.Serializable;

public class UserInfoModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data implements Serializable {
        /**
         * Null until setR1_User, so reading nickname or phone needs a null check first.
         */
        R1_User r1_User;
        String r2_Money;
        String r3_Save;
        /**
         * The only int field. It reads 0 when never set, the same as a real credit of 0.
         */
        int r4_Credit;
        String r5_Riding;

        public R1_User getR1_User() {
            return r1_User;
        }

        public void setR1_User(R1_User r1_User) {
            this.r1_User = r1_User;
        }

        public String getR2_Money() {
            return r2_Money;
        }

        public void setR2_Money(String r2_Money) {
            this.r2_Money = r2_Money;
        }

        public String getR3_Save() {
            return r3_Save;
        }

        public void setR3_Save(String r3_Save) {
            this.r3_Save = r3_Save;
        }

        public int getR4_Credit() {
            return r4_Credit;
        }

        public void setR4_Credit(int r4_Credit) {
            this.r4_Credit = r4_Credit;
        }

        public String getR5_Riding() {
            return r5_Riding;
        }

        public void setR5_Riding(String r5_Riding) {
            this.r5_Riding = r5_Riding;
        }

        /**
         * Must stay Serializable because Data holds it; serializing a Data writes this object too.
         */
        public static class R1_User implements Serializable {
            String nickname;
            String imageUrl;
            String phone;
            String idCard;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }
        }
    }
}
