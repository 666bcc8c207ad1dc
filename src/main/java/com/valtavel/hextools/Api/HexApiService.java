/*
 * Sends SQL queries, optionally with a binary file, as multipart POSTs to a server's querysql.php
 * endpoint and passes the parsed results to a Listener. Each request is packed into an
 * SQLQueryResult and run on a background thread through a shared OkHttpClient. The response body
 * is parsed from a marked JSON section into named, column-wise result sets. handleResult then
 * routes the outcome: token rejections refresh the stored server time gap and resend, errors go to
 * onErrorOccured, and successes go to OnDBResult and/or onMultipleDBResult. Failure codes are
 * worked out by probing a health endpoint and DNS.
 */
package com.valtavel.hextools.Api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.valtavel.hextools.DateUtils.DateUtils;
import com.valtavel.hextools.Information.Information;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HexApiService {
    /**
     * Base timeout in seconds. Overloads double it to 60 for queries longer than 1000 characters,
     * and isServerOnline uses it as the read timeout.
     */
    public static int API_TIMEOUT = 30;
    /**
     * Upper bound in the retry test retries + 1 < API_RETRY_COUNT. With 2, a request that starts
     * at retries 0 is retried once: 0 + 1 < 2 passes, then 1 + 1 < 2 fails.
     */
    public static int API_RETRY_COUNT = 2;
    HexHttpService httpService;
    static String TAG = "SqlAPIService";
    OkHttpClient okHttpClient;
    Listener listener;
    Context context;
    /**
     * Per-instance request code. onErrorOccured compares against it to skip LogError for requests
     * carrying this code.
     */
    int REQUEST_SUBMIT_LOG = Information.getUniqueID();
    /**
     * Per-instance request code. Results carrying it skip runFailsafe, and handleResult only
     * inspects them for a TokenAuth set.
     */
    int REQUEST_FIRE_FAILSAFE = Information.getUniqueID();
    /**
     * Static, so the first constructed instance's ConnectivityManager is shared by all later
     * instances.
     */
    static ConnectivityManager cm;
    /**
     * Static context that the constructor updates only when given an Activity, and onResume
     * overwrites unconditionally.
     */
    public static Context UniversalContext;

    /**
     * Builds a fresh client with both timeouts in seconds and OkHttp's automatic retry on
     * connection failure turned off, so retries happen only through the counters in
     * execSql(SQLQueryResult).
     */
    public static OkHttpClient getNewClient(int connectiontimeout, int statementtimeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectiontimeout, TimeUnit.SECONDS);
        builder.readTimeout(statementtimeout, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(false);

        return builder.build();
    }

    /**
     * Synchronized because several request threads may call it at once. The cached client is
     * reused while its timeouts match and is replaced otherwise. Example: a call with 20, 30
     * expects 20000 ms and 30000 ms; a following call with 20, 60 sees 30000 != 60000 and builds a
     * new client.
     */
    public synchronized OkHttpClient getClient(int connectiontimeout, int statementtimeout) {
        if (okHttpClient == null)
            okHttpClient = getNewClient(connectiontimeout, statementtimeout);
        else {
            // OkHttp reports timeouts in milliseconds while the arguments are seconds, hence the
            // factor 1000.
            if (okHttpClient.connectTimeoutMillis() != connectiontimeout * 1000 ||
                    okHttpClient.readTimeoutMillis() != statementtimeout * 1000) {
                Log.e(TAG, "Timeout change");
                okHttpClient = getNewClient(connectiontimeout, statementtimeout);
            }
        }
        return okHttpClient;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Stores the context and listener. Only an Activity context can later show toasts in
     * onErrorOccured.
     */
    public HexApiService(Context c, Listener l) {
        context = c;
        listener = l;
        if (c instanceof Activity)
            UniversalContext = c;


        if (cm == null) {
            cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

    }

    /**
     * Captures the full printed stack trace as text so it can be stored as the result's error
     * message.
     */
    public String getStacktraceFromEcxeption(Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Text-only shorthand with toasts and listener callbacks both enabled.
     */
    public void execSql(String QueryStr, int RequestCode, String LabelName, String Type) {
        execSql(QueryStr, RequestCode, LabelName, Type, true, true);
    }

    /**
     * Uses a 20-second connect timeout and picks the read timeout from the query length. Example:
     * a 1500-character query gets 30 * 2 = 60 seconds; a 200-character one gets 30.
     */
    public void execSql(String QueryStr, int RequestCode, String LabelName, String Type, boolean ToastNeeded, boolean overridefire) {
        if (QueryStr.length() > 1000)
            execSql(QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, 20, API_TIMEOUT * 2);
        else
            execSql(QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, 20, API_TIMEOUT);
    }

    public void execSql(byte[] imagebyte, String QueryStr, int RequestCode, String LabelName, String Type) {
        execSql(imagebyte, QueryStr, RequestCode, LabelName, Type, true, true);
    }

    /**
     * Same length rule as the text overload, but with a 3-second connect timeout and failsafe mode
     * off.
     */
    public void execSql(byte[] imagebyte, String QueryStr, int RequestCode, String LabelName, String Type, boolean ToastNeeded, boolean overridefire) {
        if (QueryStr.length() > 1000)
            execSql(imagebyte, QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, 3, API_TIMEOUT * 2,false);
        else
            execSql(imagebyte, QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, 3, API_TIMEOUT,false);
    }

    public void LogError(final SQLQueryResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                result.getQuery();
                result.getErrMsg();
            }
        }).start();
    }

    /**
     * Returns false when resolving a public host name throws, which happens with no DNS or
     * network.
     */
    public static boolean isInternetAvailable() {
        try {
            InetAddress address = InetAddress.getByName("google.com");
            return !address.equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns 0 when the health endpoint answers 200, 1 when it does not but DNS resolution works,
     * and 2 when neither works. Any exception from the health check falls back to the DNS test. It
     * blocks on the network, so it must not run on the UI thread.
     */
    public static int getServerStatus(Context context) {
        try {
            if (isServerOnline(context)) {
                return 0;
            } else {
                if (isInternetAvailable())
                    return 1;//server not available Internet Connected
                return 2;//Not connected to server nor internet
            }

        } catch (Exception e) {
            if (isInternetAvailable())
                return 1;//server not available Internet Connected
            else return 2;//Not connected to server nor internet
        }

    }

    /**
     * Issues a synchronous GET to health.php under the configured API path on a new client. Only
     * HTTP 200 counts as online, and an IOException yields false.
     */
    public static boolean isServerOnline(Context context) {
        String dburl = Information.getApiPath(context) + "health.php";

        Request request = new Request.Builder().url(dburl).tag(TAG).build();
        int res = 0;
        try {
            Response response = getNewClient(20, API_TIMEOUT).newCall(request).execute();
            res = response.code();
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return res == 200;
    }

    /**
     * Runs the system ping with one packet and blocks until it exits. Exit status 0 means
     * reachable.
     */
    public static boolean ping(String url) throws InterruptedException, IOException {

        String ip = url;
        String pingCommand = "ping -c 1 " + ip;
        Runtime runtime = Runtime.getRuntime();

        Process proc = runtime.exec(pingCommand);

        int exitValue = proc.waitFor();
        if (exitValue == 0)
            return true;
        else
            return false;
    }

    public static void cancelAllCalls() {
    }

    /**
     * Core request path. It runs on its own thread and is re-entered for retries and token
     * refreshes with the same SQLQueryResult, so counters such as retries and authCount persist
     * across attempts.
     */
    public void execSql(final SQLQueryResult Squeryresult) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String dburl;
                if (Squeryresult.failsafeMode) {
                    dburl = "https://failsafe.example/api/querysql.php";
                } else
                    dburl = String.format("%squerysql.php", Information.getApiPath(context));

                // The stored gap between server and device clocks shifts the timestamp sent as
                // usertoken. onTokenUnauthorised recomputes this gap before resending.
                long timegap = Information.getServerTimeGap(context);
                final Date now = new Date(System.currentTimeMillis() + timegap);

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String usertoken = dateFormat.format(now);
                Log.e(TAG, dburl);
                Log.e("TimeGap", "TimeGap = " + timegap);
                final MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("dbname", Information.getDB(context))
                        .addFormDataPart("query", Squeryresult.getQuery())
                        .addFormDataPart("usertoken", usertoken)
                        .addFormDataPart("deviceid", Information.getAndroidID(context));
                // The file part is added only when bytes are present, so text-only queries send
                // four form fields.
                if (Squeryresult.file != null)
                    builder.addFormDataPart("file", "photo", RequestBody.create(MediaType.parse("application/octet-stream"), Squeryresult.file));
                MultipartBody requestBody = builder.build();
                Request request = new Request.Builder().url(dburl).tag(TAG).post(requestBody).build();
                // Timeouts come from the request object, so requests with different timeouts can
                // cause getClient to replace the shared client.
                Call call = getClient(Squeryresult.connectionTimeout, Squeryresult.statementTimeout).newCall(request);

                Callback callback = new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Error Request");

                        e.printStackTrace();
                        Squeryresult.setErrMsg(getStacktraceFromEcxeption(e));
                        Squeryresult.getErrorCode().set(getResponseErrorcode());
                        boolean connected = (Squeryresult.getErrorCode().get() == 1);
                        if ((Squeryresult.retries + 1 < API_RETRY_COUNT) && connected) {
                            Squeryresult.retries += 1;
                            execSql(Squeryresult);
                            Log.e(TAG, "Retry: " + Squeryresult.retries);
                        } else {
                            handleResult(context, Squeryresult, null);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            final String myResponse = response.body().string();
                            if (listener != null) {

                                Log.e(TAG, "Response Recieved");
                                Log.e(TAG, myResponse);

                                // Only the text between the two marker strings is treated as JSON,
                                // so any output the server prints around it is ignored.
                                String json = StringUtils.substringBetween(myResponse, "$#%$", "%#$%");

                                try {
                                    LinkedHashMap<String, ColumnWiseResultHashMap> recievedresults = JsonStringToResultsets(json);
                                    Squeryresult.getErrorCode().set(0);
                                    handleResult(context, Squeryresult, recievedresults);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Squeryresult.setErrMsg(getStacktraceFromEcxeption(e));
                                    Squeryresult.getErrorCode().set(getResponseErrorcode());
                                    Squeryresult.setSqlErrorCode(-100);
                                    handleResult(context, Squeryresult, null);
                                }
                            }
                        } else {
                            Squeryresult.setErrMsg(response.body().string());
                            Squeryresult.getErrorCode().set(getResponseErrorcode());
                            Squeryresult.setSqlErrorCode(response.code());
                            Squeryresult.httpResponseCode = response.code();
                            handleResult(context, Squeryresult, null);
                        }
                        response.close();
                    }
                };

                // execute() blocks this background thread, and the callback object is invoked
                // directly. Success and failure therefore run synchronously here rather than
                // through OkHttp's async dispatcher.
                try {
                    callback.onResponse(call, call.execute());
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }


                Log.e(TAG, "dbname:" + Information.getDB(context) + "\nquery:" + Squeryresult.query + "\nusertoken:" + usertoken);

            }
        }).start();
    }

    /**
     * Converts an object of named result sets into a map that keeps the server's key order. Each
     * set is an object of column names to arrays of row values. Example: {"r":{"id":[1,2]}} yields
     * key r with column id holding "1" and "2".
     */
    public static LinkedHashMap<String, ColumnWiseResultHashMap> JsonStringToResultsets(String Jsonstring) throws Exception {
        LinkedHashMap<String, ColumnWiseResultHashMap> AllResultsets = new LinkedHashMap<>();
        final JSONObject json = new JSONObject(Jsonstring);

        for (int set = 0; set < json.length(); set++) {
            String ResultsetName = json.names().getString(set);
            JSONObject obj = new JSONObject("" + json.get(ResultsetName));
            ColumnWiseResultHashMap hashedResult = new ColumnWiseResultHashMap();
            for (int column = 0; column < obj.length(); column++) {
                JSONArray jarr = obj.getJSONArray(obj.names().getString(column));
                ResultColumn resultcol = new ResultColumn().setColumnID(obj.names().getString(column));
                // Each row value is tried as an object with a date field, reformatted as
                // yyyy-MM-dd HH:mm:ss, then as an object with a Base64 data field decoded to text.
                // Any other object row stores "-1". Non-object rows fall to the outer catch.
                for (int row = 0; row < jarr.length(); row++) {
                    try {
                        JSONObject jobj = jarr.getJSONObject(row);
                        try {
                            String dateappend = (String) jobj.get("date");
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            dateappend = format.format(DateUtils.getDateFromDateTime(dateappend));
                            resultcol.addValueToArray(dateappend);
                        } catch (Exception ex) {

                            try {
                                resultcol.addValueToArray(Information.bytesToString(Base64.decode(jobj.get("data").toString(), Base64.DEFAULT)));
                            } catch (Exception ex1) {
                                try {
                                    resultcol.addValueToArray("-1");
                                } catch (Exception ex2) {
                                    if (JSONObject.NULL.equals(jarr.get(row))) {
                                        resultcol.addValueToArray(null);
                                    } else {
                                        resultcol.addValueToArray(jarr.getString(row));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Plain values land here: JSON null becomes a Java null entry, and
                        // anything else is stored as its string form.
                        if (JSONObject.NULL.equals(jarr.get(row))) {
                            resultcol.addValueToArray(null);
                        } else {
                            resultcol.addValueToArray(jarr.getString(row));
                        }
                    }
                }
                hashedResult.addResultColumn(resultcol);
            }
            AllResultsets.put(ResultsetName, hashedResult);
        }
        return AllResultsets;
    }

    /**
     * Maps getServerStatus into result error codes: 0 becomes 1 (server reachable, so the query
     * itself failed), 1 becomes 6 (server unreachable but internet working), and 2 stays 2 (no
     * connectivity). It performs blocking network checks.
     */
    public int getResponseErrorcode() {
        int errcode = getServerStatus(context);
        if (errcode == 0)
            return 1;//wrong query
        else if (errcode == 1)
            return 6;//not connected to server but internet connected
        return 2;//not connected to anything
    }

    public void onResume(Context c) {
        UniversalContext = c;
    }

    public void execSql(final byte[] imagebyte, final String QueryStr, final int RequestCode,
                        final String LabelName, final String Type, final boolean ToastNeeded, final boolean overridefire,
                        final int connectiontimeout, final int statementtimeout) {
        execSql(imagebyte, QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, connectiontimeout, statementtimeout, false);
    }

    /**
     * Fills a fresh SQLQueryResult on a new thread. The error code starts at 3 and retries at 0
     * before handing off to the core execSql. Callers return immediately, and all listener
     * callbacks arrive later on background threads.
     */
    public void execSql(final byte[] imagebyte, final String QueryStr, final int RequestCode, final String LabelName,
                        final String Type, final boolean ToastNeeded, final boolean overridefire,
                        final int connectiontimeout, final int statementtimeout, final boolean failsafeMode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SQLQueryResult Squeryresult = new SQLQueryResult(null, new AtomicInteger());
                Squeryresult.getErrorCode().set(3);
                Squeryresult.connectionTimeout = connectiontimeout;
                Squeryresult.statementTimeout = statementtimeout;
                Squeryresult.requestCode = RequestCode;
                Squeryresult.type = Type;
                Squeryresult.query = QueryStr;
                Squeryresult.labelName = LabelName;
                Squeryresult.fireOverride = overridefire;
                Squeryresult.toast = ToastNeeded;
                Squeryresult.retries = 0;
                Squeryresult.file = imagebyte;
                Squeryresult.failsafeMode = failsafeMode;
                execSql(Squeryresult);
            }
        }).start();
    }

    /**
     * Text-only variant that passes a null file and failsafe mode off.
     */
    public void execSql(String QueryStr, int RequestCode, String LabelName, String Type, boolean ToastNeeded, boolean overridefire,
                        int connectiontimeout, int statementtimeout) {
        execSql(null, QueryStr, RequestCode, LabelName, Type, ToastNeeded, overridefire, connectiontimeout, statementtimeout, false);
    }

    /**
     * Forwards to the listener only when one is set, so a service without a listener drops results
     * silently.
     */
    private void OnDBResult(ColumnWiseResultHashMap resultset, int reqCode, SQLQueryResult Squeryresult, String LabelName, String Type) {
        if (listener != null)
            listener.OnDBResult(resultset, reqCode, Squeryresult, LabelName, Type);
    }

    private void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultset, int reqCode, SQLQueryResult Squeryresult, String LabelName, String Type) {
        if (listener != null)
            listener.onMultipleDBResult(resultset, reqCode, Squeryresult, LabelName, Type);
    }

    /**
     * Callbacks run on the request's background thread, not the UI thread. onErrorOccured uses
     * them with null results to signal failure.
     */
    public interface Listener {
        void OnDBResult(ColumnWiseResultHashMap resultset, int reqCode, SQLQueryResult Squeryresult, String LabelName, String Type);

        void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultsets, int reqCode, SQLQueryResult Squeryresult, String LabelName, String Type);

        void DBCheck(boolean checked);
    }

    /**
     * Outcome router. Any nonzero error code on a normal request triggers runFailsafe first.
     * Failsafe requests only react to a TokenAuth set. Normal requests handle TokenAuth, then an
     * SQLErrors set, then a plain failure, and otherwise deliver results.
     */
    public void handleResult(final Context context, final SQLQueryResult Squeryresult, final LinkedHashMap<String, ColumnWiseResultHashMap> recievedresults) {
        if (Squeryresult.getErrorCode().get() != 0 && Squeryresult.requestCode != REQUEST_FIRE_FAILSAFE) {
            runFailsafe();
        }
        if (Squeryresult.requestCode == REQUEST_FIRE_FAILSAFE) {
            if (recievedresults != null) {
                if (recievedresults.get("TokenAuth") != null) {
                    Log.e(TAG, "Token is Unauthorised");
                    // onTokenUnauthorised resends the request and returns false while attempts
                    // remain. Only when it returns true is the rejection reported as error 5.
                    boolean dispfire = onTokenUnauthorised(recievedresults.get("TokenAuth"), Squeryresult);
                    if (dispfire) {
                        Squeryresult.getErrorCode().set(5);//5 for Unauthozied
                        onErrorOccured(Squeryresult);
                    }
                }
            }
        } else {
            if (recievedresults != null && recievedresults.get("TokenAuth") != null) {
                Log.e(TAG, "Token is Unauthorised");
                boolean dispfire = onTokenUnauthorised(recievedresults.get("TokenAuth"), Squeryresult);
                if (dispfire) {
                    Squeryresult.getErrorCode().set(5);//5 for Unauthozied
                    onErrorOccured(Squeryresult);
                }
            } else {
                boolean fire = false;
                // The SQLErrors set's first row supplies the message and the numeric code.
                // Integer.parseInt throws if the code text is not a number.
                if (recievedresults != null && recievedresults.get("SQLErrors") != null) {
                    final ColumnWiseResultHashMap errors = recievedresults.get("SQLErrors");
                    Squeryresult.setErrMsg(errors.getColumnValue("message", 0));
                    Squeryresult.sqlErrorCode = Integer.parseInt(errors.getColumnValue("code", 0));
                    Squeryresult.getErrorCode().set(1);
                    fire = true;
                } else if (Squeryresult.getErrorCode().get() != 0 && recievedresults == null)
                    fire = true;

                if (fire) {
                    onErrorOccured(Squeryresult);
                } else {
                    // A successful response with zero result sets is reported as error 1 with the
                    // message Blank Result.
                    if (recievedresults.size() != 0) {
                        // With exactly one set, both callbacks fire: the single set to OnDBResult
                        // and the whole map to onMultipleDBResult. With several sets, only
                        // onMultipleDBResult fires. Either way, the fireOverride flag must be set
                        // for any callback to happen.
                        if (recievedresults.size() == 1) {
                            String key = new ArrayList<>(recievedresults.keySet()).get(0);
                            ColumnWiseResultHashMap result = recievedresults.get(key);
                            if (Squeryresult.fireOverride) {
                                OnDBResult(result, Squeryresult.requestCode, Squeryresult, Squeryresult.labelName, Squeryresult.type);
                                onMultipleDBResult(recievedresults, Squeryresult.requestCode, Squeryresult, Squeryresult.labelName, Squeryresult.type);
                            }
                        } else {
                            if (Squeryresult.fireOverride) {
                                onMultipleDBResult(recievedresults, Squeryresult.requestCode, Squeryresult, Squeryresult.labelName, Squeryresult.type);
                            }
                        }
                    } else {
                        Squeryresult.setErrMsg("Blank Result");
                        Squeryresult.getErrorCode().set(1);
                        onErrorOccured(Squeryresult);
                    }
                }
            }
        }
    }

    /**
     * Reports a failure with null result sets to both listener callbacks when fireOverride is set.
     * When the context is an Activity and toast is enabled, it also shows a message on the UI
     * thread chosen by the error code: 2 for no internet, 6 for server unreachable, and a generic
     * message for any other code.
     */
    public void onErrorOccured(final SQLQueryResult Squeryresult) {

        if (Squeryresult.requestCode != REQUEST_SUBMIT_LOG) {//to prevent infinte loop of submitm log
            LogError(Squeryresult);
        }

        if (Squeryresult.fireOverride) {
            OnDBResult(null, Squeryresult.requestCode, Squeryresult, Squeryresult.labelName, Squeryresult.type);
            onMultipleDBResult(null, Squeryresult.requestCode, Squeryresult, Squeryresult.labelName, Squeryresult.type);
        }
        if (context instanceof Activity) {
            if (Squeryresult.toast) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Squeryresult.getErrorCode().get() == 2)
                                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            else if (Squeryresult.getErrorCode().get() == 6)
                                Toast.makeText(context, "Unable to connect to server", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, "Error Occured , Try Again", Toast.LENGTH_SHORT).show();
                        } catch (Exception er) {
                            er.printStackTrace();
                        }

                    }
                });
            }
        }
    }

    /**
     * Sets the stored time gap to server UTC time minus device time. Example: the server reads
     * 12:00:10 and the device 12:00:00, giving a gap of 10000 ms, which shifts the next usertoken
     * forward. The request is then resent while authCount is at most 4, so five resends are
     * possible (authCount 0 through 4) before true is returned.
     */
    public boolean onTokenUnauthorised(ColumnWiseResultHashMap result, SQLQueryResult Squeryresult) {
        long servertime = DateUtils.getDateFromDateTime(result.getColumnValue("ServerUTCTime", 0)).getTime();
        long timegap = servertime - System.currentTimeMillis();
        Log.e("TimeGap", "NewTimeGap = " + timegap);
        Information.setServerTimeGap(context, timegap);
        if (Squeryresult.authCount <= 4) {
            Squeryresult.authCount += 1;
            execSql(Squeryresult);
            return false;
        } else {
            return true;
        }


    }

    /**
     * Parses only the first named result set. Object rows store their date field as raw text
     * without reformatting, and any other row is stored via getString.
     */
    public static ColumnWiseResultHashMap JsonStringToColumnwisehashmap(String jsonstring) throws JSONException {
        ColumnWiseResultHashMap hashedResult = new ColumnWiseResultHashMap();
        final JSONObject json = new JSONObject(jsonstring);

        String ResultsetName = json.names().getString(0);
        JSONObject obj = new JSONObject("" + json.get(ResultsetName));

        for (int column = 0; column < obj.length(); column++) {
            JSONArray jarr = obj.getJSONArray(obj.names().getString(column));
            ResultColumn resultcol = new ResultColumn().setColumnID(obj.names().getString(column));
            for (int row = 0; row < jarr.length(); row++) {
                try {
                    JSONObject jobj = jarr.getJSONObject(row);
                    String dateappend = "" + jobj.get("date");
                    resultcol.addValueToArray(dateappend);
                } catch (Exception e) {
                    resultcol.addValueToArray(jarr.getString(row));
                }
            }
            hashedResult.addResultColumn(resultcol);
        }
        return hashedResult;
    }

    public void runFailsafe() {
    }
}
