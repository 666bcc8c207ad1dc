/*
 * Drives the pending production list against the local API server, which serves seeded data for
 * user 101. openList builds the activity and waitForItems polls until the refresh has ended and
 * the adapter holds the expected count. items then lays out the RecyclerView at a fixed size so
 * child tiles exist to read, and headings and cardColour read from those tiles. scan clicks the QR
 * button and replies with a code so the list filters to it, and a call to the refresh listener
 * brings back the full list.
 */
package com.valtavel.ems.Production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.R;
import com.valtavel.ems.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

public class PendingProductionTest extends ServerTestBase {

    PendingProductionListActivity list;

    /** Opens the list of the registered user and waits until it shows that many items. */
    public static PendingProductionListActivity openList(int count) {
        PendingProductionListActivity list = Robolectric.buildActivity(PendingProductionListActivity.class).setup().get();
        waitForItems(list, count);
        return list;
    }

    public static void waitForItems(PendingProductionListActivity list, int count) {
        // Waiting on the count alone could pass while a refresh is still running, and the null
        // check covers the time before the first answer sets the adapter.
        waitUntil(() -> !list.refreshLayout.isRefreshing() && list.recyclerListAdapter != null
                && list.recyclerListAdapter.getItemCount() == count);
    }

    /** The item tiles, laid out as on a phone screen. */
    public static RecyclerView items(PendingProductionListActivity list) {
        RecyclerView items = list.findViewById(R.id.recycler);
        // Robolectric does not lay out views by itself, so without measure and layout the
        // RecyclerView has no children; with 1080 by 4000 px, getChildCount counts the tiles that
        // fit in that space.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 1080, 4000);
        return items;
    }

    /**
     * Reads only the children that are laid out, one heading per line, each followed by a newline;
     * an empty list gives "".
     */
    String headings() {
        StringBuilder texts = new StringBuilder();
        RecyclerView items = items(list);
        for (int i = 0; i < items.getChildCount(); i++) {
            texts.append(((TextView) items.getChildAt(i).findViewById(R.id.heading)).getText()).append('\n');
        }
        return texts.toString();
    }

    /**
     * The position is a child index after layout, so it matches the adapter position only while
     * the list starts at its first item.
     */
    int cardColour(int position) {
        return ((CardView) items(list).getChildAt(position).findViewById(R.id.mainCard)).getCardBackgroundColor().getDefaultColor();
    }

    /**
     * The QR button starts the scanner for a result, and replying RESULT_OK with the code in the
     * "data" extra hands the code back as if it were scanned; the method then waits until the list
     * holds count items.
     */
    void scan(String code, int count) {
        list.findViewById(R.id.qrBtn).performClick();
        Intent scanner = shadowOf(list).getNextStartedActivityForResult().intent;
        shadowOf(list).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("data", code));
        waitForItems(list, count);
    }

    @Test
    public void listsPendingItemsWithColourAndDetailGrid() {
        register("101");
        list = openList(4);

        // The four items and their order come from the server's data for user 101.
        assertEquals("WO-2301 Gear Shaft 40mm\nWO-2302 Flange Plate\nWO-2303 Pump Housing\nWO-2304 Bush 25mm\n", headings());
        View first = items(list).getChildAt(0);
        // The first item carries its own background colour and the second does not, so the colour
        // is set per item.
        assertEquals(Color.parseColor("#FFF3E0"), cardColour(0));
        assertTrue(cardColour(1) != Color.parseColor("#FFF3E0"));
        // GridSize 3: Planned, Due and Process make one row of captioned values.
        LinearLayout grid = first.findViewById(R.id.gridll);
        assertEquals(1, grid.getChildCount());
        LinearLayout row = (LinearLayout) grid.getChildAt(0);
        assertEquals(3, row.getChildCount());
        assertEquals("Planned", ((TextView) row.getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("500 pcs", ((TextView) row.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("Turning", ((TextView) row.getChildAt(2).findViewById(R.id.value)).getText().toString());
        assertEquals(View.GONE, list.noRecordsTxt.getVisibility());
    }

    @Test
    public void scannedCodeFiltersUntilPullToRefresh() throws Exception {
        register("101");
        list = openList(4);
        int plain = cardColour(1);

        // A code that matches no item leaves zero tiles and shows the no-records text.
        scan("WO9999", 0);
        assertEquals("", headings());
        assertTrue(list.noRecordsTxt.isShown());

        // "WO2302", without the hyphen, still selects "WO-2302 Flange Plate", so the match is not
        // plain equality with the heading text.
        scan("WO2302", 1);
        assertEquals("WO-2302 Flange Plate\n", headings());
        // Bg -1 on the tile that showed WO-2301's colour: the card's own colour again.
        assertEquals(plain, cardColour(0));
        assertTrue(list.qrTxt.isShown());
        assertFalse(list.noRecordsTxt.isShown());

        // A pull on the list: the layout hands it to its refresh listener.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.refreshLayout)).onRefresh();
        // The refresh drops the filter: all four items come back and the scanned-code label is
        // hidden again.
        waitForItems(list, 4);
        assertFalse(list.qrTxt.isShown());
    }
}
