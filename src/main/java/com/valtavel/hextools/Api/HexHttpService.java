/*
 * Sends HTTP requests on a background thread with OkHttp, cuts a JSON payload out from between
 * "$$$" and "###" markers in the body, and hands it to a Listener as one column-wise result set or
 * as a map of named result sets. Every fireUrl overload ends in the four-argument one, which sends
 * a GET, or a multipart form POST when params are given. A failed request is re-fired through a
 * retry counter kept on the instance until it gives up and reports an error. Error text goes into
 * the static errorMessage field, because the msg argument passed to listeners is always empty.
 */
package com.valtavel.hextools.Api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HexHttpService {

    String TAG = "HttpServiceV2";
    Listener listener;
    /**
     * Shared by every request on this instance and reset to 0 on any HTTP response or after giving
     * up, so overlapping requests change each other's count.
     */
    int retry = 0;
    Context context;
    private Request.Priority priority = Request.Priority.HIGH;
    /**
     * Static, so all instances share the one queue that the first constructor creates.
     */
    static RequestQueue requestQueue;
    /**
     * Static: the most recent failure from any instance overwrites it, and listeners must read it
     * here on result code 1.
     */
    public static String errorMessage = "";

    /**
     * Each call builds a separate client with a 20 s connect and 30 s read timeout; OkHttp's own
     * silent retry is off, so connection failures reach onFailure and the retry logic below.
     */
    public static OkHttpClient getNewClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();

        client.connectTimeout(20, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.retryOnConnectionFailure(false);

        return client.build();
    }

    /**
     * Creates the client lazily, once per instance; synchronized because several worker threads
     * may call this at the same time.
     */
    public synchronized OkHttpClient getClient() {
        if (okHttpClient != null) {
            return okHttpClient;
        }
        okHttpClient = getNewClient();
        return okHttpClient;
    }

    OkHttpClient okHttpClient;

    public interface Listener {
        /**
         * resultCode is 0 on success and 1 on failure, in which case the result is null.
         */
        void onHttpResult(ColumnWiseResultHashMap columnWiseResultHashMap, int resultCode, int requestCode, String msg);

        void onMultipleHttpResult(HashMap<String, ColumnWiseResultHashMap> multiSqlResultHashMap, int resultCode, int requestCode, String msg);
    }

    public static void initRequestQueue(Context context) {
        DiskBasedCache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024); // 1MB cap
        BasicNetwork network = new BasicNetwork(new HurlStack());
        requestQueue = new RequestQueue(cache, network);
        requestQueue.start();
    }

    public HexHttpService(Context context) {
        this.context = context;
        // Only a construction that finds the queue null creates and starts it, using that
        // instance's context for the cache directory.
        if (requestQueue == null) initRequestQueue(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void fireUrl(String u) {
        fireUrl(u, 2000);
    }

    public void fireUrl(final String u, final int timeout) {
        fireUrl(u, timeout, 0);
    }

    public void fireUrl(final String u, final int timeout, final int requestCode) {
        fireUrl(u, timeout, requestCode, null);
    }

    /**
     * All work, including the listener callbacks, runs on a new thread rather than the Android
     * main thread, so a listener that touches views must post back to the main thread.
     */
    public void fireUrl(final String u, final int timeout, final int requestCode, final HashMap<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "Firing Request");
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder()
                        .url(u)
                        .tag(TAG);
                // Without params the builder keeps its default GET; with params each entry becomes
                // one form field of a multipart POST.
                if (params != null) {
                    Iterator<String> keys = params.keySet().iterator();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        multipartBuilder = multipartBuilder.addFormDataPart(key, params.get(key));
                    }
                    requestBuilder = requestBuilder.post(multipartBuilder.build());
                }

                Call call = getClient().newCall(requestBuilder.build());
                // The callback is invoked directly from the blocking execute below, not enqueued,
                // so it runs on this same thread.
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "Error Request");
                        // retry values 0 to 4 each re-fire the request on a new thread, so up to
                        // six attempts run in a row; when the sixth one fails (retry is 5) the
                        // counter resets and the error is reported.
                        if (retry < 5) {
                            fireUrl(u, timeout, requestCode, params);
                            Log.e("HTTPService", "Retry: " + retry);
                            retry++;
                        } else {
                            retry = 0;
                            if (listener != null) {
                                errorMessage = e.getMessage();
                                // Both callbacks fire on every outcome, so a listener that only
                                // handles one of the two forms still sees each result.
                                listener.onHttpResult(null, 1, requestCode, "");
                                listener.onMultipleHttpResult(null, 1, requestCode, "");
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // Any HTTP response, even a non-2xx one, counts as a completed attempt and
                        // clears the retry count.
                        retry = 0;
                        // The body can be read only once, so it is kept in a string for both the
                        // success path and the error path.
                        final String responseString = response.body().string();
                        if (response.isSuccessful()) {
                            Log.e("HTTPService", "HTTP Request Fired , Response = " + responseString);
                            if (listener != null) {
                                // The JSON payload is wrapped between "$$$" and "###"
                                String json = StringUtils.substringBetween(responseString, "$$$", "###");
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    // More than one top-level key means several named result sets;
                                    // with one key the payload goes through HexApiService as a
                                    // single set, which is also wrapped under the key "" so
                                    // multi-result listeners receive it too.
                                    if (jsonObject.length()>1){
                                        HashMap<String, ColumnWiseResultHashMap> multiSqlReshashmap = JsonStringToResultsets(json);
                                        listener.onMultipleHttpResult(multiSqlReshashmap, 0, requestCode, "");
                                    }else {
                                        ColumnWiseResultHashMap columnWiseResultHashMap = HexApiService.JsonStringToColumnwisehashmap(json);
                                        listener.onHttpResult(columnWiseResultHashMap, 0, requestCode, "");

                                        HashMap<String, ColumnWiseResultHashMap> multiSqlReshashmap = new HashMap<String, ColumnWiseResultHashMap>();
                                        multiSqlReshashmap.put("", columnWiseResultHashMap);
                                        listener.onMultipleHttpResult(multiSqlReshashmap, 0, requestCode, "");
                                    }


                                } catch (Exception e) {
                                    errorMessage = e.getMessage();
                                    e.printStackTrace();
                                    listener.onHttpResult(null, 1, requestCode, "");
                                    listener.onMultipleHttpResult(null, 1, requestCode, "");
                                }
                            }
                        } else {
                            if (listener != null) {
                                errorMessage = responseString;
                                listener.onHttpResult(null, 1, requestCode, "");
                                listener.onMultipleHttpResult(null, 1, requestCode, "");
                            }
                        }
                        // The body has already been read into responseString, so closing here
                        // releases the connection.
                        response.close();
                    }
                };

                // An IOException thrown while reading the body inside onResponse also lands in
                // onFailure and so triggers a retry.
                try {
                    Response response = call.execute();
                    callback.onResponse(call, response);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
            }
        }).start();

    }

    /**
     * Expects an object of named results, each mapping a column name to an array of values, e.g.
     * {"q":{"id":[1,2],"ts":[{"date":"x"}]}} gives result "q" with column id holding "1","2" and
     * column ts holding "x".
     */
    public static HashMap<String, ColumnWiseResultHashMap> JsonStringToResultsets(String json) throws Exception {
        HashMap<String, ColumnWiseResultHashMap> multiSqlResultHashMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (int x = 0; x < jsonObject.length(); x++) {
                String key = jsonObject.names().getString(x);
                // The value is re-parsed from its string form, so a value that is not an object
                // throws JSONException, which is rethrown below.
                JSONObject resultObj = new JSONObject("" + jsonObject.get(key));
                ColumnWiseResultHashMap columnWiseResultHashMap = new ColumnWiseResultHashMap();

                for (int y = 0; y < resultObj.length(); y++) {
                    JSONArray jsonArray = resultObj.getJSONArray(resultObj.names().getString(y));
                    ResultColumn resultColumn = new ResultColumn().setColumnID(resultObj.names().getString(y));
                    for (int z = 0; z < jsonArray.length(); z++) {
                        try {
                            // An object element contributes its "date" field; a plain value, or an
                            // object without "date", throws here and falls back to its string
                            // form.
                            resultColumn.addValueToArray(jsonArray.getJSONObject(z).get("date") + "");
                        } catch (Exception e) {
                            resultColumn.addValueToArray(jsonArray.getString(z));
                        }
                    }
                    columnWiseResultHashMap.addResultColumn(resultColumn);
                }
                multiSqlResultHashMap.put(key, columnWiseResultHashMap);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return multiSqlResultHashMap;

    }

}
