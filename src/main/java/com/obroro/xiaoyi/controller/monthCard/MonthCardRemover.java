/*
 * Declares deletion of the stored month-card entry under the monthCard preference key.
 */
package com.obroro.xiaoyi.controller.monthCard;

public interface MonthCardRemover {
    String MONTH_CARD_SAVE_KEY = "monthCard";

    void removeMontCard();
}
