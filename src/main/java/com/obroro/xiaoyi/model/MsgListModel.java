/*
 * Carries code and codeMsg plus a Data holding a list of R1_MsgList entries; each entry has four
 * strings: msgTitle, msgIntro, imgUrl and detail.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class MsgListModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_MsgList runs, so a list that was never set must be told apart from an
         * empty one.
         */
        List<R1_MsgList> r1_MsgList;

        public List<R1_MsgList> getR1_MsgList() {
            return r1_MsgList;
        }

        public void setR1_MsgList(List<R1_MsgList> r1_MsgList) {
            this.r1_MsgList = r1_MsgList;
        }

        /**
         * Static nested entry type; all four fields are text, with imgUrl kept as a raw string
         * rather than a parsed URL.
         */
        public static class R1_MsgList {
            String msgTitle;
            String msgIntro;
            String imgUrl;
            String detail;

            public String getMsgTitle() {
                return msgTitle;
            }

            public void setMsgTitle(String msgTitle) {
                this.msgTitle = msgTitle;
            }

            public String getMsgIntro() {
                return msgIntro;
            }

            public void setMsgIntro(String msgIntro) {
                this.msgIntro = msgIntro;
            }

            public String getImgUrl() {
                return imgUrl;
            }

            public void setImgUrl(String imgUrl) {
                this.imgUrl = imgUrl;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }
        }
    }
}
