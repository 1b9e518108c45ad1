/*
 * Declares storing the remaining-day count, either directly or from begin and end times.
 */
package com.obroro.xiaoyi.controller.monthCard;

public interface MonthCardSaver {
    void saveMonthCard(long beginDate,long endDate);
    void saveMonthCard(int day);
}
