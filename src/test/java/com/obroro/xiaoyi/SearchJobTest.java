/*
 * Place search is driven end to end with Robolectric, using login, start, type, tap, idle,
 * waitUntil and visibleTexts from JobTest. In the first test, the map's search icon opens the
 * search screen. Typing narrows the result rows, and picking a row finishes that screen with a
 * result that moves the map's camera. Each pick is kept as a PositionItem record. Those records
 * come back as history on the search screen and on the used-address screen, where they can be
 * deleted. The second test checks that picking one place twice keeps one record, that the
 * used-address list pages, and that clearing the history empties both the list and the table. The
 * pressSearchKey and row helpers stand in for the keyboard's search key and for finding a list row
 * by its name.
 */
package com.obroro.xiaoyi;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.xiaoyi.controller.address.SearchAcivity_;
import com.obroro.xiaoyi.controller.address.UsedAddressActivity_;
import com.obroro.xiaoyi.controller.main.MainActivity_;
import com.obroro.xiaoyi.model.PositionItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchJobTest extends JobTest {

    @Test
    public void searchTwoPlacesPickOneThenDeleteItFromHistory() {
        login("13800005001");
        MainActivity_ main = start(MainActivity_.class);
        main.findViewById(R.id.iv_search).performClick();
        Intent[] open = new Intent[1];
        // Each started intent is stored in open[0], and the wait ends only on one that
        // filterEquals a plain SearchAcivity_ intent; the same intent is later used to start the
        // screen, to hand its result back and to reopen it.
        waitUntil(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null
                && open[0].filterEquals(new Intent(main, SearchAcivity_.class)));
        SearchAcivity_ search = start(SearchAcivity_.class, open[0]);
        RecyclerView list = search.findViewById(R.id.rv_search);
        // A new user has no history, so the list shows no text at all.
        assertEquals("", visibleTexts(list));

        type(search, R.id.et_search, "图书");
        idle(100);
        // Typing alone, without the search key, fills the list after a short idle; each row shows
        // a name line and then an address line.
        assertEquals("深圳图书馆\n福中一路2001号\n", visibleTexts(list));
        type(search, R.id.et_search, "莲花");
        pressSearchKey(search);
        idle(100);
        assertEquals("莲花山公园\n福田区\n北京大学深圳医院\n福田区\n", visibleTexts(list));
        // Tapping the row is what finishes the screen; its result intent carries the picked place.
        tap(list, row(list, "莲花山公园"));
        assertTrue(search.isFinishing());

        // The result is handed back to the map under the request that opened the search, as the
        // system would.
        shadowOf(main).receiveResult(open[0], Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idle(500);
        CameraPosition camera = ((MapView) main.findViewById(R.id.map)).getMap().getCameraPosition();
        // The camera target must equal the picked place's coordinates within 1e-6.
        assertEquals(22.5556, camera.target.latitude, 1e-6);
        assertEquals(114.0593, camera.target.longitude, 1e-6);

        search = start(SearchAcivity_.class, open[0]);
        list = search.findViewById(R.id.rv_search);
        // On reopening, the picked place is listed as history, followed by the row that clears it.
        assertEquals("莲花山公园\n福田区\n清除历史记录\n", visibleTexts(list));
        search.findViewById(R.id.tv_used_address).performClick();
        UsedAddressActivity_ used = start(UsedAddressActivity_.class, shadowOf(search).getNextStartedActivity());
        RecyclerView rows = used.findViewById(R.id.rv_address);
        assertEquals("莲花山公园\n福田区\n", visibleTexts(rows));
        tap(rows, row(rows, "莲花山公园").findViewById(R.id.iv_delete));
        idle(100);
        assertEquals("暂无历史记录\n", visibleTexts(rows));
        // Deleting the row also removes its record from the PositionItem table, not only from the
        // list.
        assertEquals(0, PositionItem.listAll(PositionItem.class).size());
    }

    @Test
    public void aPlaceIsStoredOnceAndTheHistoryPagesAndClears() {
        // The screen is started directly with a city extra, without a login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchAcivity_.class).putExtra("city", "0755");
        for (int i = 0; i < 2; i++) {
            SearchAcivity_ search = start(SearchAcivity_.class, intent);
            // Pressing search on an empty field only shows the keyword toast and searches nothing.
            pressSearchKey(search);
            assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
            type(search, R.id.et_search, "会展");
            idle(100);
            RecyclerView list = search.findViewById(R.id.rv_search);
            tap(list, row(list, "深圳会展中心"));
            assertTrue(search.isFinishing());
        }
        // The second pick of the same place adds no record, so one remains.
        assertEquals(1, PositionItem.listAll(PositionItem.class).size());

        // Saving ten more records gives 11, one more than the first page shows.
        for (int i = 1; i <= 10; i++) {
            new PositionItem(22.54, 114.05, "地点" + i, "福田区", "深圳市").save();
        }
        UsedAddressActivity_ used = start(UsedAddressActivity_.class);
        RecyclerView rows = used.findViewById(R.id.rv_address);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rows.getAdapter();
        assertEquals(10, adapter.getData().size());
        // Scrolling to the last row loads the next page after a delay, which the 1700 ms idle
        // covers; the 11th item is the last one saved, so the list keeps save order.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        idle(1700);
        assertEquals(11, adapter.getData().size());
        assertEquals("地点10", ((PositionItem) adapter.getItem(10)).getName());

        SearchAcivity_ search = start(SearchAcivity_.class, intent);
        RecyclerView list = search.findViewById(R.id.rv_search);
        assertTrue(visibleTexts(list).startsWith("深圳会展中心\n福华三路111号\n地点1\n"));
        // Scrolling to the end brings the clearing control at the list's end into the laid-out
        // rows, so that findViewById can reach it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        search.findViewById(R.id.iv_clean_history).performClick();
        idle(100);
        assertEquals("", visibleTexts(list));
        assertEquals(0, PositionItem.listAll(PositionItem.class).size());
        assertFalse(search.isFinishing());
    }

    /** The search key of the keyboard, in the field that the user typed in. */
    private static void pressSearchKey(SearchAcivity_ search) {
        EditText field = search.findViewById(R.id.et_search);
        shadowOf(search).setCurrentFocus(field);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The row of the list whose name is the one given. */
    private static View row(RecyclerView list, String name) {
        // Only rows that are laid out as children are searched, and the name must match exactly; a
        // miss fails with the list's visible text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            if (text != null && text.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name + " in\n" + visibleTexts(list));
    }
}
