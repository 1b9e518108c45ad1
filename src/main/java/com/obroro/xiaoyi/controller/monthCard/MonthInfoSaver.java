/*
 * Keeps the month card's remaining-day count in the user's shared preferences, under the monthCard
 * key, as JSON holding the count and the save time. getMonthDays returns the stored count only on
 * the same calendar day it was saved. Otherwise, or when the entry is missing or unreadable, it
 * gives -1. removeMontCard deletes the entry.
 */
package com.obroro.xiaoyi.controller.monthCard;

import android.text.TextUtils;

import com.obroro.xiaoyi.pref.UserPreferences;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class MonthInfoSaver implements MonthCardSaver, MonthSaveGetter, MonthCardRemover {
    private UserPreferences userPreferences;

    public MonthInfoSaver(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    @Override
    public void saveMonthCard(int day) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("day", day);
            userPreferences.getSharedPreferences().edit().putString(MONTH_CARD_SAVE_KEY,
                    jsonObject.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Counts whole days in milliseconds from now, or from a later begin, up to the end, plus one
     * for the day already started. For example, an end 36 hours ahead gives 36 / 24 = 1, plus 1,
     * so 2. An end at or before the start gives 0.
     */
    public static int calculateDay(long beginDate, long endData) {
        if (beginDate < System.currentTimeMillis())
            beginDate = System.currentTimeMillis();
        if (endData <= beginDate) return 0;
        return (int) ((endData - beginDate) / 1000 / 3600 / 24) + 1;
    }

    @Override
    public void saveMonthCard(long beginDate, long endData) {
       saveMonthCard(calculateDay(beginDate, endData));
    }

    private SimpleDateFormat dateFormat;

    @Override
    public int getMonthDays() {
        String saveResult = userPreferences.getSharedPreferences().getString
                (MONTH_CARD_SAVE_KEY, null);

        if (TextUtils.isEmpty(saveResult)) return -1;

        try {
            JSONObject jsonObject = new JSONObject(saveResult);
            long saveTime = jsonObject.getLong("time");
            if (dateFormat == null)
                dateFormat = new SimpleDateFormat("yyyy/MM/dd");

            // Both times are formatted as year/month/day in the default time zone, so a value
            // saved at 23:59 is stale a minute later.
            if (dateFormat.format(saveTime).equals(dateFormat.format(System.currentTimeMillis()))) {
                return jsonObject.getInt("day");
            } else {

                return -1;
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }
        return -1;
    }

    @Override
    public void removeMontCard() {
        userPreferences.getSharedPreferences().edit().remove(MONTH_CARD_SAVE_KEY).apply();
    }

}
