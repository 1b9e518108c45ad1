/*
 * Carries code and codeMsg plus a Data with a macaddress string and two byte arrays, pass and key.
 */
package com.obroro.xiaoyi.model;

public class MacModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        String macaddress;
        byte[] pass;
        byte[] key;

        public String getMacaddress() {
            return macaddress;
        }

        public void setMacaddress(String macaddress) {
            this.macaddress = macaddress;
        }

        /**
         * The getters hand back the stored array itself, so writing into the result changes the
         * model's bytes.
         */
        public byte[] getPass() {
            return pass;
        }

        public void setPass(byte[] pass) {
            this.pass = pass;
        }

        public byte[] getKey() {
            return key;
        }

        public void setKey(byte[] key) {
            this.key = key;
        }
    }
}
