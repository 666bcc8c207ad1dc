/*
 * Drives the dynamic form screen end to end against an API server loaded from a forms data file.
 * Each test registers a user, opens the pending production list, taps an item and builds the form
 * activity from the intent that tap started. Helpers look fields up by lower-cased name and read
 * alert dialogs as they appear. Pickers and selectors the form launches for a result are built
 * from the captured request, allowed to act, and their result is handed back to the form. The
 * tests cover layout built from field definitions, prefilled values, pickers, list selection,
 * server validation, submission, and load failure with retry or cancel.
 */
package com.valtavel.ems.DynamicForms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.Production.PendingProductionListActivity;
import com.valtavel.ems.Production.PendingProductionTest;
import com.valtavel.ems.R;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.ems.Widget.EmsTextView;
import com.valtavel.ems.Widget.GridListSelector;
import com.valtavel.hextools.Widgets.HexDatePicker;
import com.valtavel.hextools.Widgets.HexTimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import emsapi.EmsApiServer;

public class FormActivityTest extends ServerTestBase {

    /**
     * Label colour the form uses to mark a field that failed a check; tests compare it with
     * getCurrentTextColor of the field's label view.
     */
    static final int RED = 0xFFD32F2F;

    /**
     * The list the form was opened from, kept so the submit test can hand the form's result back
     * to it and watch the item count drop.
     */
    PendingProductionListActivity list;
    /**
     * Request the list started for a result; receiveResult must get this same intent so the list
     * matches the answer to its request.
     */
    Intent formIntent;

    /** The stand-in's data plus a Numeric field without its validation procedure and an unlocked Date field. */
    @Override
    public void startServer() throws Exception {
        // Overrides the base class's server start, so every test in this class reads this data
        // file.
        server = EmsApiServer.start(0, Paths.get("src/test/resources/ems-data-forms.txt"));
    }

    /** Asha taps the pending item at that position; the form it starts is built and loaded. */
    FormActivity open(int position) {
        // setup() runs the lifecycle through resume, but inputFields stays null until the field
        // definitions have loaded, so the form is returned only after that.
        FormActivity form = Robolectric.buildActivity(FormActivity.class, tapItem(position)).setup().get();
        waitUntil(() -> form.inputFields != null);
        return form;
    }

    Intent tapItem(int position) {
        // The list is opened as user 101, whose id later appears as UserID in the saved entry.
        register("101");
        list = PendingProductionTest.openList(4);
        PendingProductionTest.items(list).getChildAt(position).findViewById(R.id.mainCard).performClick();
        // Pops the plain start queue so that entry can't be mistaken for a later start; the form
        // request itself is read from the for-result queue on the next line.
        shadowOf(list).getNextStartedActivity();
        // Stores the intent in formIntent as well as returning it, so a test can deliver the
        // form's result back under the same request.
        return formIntent = shadowOf(list).getNextStartedActivityForResult().intent;
    }

    static EmsTextView field(FormActivity form, String name) {
        // inputFields is keyed by lower-cased name, so mixed-case names such as JobNo are lowered
        // before the lookup.
        return form.inputFields.get(name.toLowerCase());
    }

    static View part(FormActivity form, String name, int id) {
        // Finds a child of one field's own layout, such as its label, asterisk, suffix, counter or
        // bg view, by resource id.
        return field(form, name).findViewById(id);
    }

