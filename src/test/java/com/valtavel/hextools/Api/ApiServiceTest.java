/*
 * Tests the app's ApiService wrapper. An unknown procedure's SQL error reaches the listener as
 * error code 1 with the SQL code, shows a toast, and is reported to the server's error log with
 * the code, procedure and user. A report that itself fails is sent once and not reported again. An
 * approval action's push-notification result set is sent through push notify and removed before
 * the listener sees the results.
 */
package com.valtavel.hextools.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.ems.Services.ApiService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's own client over HexApiService: error reports and push notifications. */
public class ApiServiceTest extends ServerTestBase {

    @Test
    public void sqlErrorReachesTheScreenAndIsReportedToTheServer() {
        register("101");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HexApiServiceTest.Answers answers = new HexApiServiceTest.Answers();
        new ApiService(screen, answers).getApi().execSql("EmsMobile_Proc_No_Such @UserID='101'", 4, "", "");
        // The listener result and the toast can arrive at different times, so both are waited for.
        waitUntil(() -> answers.call != null && ShadowToast.getTextOfLatestToast() != null);

        assertNull(answers.all);
        assertEquals(1, answers.call.getErrorCode().get());
        assertEquals(2812, answers.call.getSqlErrorCode());
        assertEquals("Error Occured , Try Again", ShadowToast.getTextOfLatestToast());
        // The report is a separate request made after the failed query, so it gets its own wait.
        waitUntil(() -> server.errorLogs().size() == 1);
        String report = server.errorLogs().get(0);
        assertTrue(report, report.contains("2812") && report.contains("EmsMobile_Proc_No_Such") && report.contains("101"));
    }

    @Test
    public void aFailingReportIsNotReportedAgain() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Every request to this server gets the same SQL error answer, the error report included,
        // so the report fails too.
        HttpServer http = HexApiServiceTest.serve(n -> "$#%${\"SQLErrors\":{\"message\":[\"Deadlock\"],\"code\":[\"1205\"]}}%#$%", bodies);
        try {
            UserInformation.setApiPath(context, HexApiServiceTest.path(http));
            new ApiService(context, new HexApiServiceTest.Answers()).getApi().execSql("EmsMobile_Proc_User_Login @UserID='101'", 4, "", "");
            // Request 1 is the query and request 2 its report; the later idle and sleep give a
            // third request time to arrive, so a count still at 2 shows the failed report was not
            // reported again.
            waitUntil(() -> bodies.size() == 2);
            ShadowLooper.idleMainLooper();
            Thread.sleep(1000);

            assertEquals(2, bodies.size());
            assertTrue(bodies.get(1).contains("EmsMobile_Proc_User_ErrorLogs_Submit"));
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void pushNotificationSetIsSentThroughPushNotifyAndDropped() {
        register("101");
        HexApiServiceTest.Answers answers = new HexApiServiceTest.Answers();
        new ApiService(context, answers).getApi().execSql("EmsMobile_Proc_User_Approvals_Action_Submit "
                + "@Recid='1001',@UserID='101',@ApprovalType='1',@Action='1',@Remarks='ok'", 4, "", "");
        // Waits both for the listener and for the server to count one sent push.
        waitUntil(() -> answers.call != null && server.pushesSent() == 1);

        // Only the EmsMobile set reaches the listener; the push set is used and removed.
        assertEquals(List.of("EmsMobile"), List.copyOf(answers.all.keySet()));
        assertEquals("Request accepted", answers.single.getMsg(""));
        assertEquals(0, server.pushesQueued());
    }
}
