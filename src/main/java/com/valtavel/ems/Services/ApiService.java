/*
 * Wraps HexApiService and relays its query callbacks to the Listener given at construction. Single
 * results pass straight through. A successful multi-result reply holding a "PushNotification" set
 * fires a push URL and drops that set; if exactly one set then remains, it is also delivered as a
 * single result. Failed multi-result replies are logged to the server through another
 * stored-procedure call, except failures of that log call itself.
 */
package com.valtavel.ems.Services;

import android.content.Context;
import android.util.Log;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.HexApiService;
import com.valtavel.hextools.Api.HexHttpService;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Information.Information;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ApiService implements HexApiService.Listener {

    HexApiService hexApiService;
    Listener listener;
    Context context;
    HexHttpService httpService;
    /**
     * Request code for error-log submissions, which lets onMultipleDBResult skip logging failures
     * of the log call.
     */
    int REQUEST_SUBMIT_ERROR = Information.getUniqueID();

    //interface
    public interface Listener {
        void OnDBResult(ColumnWiseResultHashMap columnWiseResultHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info);

        void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info);
    }

    public ApiService(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;
        // HexApiService reports to this wrapper, so the routing below sees every reply before the
        // outer listener does.
        hexApiService = new HexApiService(context, this);
    }

    public HexApiService getApi() {
        return hexApiService;
    }

    //region HexApiService.Listener
    @Override
    public void OnDBResult(ColumnWiseResultHashMap columnWiseResultHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info) {
        // With no listener set, the result is dropped.
        if (listener != null) {
            listener.OnDBResult(columnWiseResultHashMap, requestCode, sqlQueryResult, tag, info);
        }
    }

    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultHashMap, int requestCode, SQLQueryResult sqlQueryResult, String tag, String info) {
        if (sqlQueryResult.getErrorCode().get() == 0) {
            if (resultHashMap.get("PushNotification") != null) {
                fireUrl();
                resultHashMap.remove("PushNotification");
                // Example: a reply with "PushNotification" and "Rows" keeps only "Rows", so the
                // listener gets "Rows" through OnDBResult and then the map through
                // onMultipleDBResult.
                if (resultHashMap.size() == 1) {
                    if (listener != null) {
                        ArrayList<String> keys = new ArrayList<String>(resultHashMap.keySet());
                        listener.OnDBResult(resultHashMap.get(keys.get(0)), requestCode, sqlQueryResult, tag, info);
                    }
                }
            }
        } else {
            // Failures of the error-log call itself are not logged again, so one failure cannot
            // start a chain of log submissions.
            if (requestCode != REQUEST_SUBMIT_ERROR) {
                LogError(sqlQueryResult);
            }
        }
        // Runs after all the branches above, with the map possibly missing its "PushNotification"
        // entry.
        if (listener != null) {
            listener.onMultipleDBResult(resultHashMap, requestCode, sqlQueryResult, tag, info);
        }
    }

    @Override
    public void DBCheck(boolean isConnected) {

    }
    //endregion

    //region fireUrl
    public void fireUrl() {

        // The HTTP client is created on the first push and reused afterwards.
        if (httpService == null) {
            httpService = new HexHttpService(context);
        }

        Log.e("PushNotification","Firing Push Notification");

        // The API path and "pushnotifyv3.php" are joined with no separator, and the database name
        // goes into the query string.
        String url = SqlString.format("%spushnotifyv3.php?dbname=%s",
                Information.getApiPath(context),
                Information.getDB(context));

        httpService.fireUrl(url,240000);
    }

    public void LogError(SQLQueryResult sqlQueryResult) {
        // The submission is built and sent from a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorquery = sqlQueryResult.getQuery();
                String errorMessage = sqlQueryResult.getErrMsg();
                int errorCode = sqlQueryResult.getSqlErrorCode();
                String query = SqlString.format("EmsMobile_Proc_User_ErrorLogs_Submit " +
                                "@UserID='%s'," +
                                "@DeviceID='%s'," +
                                "@SqlErrorCode='%s'," +
                                "@Query='%s'," +
                                "@ErrorMsg='%s'," +
                                "@Errorcode='%s'"
                        , UserInformation.getUserID(context)
                        , Information.getAndroidID(context)
                        , errorCode + ""
                        , errorquery
                        , errorMessage
                        , sqlQueryResult.getErrorCode().get() + "");
                // Sent under REQUEST_SUBMIT_ERROR so a failure of this call is recognised and not
                // logged again.
                getApi().execSql(query, REQUEST_SUBMIT_ERROR, "", "", false, false);
            }
        }).start();

    }
    //endregion
}