    /** Starts the screen the form asked for, lets it act, and hands its result back to the form. */
    static <T extends Activity> T answer(FormActivity form, Class<T> type, java.util.function.Consumer<T> act) {
        // Takes the newest request the form made for a result and checks its target class before
        // building that screen from the same intent, so the screen gets the extras the form
        // passed.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, request).setup().get();
        act.accept(screen);
        // The screen's result code and data reach the form as if the screen had finished, so the
        // form runs its own result handling.
        shadowOf(form).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    /**
     * Returns the message only of a showing alert that is not the since dialog; since may be null
     * to accept any showing alert. This lets a test wait for a new dialog while an older one is
     * still the latest.
     */
    static String dialogMessage(Dialog since) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || dialog == since || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String waitForDialog(Dialog since) {
        // Polls through waitUntil until a qualifying alert appears, then reads its message once
        // more to return it.
        waitUntil(() -> dialogMessage(since) != null);
        return dialogMessage(since);
    }

    /** Presses a button of the dialog on screen; its click arrives through the main looper. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the queued click before returning, so the caller can assert its effect at once.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappedItemOpensItsFormBuiltFromFormFields() {
        // Item 0 is the WO-2301 job whose form is titled Production Entry.
        FormActivity form = open(0);

        assertEquals("Production Entry", form.title.getText().toString());
        assertEquals("WO-2301", field(form, "JobNo").getValue());
        // JobNo is hidden and disabled yet still carries its value; the submit test shows it saved
        // with the entry.
        assertEquals(View.GONE, field(form, "JobNo").getVisibility());
        assertFalse(field(form, "JobNo").getEnabled());
        assertEquals("Gear Shaft 40mm", field(form, "ItemName").getValue());
        // Weight "1,w" starts a row: Machine and Machine Name (1.5) share the third.
        ViewGroup machineRow = (ViewGroup) form.mainLL.getChildAt(2);
        // Eight direct children of mainLL; the third is a row view holding Machine and MachineName
        // side by side.
        assertEquals(8, form.mainLL.getChildCount());
        assertEquals(field(form, "Machine"), machineRow.getChildAt(0));
        assertEquals(1.5f, ((LinearLayout.LayoutParams) machineRow.getChildAt(1).getLayoutParams()).weight, 0);
        assertEquals("Machine Name", ((TextView) part(form, "MachineName", R.id.label)).getText().toString());
        // isShown needs the view and every ancestor visible, so the asterisk appears for Machine
        // and not for MachineName.
        assertTrue(part(form, "Machine", R.id.astrix).isShown());
        assertFalse(part(form, "MachineName", R.id.astrix).isShown());
        // EmsTextView's own scheme: Number gives digits, Numeric decimals, Text sentences.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field(form, "Quantity").valuetxt.getInputType());
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, field(form, "BatchNo").valuetxt.getInputType());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, field(form, "Remarks").valuetxt.getInputType());
        assertEquals("pcs", ((TextView) part(form, "Quantity", R.id.suffix)).getText().toString());
        // The counter starts at zero against the field's 100-character limit.
        assertEquals("0/100", ((TextView) part(form, "Remarks", R.id.limit)).getText().toString());
        assertTrue(part(form, "Remarks", R.id.limit).isShown());
        // The limit caps the input, not only the counter.
        field(form, "Remarks").valuetxt.setText("x".repeat(130));
        // Worked case: 130 characters typed, 100 kept, and the counter reads 100/100.
        assertEquals(100, field(form, "Remarks").getValue().length());
        assertEquals("100/100", ((TextView) part(form, "Remarks", R.id.limit)).getText().toString());
    }

    @Test
    public void hiddenFieldsShowTintedInDebugMode() {
        // Debug mode is written to the stored user settings before the form is built, so the form
        // reads it while laying out fields.
        UserInformation.setDebugMode(context, true);
        FormActivity form = open(0);

        // JobNo, hidden in the first test, is shown here, and its bg view carries a tint so hidden
        // fields can be told apart.
        assertTrue(field(form, "JobNo").isShown());
        assertEquals(0xFFFFEB3B, part(form, "JobNo", R.id.bg).getBackgroundTintList().getDefaultColor());
    }

    @Test
    public void prefilledMarkersLockUnlockAndClear() {
        // Item 3 carries prefilled markers: ItemName arrives editable, Remarks arrives locked, and
        // Quantity is cleared to an empty string.
        FormActivity form = open(3);

        assertEquals("Bush 25mm", field(form, "ItemName").getValue());
        assertTrue(field(form, "ItemName").getEnabled());
        assertEquals("Rework lot", field(form, "Remarks").getValue());
        assertFalse(field(form, "Remarks").getEnabled());
        assertEquals("", field(form, "Quantity").getValue());
    }

    @Test
    public void dateAndTimeFieldsTakeTheirPickersValues() {
        FormActivity form = open(0);

        // Values Lock: today's date, no picker.
        field(form, "ProdDate").valuetxt.performClick();
        // Expected value is formatted from the test's own clock as dd-MMM-yy, the same pattern the
        // date field shows.
        assertEquals(new SimpleDateFormat("dd-MMM-yy").format(new Date()), field(form, "ProdDate").getValue());
        // peek consumes nothing; null proves the locked date field started no picker.
        assertNull(shadowOf(form).peekNextStartedActivityForResult());

        field(form, "DueDate").valuetxt.performClick();
        answer(form, HexDatePicker.class, picker -> {
            ((DatePicker) picker.findViewById(com.valtavel.hextools.R.id.datePicker)).updateDate(2025, 5, 20);
            picker.findViewById(com.valtavel.hextools.R.id.okbtn).performClick();
        });
        assertEquals("20-Jun-25", field(form, "DueDate").getValue());

        field(form, "StartTime").valuetxt.performClick();
        answer(form, HexTimePicker.class, picker -> {
            TimePicker time = picker.findViewById(com.valtavel.hextools.R.id.timePicker);
            time.setHour(12);
            time.setMinute(40);
            picker.findViewById(com.valtavel.hextools.R.id.okbtn).performClick();
        });
        // The picker's 12 and 40 come back as a 24-hour HH:mm value.
        assertEquals("12:40", field(form, "StartTime").getValue());
        // Reopened, the picker shows the field's 24-hour time as it is.
        field(form, "StartTime").valuetxt.performClick();
        answer(form, HexTimePicker.class, picker -> {
            TimePicker time = picker.findViewById(com.valtavel.hextools.R.id.timePicker);
            // Compares as minutes since midnight, 12 * 60 + 40 = 760, so hour and minute are
            // checked in one assertion.
            assertEquals(12 * 60 + 40, time.getHour() * 60 + time.getMinute());
        });
    }

    @Test
    public void listFieldFillsFieldsFromTheChosenRow() {
        FormActivity form = open(0);

        field(form, "Machine").valuetxt.performClick();
        // The selector request does not appear in the same step as the click, so the test waits
        // for it before answering.
        waitUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        GridListSelector selector = answer(form, GridListSelector.class, grid -> {
            // Two levels down: the container's first child wraps the table whose children are the
            // grid rows.
            ViewGroup table = (ViewGroup) ((ViewGroup) grid.findViewById(R.id.content_container)).getChildAt(0);
            table = (ViewGroup) table.getChildAt(0);
            // Header row, then the active Turning machines LT-01 and LT-02: tap LT-02's first cell.
            assertEquals(3, table.getChildCount());
            ((ViewGroup) table.getChildAt(2)).getChildAt(1).performClick();
        });

        // The selector's title names the field it fills.
        assertEquals("Select Machine", ((TextView) selector.findViewById(R.id.title)).getText().toString());
        assertEquals("LT-02", field(form, "Machine").getValue());
        // One chosen row fills both Machine and MachineName, each from its own column.
        assertEquals("CNC Lathe 2", field(form, "MachineName").getValue());
    }

    @Test
    public void validationFillsGoodValueAndMarksBadOne() {
        FormActivity form = open(0);
        EmsTextView code = field(form, "OperatorCode");

        // Setting the text sends the code to the server for checking; a good code fills the
        // operator's name into OperatorName.
        code.valuetxt.setText("OP101");
        waitUntil(() -> field(form, "OperatorName").getValue().equals("Prakash N"));

        code.valuetxt.setText("OP103");
        // A bad code brings up an alert with the server's message and turns the label red.
        assertEquals("Operator Code 'OP103' is inactive", waitForDialog(null));
        assertEquals(RED, ((TextView) part(form, "OperatorCode", R.id.label)).getCurrentTextColor());
        // The marked field holds the form back until a good value clears it.
        form.submit.performClick();
        // No progress dialog means submit stopped before sending anything.
        assertFalse(form.progressDialog.isShowing());
    }

    @Test
    public void submitChecksFieldsThenSavesAndTheListDropsTheItem() {
        FormActivity form = open(0);

        // Submit on an untouched form: no progress dialog, and the empty Machine field is marked
        // red.
        form.submit.performClick();
        assertFalse(form.progressDialog.isShowing());
        assertEquals(RED, ((TextView) part(form, "Machine", R.id.label)).getCurrentTextColor());

        // setText on the field itself, without the selector, is enough for the submit check.
        field(form, "Machine").setText("LT-01");
        field(form, "OperatorCode").valuetxt.setText("OP102");
        waitUntil(() -> field(form, "OperatorName").getValue().equals("Lakshmi S"));
        field(form, "Quantity").valuetxt.setText("480");
        // ProdDate's click fills today's date, as in the picker test.
        field(form, "ProdDate").valuetxt.performClick();
        field(form, "StartTime").setText("08:30");
        form.submit.performClick();
        // Every check passed, so the progress dialog shows while the entry is sent.
        assertTrue(form.progressDialog.isShowing());
        assertEquals("Production Entry saved for WO-2301", waitForDialog(null));
        // Confirming the success alert finishes the form with RESULT_OK.
        press(AlertDialog.BUTTON_POSITIVE);

        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Entry 0 is this form's submission; UserID 101 comes from the registration in tapItem.
        Map<String, String> entry = server.entries().get(0);
        // Joined into one string so a single comparison checks six saved values.
        assertEquals("WO-2301 LT-01 OP102 480 08:30 101", String.join(" ", entry.get("JobNo"), entry.get("Machine"),
                entry.get("OperatorCode"), entry.get("Quantity"), entry.get("StartTime"), entry.get("UserID")));
        // The form's result goes back to the list under its original request; the list then shows
        // three items, the submitted one having dropped.
        shadowOf(list).receiveResult(formIntent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        PendingProductionTest.waitForItems(list, 3);
    }

    @Test
    public void missingProcedureIsCreatedAndTheUserTold() {
        FormActivity form = open(0);

        // BatchNo's validation procedure is absent from the server's data, so the first check
        // makes the app create it and tell the user.
        field(form, "BatchNo").valuetxt.setText("42");
        // Captured before typing so waitForDialog ignores any alert already on screen.
        Dialog told = ShadowDialog.getLatestDialog();
        assertEquals("EmsMobile_Proc_Production_BatchNo_Validation  created, kindly write logic", waitForDialog(told));

        // The server now holds it: its placeholder answers the next check.
        told = ShadowDialog.getLatestDialog();
        // A second value is checked by the procedure just created, whose placeholder replies with
        // its own message.
        field(form, "BatchNo").valuetxt.setText("43");
        assertEquals("Write logic in EmsMobile_Proc_Production_BatchNo_Validation ", waitForDialog(told));
        // Handled once: one report of the missing procedure, one creation.
        assertEquals(1, server.errorLogs().size());
        assertTrue(server.errorLogs().get(0).contains("SqlErrorCode=2812"));
    }

    @Test
    public void failedLoadOffersRetryAndCancel() {
        // The request is made with the working database; only then is the database name switched
        // so the form's load fails.
        Intent request = tapItem(0);
        UserInformation.setDBName(context, "NODB");
        FormActivity form = Robolectric.buildActivity(FormActivity.class, request).setup().get();
        // The load failure shows an alert instead of fields; its positive button retries and its
        // negative one cancels.
        assertEquals("An error occured, Kindly retry!", waitForDialog(null));
        // The form has no fields yet: submit does nothing.
        form.submit.performClick();
        // No progress dialog: submit has nothing to check or send while inputFields is null.
        assertFalse(form.progressDialog.isShowing());

        // Switching back before Retry lets the second load in the same activity succeed.
        UserInformation.setDBName(context, "EMSDEMO");
        press(AlertDialog.BUTTON_POSITIVE);
        waitUntil(() -> form.inputFields != null);
        assertEquals("Production Entry", form.title.getText().toString());

        UserInformation.setDBName(context, "NODB");
        // Remembers the current latest dialog so the next wait sees only the new form's failure
        // alert.
        Dialog retried = ShadowDialog.getLatestDialog();
        FormActivity other = Robolectric.buildActivity(FormActivity.class, request).setup().get();
        waitForDialog(retried);
        // Cancel closes the second form without a retry.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }
}
