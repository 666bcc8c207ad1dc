/*
 * Each widget is built directly on a plain Robolectric activity and checked through its child
 * views, a list of what its listener hears, or its screen's result intent. Debounced widgets are
 * driven with real sleeps followed by draining the main looper.
 */
package com.valtavel.hextools.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valtavel.hextools.Api.AsynchronousResultHandler;
import com.valtavel.hextools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** HexSearchView, HexTextView, HexProgressDialog and AsynchronousResultHandler as their callers use them. */
@RunWith(RobolectricTestRunner.class)
public class SmallWidgetsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host; finishing it in
     * the progress test affects no other test.
     */
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void searchViewReportsOnlyOnceTypingPausesAndItsClearButtonEmptiesIt() throws Exception {
        HexSearchView search = new HexSearchView(host, null);
        List<String> heard = new ArrayList<>();
        search.setListener(heard::add);
        EditText field = search.findViewById(R.id.searchView);
        View clear = search.findViewById(R.id.cancelSearchBtn);

        // Both texts fall within one debounce window, so only the second, "LT-0", is heard.
        field.setText("LT");
        field.setText("LT-0");
        assertEquals(View.VISIBLE, clear.getVisibility());
        Thread.sleep(400); // the 200 ms debounce runs on a real timer, then posts to the main thread
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("LT-0"), heard);

        // Clearing also goes through the debounce, so "" is heard and query ends up empty.
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("LT-0", ""), heard);
        assertEquals("", search.query);
    }

    @Test
    public void textViewCutsAtItsLimitCountsAndChecksTheRequiredRule() {
        // With WordLimit 5, the eight-character "Lathe-01" is cut to its first five, "Lathe". The
        // counter shows length over limit, from "0/5" to "5/5".
        HexTextView remarks = new HexTextView(host, Robolectric.buildAttributeSet().addAttribute(R.attr.WordLimit, "5").build());
        TextView counter = remarks.findViewById(R.id.limit), label = remarks.findViewById(R.id.label);
        assertEquals("0/5", counter.getText().toString());
        remarks.setText("Lathe-01");
        assertEquals("Lathe", remarks.getValue());
        assertEquals("5/5", counter.getText().toString());

        // Two spaces count as blank, so the required field fails and its label turns red. Allowing
        // blanks hides the asterisk, passes the check and restores black.
        remarks.setText("  ");
        assertFalse(remarks.checkValid());
        assertEquals(host.getColor(R.color.Red), label.getCurrentTextColor());
        remarks.setAllowBlank(true);
        assertEquals(View.GONE, remarks.findViewById(R.id.astrix).getVisibility());
        assertTrue(remarks.checkValid());
        assertEquals(host.getColor(R.color.Black), label.getCurrentTextColor());
    }

    @Test
    public void progressDialogShowsItsMessageDismissesAndIsNotShownForAFinishingScreen() {
        HexProgressDialog progress = new HexProgressDialog(host);
        progress.setMessage("Saving entry...");
        progress.show();
        assertTrue(progress.isShowing());
        assertEquals("Saving entry...", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        progress.dismiss();
        assertFalse(progress.isShowing());

        // Once the host is finishing, show leaves the dialog hidden.
        host.finish();
        progress.show();
        assertFalse(progress.isShowing());
    }

    @Test
    public void resultHandlerStartsForResultAndPassesEachResultOnceToTheListenerOfItsRequest() {
        // Each addIntentListener starts its intent for result, and the latest started is request
        // 8. The first result for 7 reaches a. After c is added for 7, the next result for 7
        // reaches only c, and b, waiting on 8, hears nothing.
        AsynchronousResultHandler handler = new AsynchronousResultHandler(host);
        List<String> heard = new ArrayList<>();
        handler.addIntentListener(new Intent(host, HexTimePicker.class), 7, (code, result, data) -> heard.add("a" + code));
        handler.addIntentListener(new Intent(host, HexDatePicker.class), 8, (code, result, data) -> heard.add("b" + code));
        assertEquals(8, shadowOf(host).getNextStartedActivityForResult().requestCode);

        handler.onActivityResult(7, Activity.RESULT_OK, new Intent());
        handler.addIntentListener(new Intent(host, HexTimePicker.class), 7, (code, result, data) -> heard.add("c" + code));
        handler.onActivityResult(7, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("a7", "c7"), heard);
    }

    @Test
    public void timeAndDatePickersStartAtTheGivenValueAndReturnItInTheSameForm() {
        // 10 * 60 + 15 is 615 minutes, that is 10:15, and it comes back as the same count with the
        // label echoed.
        Intent time = new Intent(host, HexTimePicker.class).putExtra("data", 10 * 60 + 15).putExtra("label", "StartTime");
        HexTimePicker timePicker = Robolectric.buildActivity(HexTimePicker.class, time).setup().get();
        timePicker.findViewById(R.id.okbtn).performClick();
        assertEquals(615, shadowOf(timePicker).getResultIntent().getIntExtra("data", -1));
        assertEquals("StartTime", shadowOf(timePicker).getResultIntent().getStringExtra("label"));

        java.util.Calendar day = new java.util.GregorianCalendar(2025, 5, 20);
        // The given millis are a day's midnight plus 15 hours; the result is that midnight, so the
        // time of day is dropped.
        Intent date = new Intent(host, HexDatePicker.class).putExtra("millis", day.getTimeInMillis() + 15 * 3600_000L);
        HexDatePicker datePicker = Robolectric.buildActivity(HexDatePicker.class, date).setup().get();
        datePicker.findViewById(R.id.okbtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(datePicker).getResultCode());
        assertEquals(day.getTimeInMillis(), shadowOf(datePicker).getResultIntent().getLongExtra("millis", -1));
    }
}
