/*
 * CardListActivity reloads from page 1 when it receives this string.
 */
package com.obroro.xiaoyi.controller.monthCard;

public interface MonthCardEvenBus {
	String MONTH_CARD_CHANGE = "MONTH_CARD_CHANGE";
}
