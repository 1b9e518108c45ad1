/*
 * Carries code and codeMsg plus a Data with two strings, r1_Invitation and sendnum, each with a
 * plain getter and setter.
 */
package com.obroro.xiaoyi.model;

public class MyInvitationModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String r1_Invitation;
        /**
         * sendnum is a string, so numeric use needs Integer.parseInt or similar first.
         */
        String sendnum;

        public String getR1_Invitation() {
            return r1_Invitation;
        }

        public void setR1_Invitation(String r1_Invitation) {
            this.r1_Invitation = r1_Invitation;
        }

        public String getSendnum() {
            return sendnum;
        }

        public void setSendnum(String sendnum) {
            this.sendnum = sendnum;
        }
    }
}
