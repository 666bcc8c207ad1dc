package com.valtavel.hextools.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valtavel.ems.ServerTestBase;

import org.junit.Test;

import java.util.LinkedHashMap;

public class HexApiServiceTest extends ServerTestBase {

    /** Keeps what the API client hands its listener. */
    static class Answers implements HexApiService.Listener {
        volatile ColumnWiseResultHashMap single;
        volatile LinkedHashMap<String, ColumnWiseResultHashMap> all;
        volatile SQLQueryResult call;

        @Override
        public void OnDBResult(ColumnWiseResultHashMap resultset, int reqCode, SQLQueryResult result, String labelName, String type) {
            single = resultset;
        }

        @Override
        public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultsets, int reqCode, SQLQueryResult result, String labelName, String type) {
            all = resultsets;
            call = result;
        }

        @Override
        public void DBCheck(boolean checked) {
        }
    }

    @Test
    public void loginRoundTripThroughTheStandIn() {
        register("-1");
        Answers answers = new Answers();
        new HexApiService(context, answers).execSql(SqlString.format(
                "EmsMobile_Proc_User_Login @UserName ='%s', @Password ='%s',@DeviceID ='%s',@DeviceDetails='%s'",
                "asha", "asha123", "robolectric-device", "device details"), 7, "", "");
        waitUntil(() -> answers.call != null);

        assertEquals(0, answers.call.getErrorCode().get());
        assertTrue(answers.single.getCommand());
        assertEquals("101", answers.single.getColumnValue("UserID", 0));
        assertEquals("Asha Menon", answers.single.getColumnValue("empname", 0));
    }
}
