/*
 * Tests the home screen reached through an automatic QR login: dashboard rows, the module grid
 * with counts, the news marquee, pull to refresh, the debug toggle, the notification permission
 * request and logout. Each test gets its screen through home(), which waits for the grid adapter
 * as the sign that home data has loaded. The grid is measured and laid out by hand before tiles
 * are read, since adapter views create children only during layout. One test changes server data
 * through a separate API call to check that refresh picks it up.
 */
package com.valtavel.ems.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valtavel.ems.Approvals.ApprovalsTypeActivity;
import com.valtavel.ems.Login.LoginScreen;
import com.valtavel.ems.Production.PendingProductionListActivity;
import com.valtavel.ems.R;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Widgets.HexTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MainActivityTest extends ServerTestBase {

    /** A QR-registered device starts: LoginScreen logs in and opens the home screen, which loads its data. */
    MainActivity home(String userId) {
        register(userId);
        // With login via QR set, the login screen logs in without input and starts the home
        // screen.
        UserInformation.setLoginViaQR(context, true);
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        MainActivity main = startNext(login, MainActivity.class);
        // The grid has no adapter until the home data arrives.
        waitUntil(() -> ((GridView) main.findViewById(R.id.gridview)).getAdapter() != null);
        return main;
    }

    static View tile(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.gridview);
        // An exact 1080 by 1920 size gives the GridView room to create its tiles; before layout it
        // has no children.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // getChildAt returns null for a position that was not laid out.
        return grid.getChildAt(position);
    }

    static String text(View view, int id) {
        TextView text = view.findViewById(id);
        // Hidden texts read as empty, so a GONE count badge compares equal to the empty string.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void dashboardShowsOneTilePerColumnGridSizeARow() {
        MainActivity main = home("101");

        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboardCard).getVisibility());
        ViewGroup rows = main.findViewById(R.id.dashboardll);
        // User 101 has five tiles at three a row: 3 + 2 gives two rows.
        assertEquals(2, rows.getChildCount());
        ViewGroup first = (ViewGroup) rows.getChildAt(0), second = (ViewGroup) rows.getChildAt(1);
        assertEquals(3, first.getChildCount());
        assertEquals(2, second.getChildCount());
        assertEquals("Present Days", text(first.getChildAt(0), R.id.header));
        assertEquals("22", text(first.getChildAt(0), R.id.value));
        assertEquals("Rejections", text(second.getChildAt(1), R.id.header));
        assertEquals("1.8%", text(second.getChildAt(1), R.id.value));
    }

    @Test
    public void moduleGridShowsTheServersModulesWithCountsAndOpensThem() {
        MainActivity main = home("101");
        // Tiles follow the server's module order: Approvals first, Pending Production second.
        View approvals = tile(main, 0), production = tile(main, 1);
        assertEquals("Approvals", text(approvals, R.id.title));
        assertEquals("7", text(approvals, R.id.count));
        assertEquals("Pending Production", text(production, R.id.title));
        assertEquals("4", text(production, R.id.count));

        // The cl view inside each tile carries the click that opens its module.
        approvals.findViewById(R.id.cl).performClick();
        assertEquals(ApprovalsTypeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        production.findViewById(R.id.cl).performClick();
        assertEquals(PendingProductionListActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void marqueeShowsTheNewsWithTheirIcons() {
        MainActivity main = home("101");

        assertEquals(View.VISIBLE, main.findViewById(R.id.marqueeView).getVisibility());
        String news = ((TextView) main.findViewById(R.id.marqueeTxt)).getText().toString();
        // The news text is passed as the failure message so a mismatch prints the whole marquee.
        assertTrue(news, news.contains("\uD83D\uDFE2 Plant 2 ran at full capacity yesterday"));
        assertTrue(news, news.contains("\uD83D\uDD34 Boiler maintenance on Saturday: Line 3 stops at 14:00"));
    }

    @Test
    public void userWithoutDashboardOrNewsSeesNeitherAndNoBadgeAtZero() {
        // User 104 has no dashboard or news and one module whose count is zero.
        MainActivity main = home("104");

        assertEquals(View.GONE, main.findViewById(R.id.dashboardCard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.marqueeView).getVisibility());
        assertEquals(1, ((GridView) main.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals("Approvals", text(tile(main, 0), R.id.title));
        // A zero count hides the badge, which text() reads as empty.
        assertEquals("", text(tile(main, 0), R.id.count));
    }

    @Test
    public void homeDataWithoutADashboardSetHidesTheCard() {
        MainActivity main = home("103");
        // Hand-built result with only an Approvals set, delivered straight to the screen under its
        // home data request code.
        LinkedHashMap<String, ColumnWiseResultHashMap> sets = new LinkedHashMap<>();
        sets.put("Approvals", new ColumnWiseResultHashMap());
        main.onMultipleDBResult(sets, main.REQUEST_HOME_DATA, new SQLQueryResult(null, new AtomicInteger()), "", "");

        assertEquals(View.GONE, main.findViewById(R.id.dashboardCard).getVisibility());
        assertEquals("Approvals", text(tile(main, 0), R.id.title));
    }

    @Test
    public void pullToRefreshLoadsAgain() {
        MainActivity main = home("101");
        assertEquals("7", text(tile(main, 0), R.id.count));
        // Approves request 1001 as user 101 on the server, so the Approvals count should fall from
        // 7 to 6.
        approveElsewhere("1001", "101", "1");

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh);
        // Calls the listener the screen registered, read from the layout's private mListener
        // field, to act as a pull.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitUntil(() -> text(tile(main, 0), R.id.count).equals("6"));
        // The spinner stops once reloading ends, and the dashboard is rebuilt with two rows, not
        // added to the old ones.
        assertFalse(refresh.isRefreshing());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.dashboardll)).getChildCount());
    }

    /** Another device of the approver accepts a request. */
    void approveElsewhere(String recId, String userId, String type) {
        // An array so the anonymous listener can set the flag.
        boolean[] done = {false};
        // A separate ApiService sends the approval directly, outside the home screen.
        new ApiService(context, new ApiService.Listener() {
            @Override
            public void OnDBResult(ColumnWiseResultHashMap result, int requestCode, SQLQueryResult call, String tag, String info) {
            }

            @Override
            public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> results, int requestCode, SQLQueryResult call, String tag, String info) {
                // The wait below ends only when this callback fires; the single-result callback
                // does nothing.
                done[0] = true;
            }
        }).getApi().execSql(SqlString.format("EmsMobile_Proc_User_Approvals_Action_Submit @Recid='%s',@UserID='%s',@ApprovalType='%s',@Action='1',@Remarks=''",
                recId, userId, type), 1, "", "");
        waitUntil(() -> done[0]);
    }

    @Test
    public void longPressOnTheNameTogglesDebugMode() {
        MainActivity main = home("103");
        View name = main.findViewById(R.id.name);

        // Each long press flips the stored flag and toasts the new state.
        name.performLongClick();
        assertTrue(UserInformation.getDebugMode(context));
        assertEquals("Debug Mode enabled", ShadowToast.getTextOfLatestToast());
        name.performLongClick();
        assertFalse(UserInformation.getDebugMode(context));
        assertEquals("Debug Mode disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForTheNotificationPermission() {
        MainActivity main = home("103");

        // Permissions in the last request the home screen made.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.POST_NOTIFICATIONS));
    }

    @Test
    public void logoutAsksThenForgetsTheUserAndShowsTheLoginForm() {
        // The user had also logged in with remember-me before the QR registration.
        UserInformation.setUsername(context, "meena");
        UserInformation.setPassword(context, "meena123");
        UserInformation.setRememberMe(context, true);
        MainActivity main = home("103");

        // Logout first asks for confirmation in an alert.
        main.findViewById(R.id.logoutbtn).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Logout?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted click so the logout completes before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(main.isFinishing());
        // The stored user id is reset to -1.
        assertEquals("-1", UserInformation.getUserID(context));
        // Dialogs counted before the login screen starts, so the check below proves it shows none.
        int dialogsBefore = ShadowDialog.getShownDialogs().size();
        LoginScreen login = startNext(main, LoginScreen.class);
        // Username is empty: the remembered credentials were cleared too.
        assertEquals("", ((HexTextView) login.findViewById(R.id.username)).getValue());
        assertEquals(dialogsBefore, ShadowDialog.getShownDialogs().size());
    }
}
