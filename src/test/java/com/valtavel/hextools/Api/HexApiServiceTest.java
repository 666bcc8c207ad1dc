/*
 * Exercises HexApiService directly against the local server and against small HttpServer instances
 * that answer scripted text. The tests cover a login round trip and the token-auth exchange, which
 * stores the server's clock gap and repeats the query. They also cover giving up after five
 * repeats when the server clock keeps moving, reporting an unreachable server through the health
 * check and a toast, and sending a byte array as the request's file part. Answers records what the
 * listener is handed, and serve and path build the scripted servers that ApiServiceTest also uses.
 */
package com.valtavel.hextools.Api;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Information.Information;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntFunction;

public class HexApiServiceTest extends ServerTestBase {

    /**
     * The DeviceID matches the ANDROID_ID that ServerTestBase writes before each test.
     */
    static final String LOGIN = "EmsMobile_Proc_User_Login @UserName ='asha', @Password ='asha123',@DeviceID ='robolectric-device',@DeviceDetails='d'";

    /** Keeps what the API client, or the app's ApiService over it, hands its listener. */
    static class Answers implements HexApiService.Listener, ApiService.Listener {
        /**
         * Volatile so the polling in waitUntil sees values written by whichever thread calls the
         * listener.
         */
        volatile ColumnWiseResultHashMap single;
        volatile LinkedHashMap<String, ColumnWiseResultHashMap> all;
        /**
         * Set only in onMultipleDBResult, so the tests wait on it to know that callback has run.
         */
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

    /** A tiny server on any path answering request n (from 1) with answer(n); keeps the request bodies. */
    static HttpServer serve(IntFunction<String> answer, List<String> bodies) throws Exception {
        // Port 0 lets the system pick a free port, which path reads back; a backlog of 0 uses the
        // system default.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // The body is stored before the answer is built, so bodies.size() is this request's
            // number n, counted from 1; ISO_8859_1 maps each byte to one char, so binary multipart
            // bodies keep their bytes.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1));
            byte[] body = answer.apply(bodies.size()).getBytes(UTF_8);
            // Sending the exact length gives a fixed-length response rather than a chunked one.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return http;
    }

    static String path(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    @Test
    public void loginRoundTripThroughTheStandIn() {
        register("-1");
        Answers answers = new Answers();
        new HexApiService(context, answers).execSql(LOGIN, 7, "", "");
        waitUntil(() -> answers.call != null);

        // Error code 0 and getCommand true mark success, and row 0 of the login set carries the
        // user's id and name.
        assertEquals(0, answers.call.getErrorCode().get());
        assertTrue(answers.single.getCommand());
        assertEquals("101", answers.single.getColumnValue("UserID", 0));
        assertEquals("Asha Menon", answers.single.getColumnValue("empname", 0));
    }

    @Test
    public void tokenAuthStoresTheServerTimeGapAndRepeatsTheQuery() {
        register("-1");
        // Three hours, 10,800,000 ms, set as the server clock's offset.
        long skew = 3 * 3600_000L;
        server.setClockSkewMillis(skew);
        Answers answers = new Answers();
        new HexApiService(context, answers).execSql(LOGIN, 7, "", "");
        waitUntil(() -> answers.call != null);

        assertEquals(0, answers.call.getErrorCode().get());
        assertTrue(answers.single.getCommand());
        // Allows 2 s between the server reading its clock and the client working out the gap.
        assertTrue(Math.abs(Information.getServerTimeGap(context) - skew) < 2000);
    }

    @Test
    public void serverWhoseClockKeepsMovingIsAnErrorAfterFiveRepeats() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // each answer's server time is a further day off, so no stored gap can satisfy it
        HttpServer http = serve(n -> "$#%${\"TokenAuth\":{\"ServerUTCTime\":[\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + n * 86400_000L)) + "\"]}}%#$%", bodies);
        try {
            UserInformation.setApiPath(context, path(http));
            Answers answers = new Answers();
            new HexApiService(context, answers).execSql(LOGIN, 7, "", "");
            waitUntil(() -> answers.call != null);

            // Request n answers with a time n days ahead, so the gap stored from one answer never
            // fits the next; the original call plus five repeats makes 6 requests, then error code
            // 5 and no result sets.
            assertEquals(5, answers.call.getErrorCode().get());
            assertNull(answers.all);
            assertEquals(6, bodies.size());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void noServerIsToldByHealthAndByTheToast() throws Exception {
        register("101");
        assertTrue(HexApiService.isServerOnline(context));
        int deadPort;
        // Binding port 0 and closing the socket at once gives a local port that nothing listens
        // on.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        UserInformation.setApiPath(context, "http://127.0.0.1:" + deadPort + "/");
        assertFalse(HexApiService.isServerOnline(context));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Answers answers = new Answers();
        new HexApiService(screen, answers).execSql(LOGIN, 7, "", "");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        // The code and toast depend on getServerStatus: when it returns 1 the client gives 6 and
        // "Unable to connect to server", otherwise 2 and "No Internet Connection".
        boolean internet = HexApiService.getServerStatus(context) == 1;
        assertEquals(internet ? 6 : 2, answers.call.getErrorCode().get());
        assertEquals(internet ? "Unable to connect to server" : "No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bytesGoAsTheFilePart() {
        register("101");
        // Bytes 0 to 255 cover every byte value, so any re-encoding of the file part would show in
        // the array comparison.
        byte[] photo = new byte[256];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) i;
        }
        Answers answers = new Answers();
        // The byte-array overload sends photo as the file part along with the same login query.
        new HexApiService(context, answers).execSql(photo, LOGIN, 7, "", "");
        waitUntil(() -> answers.call != null);

        assertEquals(0, answers.call.getErrorCode().get());
        assertArrayEquals(photo, server.lastFile());
    }
}
