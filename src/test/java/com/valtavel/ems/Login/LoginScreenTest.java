/*
 * Tests the login screen against the API server: registration by scanned QR code, username and
 * password login with remember-me, automatic login on later starts, and the device token check.
 * Scanner results are delivered through the intent the screen started, so each scan helper also
 * asserts that a scanner was opened with the expected caption. Successful logins are confirmed by
 * starting the next activity and reading the user's name from the home screen. Tests that start at
 * the form register user id -1 first, so the screen does not open the scanner.
 */
package com.valtavel.ems.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.valtavel.ems.Main.MainActivity;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.Notifications.FCMVerifier;
import com.valtavel.ems.R;
import com.valtavel.ems.ServerTestBase;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Widgets.HexQRCodeScanner;
import com.valtavel.hextools.Widgets.HexTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

public class LoginScreenTest extends ServerTestBase {

    /**
     * Builds and resumes a new login screen; whatever it starts on create is left in its shadow's
     * start queue.
     */
    static LoginScreen start() {
        return Robolectric.buildActivity(LoginScreen.class).setup().get();
    }

    /** The next scanner the screen opened; fails when it opened none. */
    static Intent scanner(LoginScreen login) {
        // Consumes the next started intent; when none was started the class check throws and fails
        // the test.
        Intent scan = shadowOf(login).getNextStartedActivity();
        assertEquals(HexQRCodeScanner.class.getName(), scan.getComponent().getClassName());
        assertEquals("Scan Registration QRCode", scan.getStringExtra("caption"));
        return scan;
    }

    static void scanned(LoginScreen login, int resultCode, String code) {
        // Delivers the scan result to the same intent with the code in the data extra; a cancelled
        // scan passes a null code.
        shadowOf(login).receiveResult(scanner(login), resultCode, new Intent().putExtra("data", code));
    }

    static void typeAndLogin(LoginScreen login, String user, String password) {
        ((HexTextView) login.findViewById(R.id.username)).setText(user);
        ((HexTextView) login.findViewById(R.id.password)).setText(password);
        // Fills both fields and clicks login without waiting; callers wait for any server reply
        // themselves.
        login.findViewById(R.id.loginbtn).performClick();
    }

    static String nameOn(MainActivity main) {
        // Reads the user name the home screen shows after login.
        return ((TextView) main.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void firstStartRegistersByQrCodeAndLogsIn() {
        // First start with nothing registered: the screen opens the scanner at once, which
        // scanned() checks.
        LoginScreen login = start();
        scanned(login, Activity.RESULT_OK, server.registrationCode("101"));

        // The scan stores the server's API path and database name for later calls.
        assertEquals(server.getApiPath(), Information.getApiPath(context));
        assertEquals("EMSDEMO", Information.getDB(context));
        assertEquals("Asha Menon", nameOn(startNext(login, MainActivity.class)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void qrRegisteredDeviceLogsInByItselfOnNextStart() {
        LoginScreen first = start();
        scanned(first, Activity.RESULT_OK, server.registrationCode("102"));
        startNext(first, MainActivity.class);

        // Second start on the registered device needs no scan or typing; the home screen is
        // started later, so the test polls for it.
        LoginScreen next = start();
        Intent[] opened = new Intent[1];
        // The one-slot array lets the lambda keep the intent it found.
        waitUntil(() -> (opened[0] = shadowOf(next).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void codeWithoutThreePartsIsRefused() {
        LoginScreen login = start();
        // Only two parts joined by the separator, Base64-encoded like a real registration code.
        String code = Base64.getEncoder().encodeToString((server.getApiPath() + "^@^EMSDEMO").getBytes());
        scanned(login, Activity.RESULT_OK, code);

        assertEquals("Invalid QR,try again", ShadowToast.getTextOfLatestToast());
        // The stored database keeps -1 and no screen opens.
        assertEquals("-1", UserInformation.getDB(context));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void cancellingTheScannerClosesTheScreen() {
        LoginScreen login = start();
        // A cancelled scan with no data closes the screen.
        scanned(login, Activity.RESULT_CANCELED, null);

        assertTrue(login.isFinishing());
    }

    @Test
    public void qrButtonScansAgain() {
        register("-1");
        LoginScreen login = start();
        // With id -1 registered the form shows and no scanner starts; the QR button opens it on
        // demand.
        assertNull(shadowOf(login).getNextStartedActivity());

        login.findViewById(R.id.QRCodeButton).performClick();
        scanned(login, Activity.RESULT_OK, server.registrationCode("103"));

        assertEquals("Meena Iyer", nameOn(startNext(login, MainActivity.class)));
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() {
        register("-1");
        LoginScreen login = start();
        // A password of a single space counts as empty, while the username is filled.
        typeAndLogin(login, "asha", " ");

        int red = context.getColor(R.color.Red);
        assertEquals(red, label(login, R.id.password).getCurrentTextColor());
        assertFalse(red == label(login, R.id.username).getCurrentTextColor());
        // No dialog means no login reply was shown, matching nothing being sent.
        assertNull(ShadowDialog.getLatestDialog());

        // Second case: empty username, filled password; only the username label turns red.
        typeAndLogin(login, "", "asha123");
        assertEquals(red, label(login, R.id.username).getCurrentTextColor());
        assertFalse(red == label(login, R.id.password).getCurrentTextColor());
        assertNull(ShadowDialog.getLatestDialog());
    }

    static TextView label(LoginScreen login, int field) {
        return login.findViewById(field).findViewById(com.valtavel.hextools.R.id.label);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        register("-1");
        LoginScreen login = start();
        typeAndLogin(login, "asha", "wrong");

        // The server's reply arrives later, so the test waits until an alert is the latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Invalid username or password", message.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensTheHomeScreen() {
        register("-1");
        LoginScreen login = start();
        typeAndLogin(login, "ravi", "ravi123");

        assertEquals("Ravi Kumar", nameOn(startNext(login, MainActivity.class)));
        // The server's user id is stored for this login.
        assertEquals("102", UserInformation.getUserID(context));
        // Remember-me unchecked: the password is not kept.
        assertEquals("", UserInformation.getPassword(context));
    }

    @Test
    public void rememberMeFillsTheFieldsAndLogsInOnNextStart() {
        register("-1");
        LoginScreen first = start();
        ((CheckBox) first.findViewById(R.id.cbrememberme)).setChecked(true);
        typeAndLogin(first, "meena", "meena123");
        startNext(first, MainActivity.class);

        // The next start prefills the username and checkbox from the stored settings and logs in
        // by itself.
        LoginScreen next = start();
        assertEquals("meena", ((HexTextView) next.findViewById(R.id.username)).getValue());
        assertTrue(((CheckBox) next.findViewById(R.id.cbrememberme)).isChecked());
        assertEquals("Meena Iyer", nameOn(startNext(next, MainActivity.class)));
    }

    @Test
    public void newDeviceTokenIsSentOnlyWhenItDiffersFromTheServers() throws InterruptedException {
        register("101");
        // Checks run against user 101's token stored on the server.
        FCMVerifier verifier = new FCMVerifier(context);
        // Firebase can't be reached here: checkToken only keeps the server's token.
        verifier.checkToken("fcm-stale");
        verifier.onDeviceToken("fcm-stale");
        // A fixed sleep gives any update sent by mistake time to reach the server before asserting
        // none did.
        Thread.sleep(300);
        assertEquals("fcm-asha-0001", server.fcmToken("101"));

        // A token different from the one kept reaches the server; the test polls until it lands.
        verifier.onDeviceToken("fcm-new");
        waitUntil(() -> "fcm-new".equals(server.fcmToken("101")));
    }
}
