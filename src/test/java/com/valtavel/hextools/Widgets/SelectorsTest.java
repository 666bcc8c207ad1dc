/*
 * Runs HexListSelector and HexLongListSelector on a three-machine list, opened through
 * HexListSelector.getOpenSelectorIntent as callers open them. rows forces a 1080x1920 layout to
 * count the visible rows. search types a query and outlasts the real debounce timer before
 * counting. pick clicks a row and returns the finished screen's result.
 */
package com.valtavel.hextools.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.ResultColumn;
import com.valtavel.hextools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SelectorsTest {

    /**
     * The rows keep this order, so LT-02 Lathe sits at index 2, the position the pick tests
     * expect.
     */
    static ColumnWiseResultHashMap machines() {
        ColumnWiseResultHashMap data = new ColumnWiseResultHashMap();
        ResultColumn name = new ResultColumn("Machine"), bubble = new ResultColumn("BubbleCount");
        for (String m : new String[]{"LT-01 Lathe", "VM-01 Mill", "LT-02 Lathe"}) {
            name.addValueToArray(m);
            bubble.addValueToArray("0");
        }
        data.addResultColumn(name);
        data.addResultColumn(bubble);
        return data;
    }

    /** A caller starts the selector as the library's users do; an undeclared screen throws ActivityNotFoundException. */
    static <T extends Activity> T open(Class<T> type, boolean multi, boolean insert) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent intent = HexListSelector.getOpenSelectorIntent(caller, "Machines", machines(), multi, "Machine", insert);
        // setClass retargets the intent getOpenSelectorIntent built, so both selector classes run
        // with the same extras.
        caller.startActivityForResult(intent.setClass(caller, type), 1);
        // The selector is built from the intent the caller actually started, extras included, as a
        // real launch would deliver it.
        return Robolectric.buildActivity(type, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
    }

    /** Lays the list out and returns its shown rows. */
    static List<View> rows(Activity selector) {
        // Idling first lets posted adapter updates reach the list before it is measured.
        ShadowLooper.idleMainLooper();
        ListView list = selector.findViewById(R.id.list);
        // ListView makes its row views only during layout, and Robolectric runs none by itself, so
        // without this there would be no children to count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<View> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows the adapter leaves hidden are not counted as shown.
            if (list.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(list.getChildAt(i));
        }
        return shown;
    }

    static List<View> search(Activity selector, String query) throws InterruptedException {
        ((SearchView) selector.findViewById(R.id.searchView)).setQuery(query, false);
        Thread.sleep(700); // the 400 ms debounce runs on a real timer
        // Runs what the debounce timer posted; the short sleep after it and the idle inside rows
        // give the filtered rows time to arrive.
        ShadowLooper.idleMainLooper();
        Thread.sleep(100);
        return rows(selector);
    }

    static Intent pick(Activity selector, View row) {
        row.performClick();
        // Advances the main looper by 100 ms so that a delayed finish runs before the result is
        // checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        return shadowOf(selector).getResultIntent();
    }

    /**
     * Lower-case "lt-02" still finds "LT-02 Lathe". The returned "pos" is 2, the row's index in
     * the whole list rather than 0 in the filtered one. The default of -5 makes a missing extra
     * fail.
     */
    @Test
    public void listSelectorSearchesAndReturnsThePickedRowWithItsPosition() throws Exception {
        HexListSelector selector = open(HexListSelector.class, false, false);
        assertEquals("Machines", ((TextView) selector.findViewById(R.id.title)).getText().toString());
        assertEquals(3, rows(selector).size());

        List<View> shown = search(selector, "lt-02");
        assertEquals(1, shown.size());
        Intent result = pick(selector, shown.get(0));
        assertEquals(2, result.getIntExtra("pos", -5));
        ColumnWiseResultHashMap row = (ColumnWiseResultHashMap) result.getSerializableExtra("data");
        assertEquals(1, row.getRowCount());
        assertEquals("LT-02 Lathe", row.getColumnValue("Machine", 0));
    }

    /**
     * Row 0 is clicked once, and row 2 twice, which turns it on and off. Row 1 is ticked through
     * its checkbox. So "Selected" comes back "1", "1", "0".
     */
    @Test
    public void listSelectorMultiSelectReturnsTheSelectedColumn() {
        HexListSelector selector = open(HexListSelector.class, true, false);
        List<View> shown = rows(selector);
        shown.get(0).performClick();
        shown.get(2).performClick();
        shown.get(2).performClick();
        rows(selector).get(1).findViewById(R.id.checkBox).performClick();
        selector.findViewById(R.id.okbtn).performClick();

        ColumnWiseResultHashMap data = (ColumnWiseResultHashMap) shadowOf(selector).getResultIntent().getSerializableExtra("data");
        assertEquals(List.of("1", "1", "0"), data.getColumn("Selected").getValues());
    }

    /**
     * Back leaves add mode without closing the selector: OK shows again and row 1 stays selected,
     * giving "0", "1", "0".
     */
    @Test
    public void multiSelectReturnsTheSelectedColumnAfterLeavingAddMode() {
        HexListSelector selector = open(HexListSelector.class, true, true);
        rows(selector).get(1).performClick();
        selector.findViewById(R.id.addBtn).performClick();
        selector.onBackPressed();
        View ok = selector.findViewById(R.id.okbtn);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();

        ColumnWiseResultHashMap data = (ColumnWiseResultHashMap) shadowOf(selector).getResultIntent().getSerializableExtra("data");
        assertEquals(List.of("0", "1", "0"), data.getColumn("Selected").getValues());
    }

    @Test
    public void addNewValueIsConfirmedAndReturnedWithPositionMinusOne() {
        HexListSelector selector = open(HexListSelector.class, false, true);
        selector.findViewById(R.id.addBtn).performClick();
        selector.findViewById(R.id.okbtn).performClick();
        assertEquals("No value!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        ((SearchView) selector.findViewById(R.id.searchView)).setQuery("DR-02 Drill", false);
        selector.findViewById(R.id.okbtn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to add DR-02 Drill?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's positive action run before the result is read.
        ShadowLooper.idleMainLooper();

        Intent result = shadowOf(selector).getResultIntent();
        assertEquals(-1, result.getIntExtra("pos", 0));
        assertEquals("DR-02 Drill", result.getStringExtra("data"));
    }

    @Test
    public void longListSelectorSearchGivesTheRowsIndexInTheWholeList() throws Exception {
        HexLongListSelector selector = open(HexLongListSelector.class, false, false);
        List<View> shown = search(selector, "LT-02");
        assertEquals(1, shown.size());
        Intent result = pick(selector, shown.get(0));
        assertEquals(2, result.getIntExtra("pos", -5));
        assertEquals("LT-02 Lathe", ((ColumnWiseResultHashMap) result.getSerializableExtra("data")).getColumnValue("Machine", 0));
    }

    @Test
    public void longListSearchChangesTheRowsOnlyWithTheListsRefresh() throws Exception {
        HexLongListSelector selector = open(HexLongListSelector.class, false, false);
        assertEquals(3, rows(selector).size());
        ((SearchView) selector.findViewById(R.id.searchView)).setQuery("LT-02", false);
        Thread.sleep(700);
        ShadowLooper.idleMainLooper(); // starts the filter thread
        // Waits up to about 2 seconds for the filter thread to post its refresh, seen as the main
        // looper no longer idle, and leaves that refresh queued.
        for (int i = 0; i < 200 && ShadowLooper.shadowMainLooper().isIdle(); i++) Thread.sleep(10);

        // The filter is done and its refresh waits on the UI thread: a layout pass now (the list
        // moved) must still find the rows the list was told of.
        ((ListView) selector.findViewById(R.id.list)).layout(0, 0, 1080, 1900);
        // ListView throws IllegalStateException when its adapter's count changes without a
        // notification, so the layout above, run with the refresh still queued, checks that the
        // new rows arrive only with it. rows then idles the looper, which runs the refresh and
        // leaves the one match.
        assertEquals(1, rows(selector).size());
    }
}
