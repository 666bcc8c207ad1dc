/*
 * Checks HexHttpService's two request shapes. A GET whose answer holds one unnamed result set
 * delivers it both alone and under the empty key. A form POST whose answer, wrapped in other text,
 * holds several named sets delivers them only in the map.
 */
package com.valtavel.hextools.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valtavel.ems.ServerTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HexHttpServiceTest extends ServerTestBase {

    /**
     * Keeps what HexHttpService hands its listener.
     */
    static class Answers implements HexHttpService.Listener {
        volatile ColumnWiseResultHashMap single;
        volatile HashMap<String, ColumnWiseResultHashMap> all;
        /**
         * Starts at -1 so waitUntil can tell when onMultipleHttpResult has run; a success sets it
         * to 0.
         */
        volatile int code = -1;

        @Override
        public void onHttpResult(ColumnWiseResultHashMap result, int resultCode, int requestCode, String msg) {
            single = result;
        }

        @Override
        public void onMultipleHttpResult(HashMap<String, ColumnWiseResultHashMap> results, int resultCode, int requestCode, String msg) {
            all = results;
            code = resultCode;
        }
    }

    @Test
    public void getWithOneSetGivesThatSet() {
        HexHttpService http = new HexHttpService(context);
        Answers answers = new Answers();
        http.setListener(answers);
        http.fireUrl(server.getApiPath() + "pushnotifyv3.php?dbname=EMSDEMO");
        waitUntil(() -> answers.code != -1);

        assertEquals(0, answers.code);
        assertEquals("0", answers.single.getColumnValue("Sent", 0));
        // The single set is the same object as the one stored under the empty key.
        assertEquals(answers.single, answers.all.get(""));
    }

    @Test
    public void postWithFormParametersGivesSeveralSetsByName() throws Exception {
        List<String> bodies = new CopyOnWriteArrayList<>();
        // The text before $$$ and after ### must be skipped by the parser; set A has two rows (x
        // is 1 and 2) and set B one.
        HttpServer local = HexApiServiceTest.serve(n -> "noise$$${\"A\":{\"x\":[\"1\",\"2\"]},\"B\":{\"y\":[\"z\"]}}###", bodies);
        try {
            HexHttpService http = new HexHttpService(context);
            Answers answers = new Answers();
            http.setListener(answers);
            HashMap<String, String> form = new HashMap<>();
            form.put("dbname", "EMSDEMO");
            http.fireUrl(HexApiServiceTest.path(local) + "any.php", 2000, 3, form);
            waitUntil(() -> answers.code != -1);

            // The form goes as multipart, so the field name appears in a part header and its value
            // in the body.
            assertTrue(bodies.get(0).contains("name=\"dbname\"") && bodies.get(0).contains("EMSDEMO"));
            // With several named sets, the single result stays null and the sets come only by
            // name.
            assertNull(answers.single);
            assertEquals(2, answers.all.get("A").getRowCount());
            assertEquals("z", answers.all.get("B").getColumnValue("y", 0));
        } finally {
            local.stop(0);
        }
    }
}
