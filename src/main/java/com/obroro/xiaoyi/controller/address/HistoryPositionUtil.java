/*
 * Splits the stored PositionItem records into pages of ten for the address history screens. Each
 * call reads the full stored list and copies out the requested slice, returning null when nothing
 * is stored.
 */
package com.obroro.xiaoyi.controller.address;

import com.obroro.xiaoyi.model.Position;
import com.obroro.xiaoyi.model.PositionItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryPositionUtil {
    public static final int pageSize = 10;


    /**
     * Pages are 1-based, so page 1 covers indexes 0 to 9. With 23 records, page 2 copies indexes
     * 10 to 19 and page 3 copies 20 to 22. Page 4 gives an empty list, because its start index of
     * 30 is already past the size.
     */
    public static List<PositionItem> getHistoryPosition(int page) {
        List<PositionItem> mList = new ArrayList<>();
        List<PositionItem> positionItems = Position.listAll(PositionItem.class);
        if (positionItems != null && positionItems.size() > 0) {
            int size = positionItems.size();
            if (size < page * pageSize) {
                for (int i = (page - 1) * pageSize; i < size; i++) {
                    mList.add(positionItems.get(i));
                }
            } else {
                if (size - page * pageSize > 0) {
                    for (int i = (page - 1) * pageSize; i < page * pageSize; i++) {
                        mList.add(positionItems.get(i));
                    }
                } else {
                    for (int i = (page - 1) * pageSize; i < size; i++) {
                        mList.add(positionItems.get(i));
                    }
                }
            }
            return mList;
        } else {
            return null;
        }
    }
}
