/*
 * Holds a parsed month-card record response: a DataBean with a list of RecordBean entries, a Page
 * and a day count. Numeric fields are kept as the strings received and are turned into int only
 * when read, so callers such as CardListAdapter get plain numbers.
 */
package com.obroro.xiaoyi.controller.monthCard.model;

import com.obroro.xiaoyi.model.BaseDTOModel;
import com.obroro.xiaoyi.model.Page;

import java.util.List;

public class CardRecordModel extends BaseDTOModel {
    DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean{
        List<RecordBean> r1_RoutesList;
        String r2_Haveday;
        Page page;

        public int getR2_Haveday() {
            // Null or empty gives 0, "12" gives 12, and any other non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            return (r2_Haveday==null|| r2_Haveday.length()==0)?0:Integer.parseInt(r2_Haveday);
        }

        public void setR2_Haveday(String r2_Haveday) {
            this.r2_Haveday = r2_Haveday;
        }

        public List<RecordBean> getR1_RoutesList() {
            return r1_RoutesList;
        }

        public void setR1_RoutesList(List<RecordBean> r1_RoutesList) {
            this.r1_RoutesList = r1_RoutesList;
        }

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public static class RecordBean{
            String day;
            String timeDay;

            public int getDay() {
                // Follows the same string-to-int rule as getR2_Haveday, so a missing day reads as
                // 0.
                return (day==null||day.length()==0)?0:Integer.parseInt(day);
            }

            public void setDay(String day) {
                this.day = day;
            }

            public int getTimeDay() {
                return (timeDay==null||timeDay.length()==0)?0:Integer.parseInt(timeDay);
            }

            public void setTimeDay(String timeDay) {
                this.timeDay = timeDay;
            }
        }
    }
}
