/*
 * Drives the approvals screens under Robolectric against the server that ServerTestBase provides.
 * register picks the user, and open taps a type tile on ApprovalsTypeActivity and builds the
 * ApprovalsActivity it started. tab turns the ViewPager2 to a stage and waits until that stage's
 * fragment has its list. The main looper is advanced by hand: frame lets layout run, settle waits
 * out a page load, and show scrolls a row into view so its holder exists. ApprovalActionDialog is
 * built as its own activity from the started intent, and its result is handed back with
 * receiveResult.
 */
package com.valtavel.ems.Approvals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.R;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.hextools.Widgets.HexTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Approvals of user 101 (asha): Leave 1001–1006 pending, 1007 accepted, 1008 rejected; Purchase 2001 pending, 2002 accepted. */
public class ApprovalsTest extends ServerTestBase {

    @Test
    public void typeTilesShowPendingCountsAndOpenTheTypeInThreeTabs() {
        // User 101 holds the approvals listed in the class comment.
        register("101");
        ApprovalsTypeActivity types = Robolectric.buildActivity(ApprovalsTypeActivity.class).setup().get();
        // texts gathers the visible, non-empty TextViews in tree order, so each tile gives its
        // title, then its pending count.
        assertEquals("[Leave, 6, Purchase, 1]", texts(grid(types)).toString());

        ApprovalsActivity approvals = open(types, "Leave");

        assertEquals("Leave Requests", ((TextView) approvals.findViewById(R.id.title)).getText().toString());
        TabLayout tabs = approvals.findViewById(R.id.tabs);
        // Tab order is stage order: 0 pending, 1 accepted, 2 rejected, which is why tab() matches
        // the index against approvalStage.
        assertEquals("Pending Accepted Rejected", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager2) approvals.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void tileCountsAbove99ShowAs99Plus() {
        register("101");
        ApprovalsTypeActivity types = Robolectric.buildActivity(ApprovalsTypeActivity.class).setup().get();
        ArrayList<ApprovalsTypeActivity.GridItem> items = new ArrayList<>();
        for (int count : new int[]{99, 100}) {
            // GridItem and GridAdapter are inner classes, so they need the activity instance.
            ApprovalsTypeActivity.GridItem item = types.new GridItem();
            item.setCount(count);
            item.setIcon(R.drawable.unavailable_black);
            items.add(item);
        }
        ApprovalsTypeActivity.GridAdapter adapter = types.new GridAdapter(items);
        GridView grid = types.findViewById(R.id.gridview);

        // With a null convertView, getView inflates a fresh tile, so no layout pass is needed to
        // read its count.
        assertEquals("99", ((TextView) adapter.getView(0, null, grid).findViewById(R.id.count)).getText().toString());
        assertEquals("99+", ((TextView) adapter.getView(1, null, grid).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void anAnswerReloadsTheTypesWhichReopenOnTheTabOfTheLastAnswer() {
        register("101");
        ApprovalsTypeActivity types = Robolectric.buildActivity(ApprovalsTypeActivity.class).setup().get();
        ApprovalsActivity purchase = open(types, "Purchase");
        // Rejects 2001, the only pending Purchase request, so Purchase is left with no pending
        // count.
        answerWithRemarks(purchase, tab(purchase, 0), "Cutting inserts for Line 2", R.id.reject, "Price too high");

        // Hands ApprovalsTypeActivity the result code ApprovalsActivity set, as the framework
        // would on its finish; no data intent is passed, so the code alone drives the reload.
        shadowOf(types).receiveResult(shadowOf(types).getNextStartedActivityForResult().intent,
                shadowOf(purchase).getResultCode(), null);
        // A zero count is hidden or empty, so texts drops it and the Purchase tile gives only its
        // title.
        waitUntil(() -> texts(grid(types)).toString().equals("[Leave, 6, Purchase]"));
        ApprovalsActivity reopened = open(types, "Purchase");

        // Stage 2 (rejected) is the stage of the last answer.
        assertEquals(2, ((ViewPager2) reopened.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(texts(row(tab(reopened, 2), "Cutting inserts for Line 2")).contains("Price too high"));
    }

    @Test
    public void eachTabListsItsRequestsWithStageLineDetailsAndAllowedButtons() {
        ApprovalsActivity leave = openType("Leave");

        ApprovalsActivityListFragment pending = tab(leave, 0);
        // row scrolls the match into view, so its child views exist and hold their texts.
        View casual = row(pending, "Casual leave, 2 days");
        assertTrue(texts(casual).containsAll(List.of("Requested By", "Ravi Kumar", "From", "12-Jun-25", "Reason", "Family function")));
        assertEquals(View.VISIBLE, casual.findViewById(R.id.accpt).getVisibility());
        assertEquals(View.VISIBLE, casual.findViewById(R.id.reject).getVisibility());
        View earned = row(pending, "Earned leave, 5 days");
        assertEquals(View.VISIBLE, earned.findViewById(R.id.accpt).getVisibility());
        // This request allows accepting only, so the reject button is gone while accept stays.
        assertEquals(View.GONE, earned.findViewById(R.id.reject).getVisibility());

        View accepted = row(tab(leave, 1), "Casual leave, 1 day");
        // A request answered by this user names "You" in its stage line.
        assertTrue(texts(accepted).contains("Accepted by You on 09:15 AM, 02 Jun'25"));
        assertEquals(View.GONE, accepted.findViewById(R.id.accpt).getVisibility());
        View rejected = row(tab(leave, 2), "Earned leave, 3 days");
        assertTrue(texts(rejected).containsAll(List.of("Rejected by You on 05:40 PM, 04 Jun'25", "Month-end closing")));

        ApprovalsActivity purchase = openType("Purchase");
        // A request answered by another approver names that approver's role instead.
        assertTrue(texts(row(tab(purchase, 1), "Coolant, 200 L")).contains("Accepted by Plant Head on 11:02 AM, 05 Jun'25"));
    }

    @Test
    public void anEmptyStageShowsNoData() {
        ApprovalsActivity purchase = openType("Purchase");

        ApprovalsActivityListFragment rejected = tab(purchase, 2);

        // R.id.txt is the no-data label.
        assertEquals(View.VISIBLE, rejected.getView().findViewById(R.id.txt).getVisibility());
        assertEquals(0, rejected.recycler.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() {
        ApprovalsActivityListFragment pending = tab(openType("Leave"), 0);

        // The first page holds 5 of the 6 pending Leave requests.
        assertEquals(5, pending.recycler.getAdapter().getItemCount());

        // The second page brings the sixth request; being short, it ends the paging.
        assertEquals(6, scrollToEnd(pending));
        assertEquals(List.of("Casual leave, 2 days", "Sick leave, 1 day", "Earned leave, 5 days", "Half day leave",
                "Casual leave, 1 day", "Compensatory off"), headings(pending));
        // Scrolling away and back to the end would start a load if paging were still open; the
        // count staying 6 shows no loading tile was added.
        pending.recycler.scrollBy(0, -300);
        pending.recycler.scrollBy(0, 300);
        ShadowLooper.idleMainLooper();
        assertEquals("no loading tile after the short page", 6, pending.recycler.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageDropsTheLoadingTile() {
        ApprovalsActivityListFragment pending = tab(openType("Leave"), 0);
        // A database name the server does not know makes the next page request fail.
        UserInformation.setDBName(context, "NODB");

        // The loading tile added while waiting is removed on the failure, so the count goes back
        // to 5.
        assertEquals(5, scrollToEnd(pending));
        assertEquals("Error Occured , Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshStartsOverFromTheFirstPage() throws Exception {
        ApprovalsActivityListFragment pending = tab(openType("Leave"), 0);
        scrollToEnd(pending);

        SwipeRefreshLayout refresh = pending.getView().findViewById(R.id.refresh);
        // The refresh listener is a private field, so reflection reaches it to run the same path
        // as a pull gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> !refresh.isRefreshing());

        // Only the first page is back, so the sixth row from earlier paging is gone until the next
        // scroll.
        assertEquals(5, pending.recycler.getAdapter().getItemCount());
        assertEquals(6, scrollToEnd(pending));
    }

    @Test
    public void acceptWithoutRemarksAsksYesNoThenRemovesTheRowAndReloadsTheOtherTabs() {
        ApprovalsActivity leave = openType("Leave");
        // Before the answer, the accepted tab holds only 1007.
        assertEquals(List.of("Casual leave, 1 day"), headings(tab(leave, 1)));
        ApprovalsActivityListFragment pending = tab(leave, 0);

        // A request needing no remarks gets a yes/no AlertDialog instead of ApprovalActionDialog.
        row(pending, "Earned leave, 5 days").findViewById(R.id.accpt).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to accept this request?", message(confirm));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForMessage("Request accepted");
        assertFalse(headings(pending).contains("Earned leave, 5 days"));
        // Waits until the server reports one push sent for the answer, before the accepted tab is
        // read.
        waitUntil(() -> server.pushesSent() == 1);
        // The newly accepted request comes first, above the earlier one.
        assertEquals(List.of("Earned leave, 5 days", "Casual leave, 1 day"), headings(tab(leave, 1)));
    }

    @Test
    public void rejectWithRemarksSendsThemThroughTheRemarksDialog() {
        ApprovalsActivity purchase = openType("Purchase");
        ApprovalsActivityListFragment pending = tab(purchase, 0);

        ApprovalActionDialog dialog = answerWithRemarks(purchase, pending, "Cutting inserts for Line 2", R.id.reject, "Price too high");

        assertEquals("Are you sure you want to reject this request?", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
        // Removing the only pending Purchase row leaves the tab empty, so the no-data label shows.
        assertEquals(View.VISIBLE, pending.getView().findViewById(R.id.txt).getVisibility());
        waitUntil(() -> server.pushesSent() == 1);
        assertTrue(texts(row(tab(purchase, 2), "Cutting inserts for Line 2")).contains("Price too high"));
    }

    /** The tabs' fragments were opened 0, 2, 1: an answer clears the others' lists, not the shown one's. */
    @Test
    public void refreshClearsTheOtherTabsWhateverOrderTheyOpenedIn() {
        ApprovalsActivity leave = openType("Leave");
        // Showing rejected before accepted makes the fragments' creation order 0, 2, 1.
        ApprovalsActivityListFragment rejected = tab(leave, 2), accepted = tab(leave, 1);

        // Accepted is the shown tab now, since it was turned to last.
        leave.refreshList();
        assertNull(rejected.list);
        assertNotNull(accepted.list);
    }

    @Test
    public void aRecreatedScreenKeepsEachTabsStage() {
        // Rebuilt from the same intent, so the controller can recreate the screen.
        ActivityController<ApprovalsActivity> leave = Robolectric.buildActivity(ApprovalsActivity.class, openType("Leave").getIntent()).setup();
        tab(leave.get(), 2);

        // recreate destroys and rebuilds the activity; restored fragments must still know their
        // stage.
        leave.recreate();
        assertEquals(List.of("Earned leave, 3 days"), headings(tab(leave.get(), 2)));
    }

    @Test
    public void anEmptyRemarkIsRefused() {
        ApprovalsActivity leave = openType("Leave");
        row(tab(leave, 0), "Sick leave, 1 day").findViewById(R.id.reject).performClick();
        // The intent the reject button started carries the request into the dialog.
        ApprovalActionDialog dialog = Robolectric.buildActivity(ApprovalActionDialog.class,
                shadowOf(leave).getNextStartedActivityForResult().intent).setup().get();

        // Taps yes with the remarks left empty.
        dialog.findViewById(R.id.yes).performClick();

        assertFalse(dialog.isFinishing());
        assertNull(shadowOf(dialog).getResultIntent());
    }

    /** Taps the button of the row, types the remarks in ApprovalActionDialog, hands its answer back, waits for the server's. */
    ApprovalActionDialog answerWithRemarks(ApprovalsActivity activity, ApprovalsActivityListFragment tab, String heading, int button, String remarks) {
        // The row's button starts ApprovalActionDialog for a result on the activity.
        row(tab, heading).findViewById(button).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        ApprovalActionDialog dialog = Robolectric.buildActivity(ApprovalActionDialog.class, asked).setup().get();
        ((HexTextView) dialog.findViewById(R.id.remarksTxt)).valuetxt.setText(remarks);
        dialog.findViewById(R.id.yes).performClick();
        // Finishing shows the remarks were accepted.
        assertTrue(dialog.isFinishing());
        // Passes the dialog's result back to ApprovalsActivity, as the framework would.
        shadowOf(activity).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // The message appears only after the server has answered.
        waitForMessage(button == R.id.reject ? "Request rejected" : "Request accepted");
        return dialog;
    }

    ApprovalsActivity openType(String header) {
        // Each call registers again and builds a new types screen.
        register("101");
        return open(Robolectric.buildActivity(ApprovalsTypeActivity.class).setup().get(), header);
    }

    /** The type tiles, once the list of types has arrived. */
    static GridView grid(ApprovalsTypeActivity types) {
        GridView grid = types.findViewById(R.id.gridview);
        // The adapter is set only once the list of types has arrived.
        waitUntil(() -> grid.getAdapter() != null);
        // Lays the grid out so its tiles exist as children.
        frame();
        return grid;
    }

    static ApprovalsActivity open(ApprovalsTypeActivity types, String header) {
        GridView grid = grid(types);
        // Only laid-out children are searched. Each tile whose title matches is clicked, so two
        // tiles with the same title would start two screens.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.title)).getText().toString().equals(header)) {
                tile.findViewById(R.id.cl).performClick();
            }
        }
        // Builds the activity that the tile click started.
        ApprovalsActivity approvals = startNext(types, ApprovalsActivity.class);
        frame();
        return approvals;
    }

    /** Shows the tab of the stage and waits until its list has arrived. */
    static ApprovalsActivityListFragment tab(ApprovalsActivity activity, int stage) {
        ViewPager2 pager = activity.findViewById(R.id.pager);
        // false switches the page at once, without a smooth-scroll animation.
        pager.setCurrentItem(stage, false);
        frame();
        ApprovalsActivityListFragment[] found = new ApprovalsActivityListFragment[1];
        waitUntil(() -> {
            // The cast expects every fragment in the manager to be a list fragment; any other kind
            // throws ClassCastException.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                ApprovalsActivityListFragment list = (ApprovalsActivityListFragment) f;
                // A fragment counts only when its list exists and no load or refresh is running;
                // if several match, the last one wins.
                if (list.approvalStage == stage && list.list != null && !list.isLoading && !list.refreshLayout.isRefreshing()) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        // A new tab asks for its first page twice (on create and on resume): let the second answer land too.
        long until = System.currentTimeMillis() + 300;
        // until is fixed before the wait starts, so the wait lasts at least 300 ms.
        waitUntil(() -> System.currentTimeMillis() > until && !found[0].refreshLayout.isRefreshing());
        frame();
        return found[0];
    }

    /** Scrolls the list as far as it goes until no more pages come; answers the rows it holds then. */
    static int scrollToEnd(ApprovalsActivityListFragment tab) {
        // Three passes: each scroll may add a page, and the next pass reaches the new end.
        for (int i = 0; i < 3; i++) {
            // 100000 px is past the end of any list here, so one call reaches the last row.
            tab.recycler.scrollBy(0, 100000);
            settle(tab);
        }
        return tab.recycler.getAdapter().getItemCount();
    }

    /** Lays the screen out again once the tab's posted work and answers are in. */
    static void settle(ApprovalsActivityListFragment tab) {
        // Runs posted work, such as a load the scroll started, before isLoading is checked.
        ShadowLooper.idleMainLooper();
        waitUntil(() -> !tab.isLoading);
        frame();
    }

    /** The row at that position, scrolled into view. */
    static View show(ApprovalsActivityListFragment tab, int position) {
        // scrollToPosition only asks for the scroll; the frame lays the row out, and settle waits
        // out any load the scroll starts.
        tab.recycler.scrollToPosition(position);
        frame();
        settle(tab);
        // A holder exists only for a laid-out row; a null here would throw NullPointerException.
        return tab.recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> headings(ApprovalsActivityListFragment tab) {
        List<String> headings = new ArrayList<>();
        // The count is read again on each pass, so rows loaded while show scrolls are gathered
        // too.
        for (int i = 0; i < tab.recycler.getAdapter().getItemCount(); i++) {
            headings.add(((TextView) show(tab, i).findViewById(R.id.heading)).getText().toString());
        }
        return headings;
    }

    static View row(ApprovalsActivityListFragment tab, String heading) {
        // indexOf gives -1 when the heading is absent, and the assertion then names it.
        int at = headings(tab).indexOf(heading);
        assertTrue(heading + " listed", at >= 0);
        return show(tab, at);
    }

    static void waitForMessage(String message) {
        // Polls until the latest dialog is a showing AlertDialog with this message, since the
        // answer arrives asynchronously.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && message.equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
    }

    static String message(AlertDialog dialog) {
        // android.R.id.message is the AlertDialog's message TextView.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts shown in the view, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so a blank count field adds nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets the screen draw its next frames: layout happens there. */
    static void frame() {
        // Runs 50 ms of main-looper time, letting posted layout and drawing happen.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
