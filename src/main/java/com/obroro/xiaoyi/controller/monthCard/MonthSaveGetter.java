/*
 * Declares reading back the stored remaining-day count, where MonthInfoSaver uses -1 for none.
 */
package com.obroro.xiaoyi.controller.monthCard;

public interface MonthSaveGetter {

	int getMonthDays();
}
