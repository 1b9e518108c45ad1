/*
 * Carries code and codeMsg plus a Data with a list of R1DetailListBean rows and a PageBean. Each
 * row holds five strings: logid, basenum, addtime, longtime and num.
 */
package com.obroro.xiaoyi.model;

import java.util.List;

public class ExpenseModel extends BaseDTOModel {
    Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Null until setR1_DetailList runs; no empty default list is created.
         */
        List<R1DetailListBean> r1_DetailList;
        /**
         * Typed as PageBean, so setPage does not accept a plain Page.
         */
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

        /**
         * Row type in which every field is text, so sums or time arithmetic need parsing first.
         */
        public static class R1DetailListBean {
            String logid;
            String basenum;
            String addtime;
            String longtime;
            String num;

            public String getLogid() {
                return logid;
            }

            public void setLogid(String logid) {
                this.logid = logid;
            }

            public String getBasenum() {
                return basenum;
            }

            public void setBasenum(String basenum) {
                this.basenum = basenum;
            }

            public String getAddtime() {
                return addtime;
            }

            public void setAddtime(String addtime) {
                this.addtime = addtime;
            }

            public String getLongtime() {
                return longtime;
            }

            public void setLongtime(String longtime) {
                this.longtime = longtime;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }
        }

        /**
         * Adds nothing to Page; as a distinct subtype it fits wherever a Page is expected, but a
         * Page does not fit here.
         */
        public static class PageBean extends Page {
        }
    }
}
