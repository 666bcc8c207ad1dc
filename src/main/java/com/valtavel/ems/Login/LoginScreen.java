/*
 * Drives sign-in. On start it either opens a registration QR scan, when no API path or database is
 * stored, or signs in automatically from stored preferences, using the stored user ID or a
 * remembered username and password. Both sign-in routes format a call to a login stored procedure
 * and send it through ApiService, tagged with a request ID. The shared OnDBResult callback matches
 * that ID, stores the returned user data and remember-me choices in UserInformation, checks the
 * FCM token and hands off to MainActivity. A decoded registration code supplies the API path,
 * database name and user ID, and these must be saved before loginbyQR reads the user ID back.
 */
package com.valtavel.ems.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.valtavel.ems.Main.MainActivity;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.Notifications.FCMVerifier;
import com.valtavel.ems.R;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Api.SQLQueryResult;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Helper.HexEncryption;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Widgets.HexAlertDialog;
import com.valtavel.hextools.Widgets.HexProgressDialog;
import com.valtavel.hextools.Widgets.HexQRCodeScanner;
import com.valtavel.hextools.Widgets.HexTextView;

import java.util.LinkedHashMap;

public class LoginScreen extends AppCompatActivity implements ApiService.Listener {

    Button button;
    ImageView QrScanner;
    HexProgressDialog progressDialog;
    /**
     * Request codes come from Information.getUniqueID when the activity is constructed, so the
     * scanner result and the two login responses can be told apart in the callbacks.
     */
    int REQUEST_REGISTER = Information.getUniqueID();
    HexTextView username, password;
    CheckBox rememberMe;
    ApiService apiService;
    Boolean LoginByQR = false;
    /**
     * These tag the two login calls. OnDBResult uses them to decide whether credentials are stored
     * and whether the QR-login flag is set.
     */
    int LOGIN_IDPASS = Information.getUniqueID();
    int LOGIN_QR = Information.getUniqueID();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        button = findViewById(R.id.loginbtn);
        QrScanner = findViewById(R.id.QRCodeButton);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        rememberMe = findViewById(R.id.cbrememberme);
        progressDialog = new HexProgressDialog(LoginScreen.this);
        apiService = new ApiService(LoginScreen.this, this);
        // Firebase is initialised here, before any successful login reaches FCMVerifier in
        // OnDBResult.
        FirebaseApp.initializeApp(LoginScreen.this);

        // "-1" is treated as unset. Both the database and the API path must be set, otherwise the
        // only way forward is scanning a registration code.
        if (!UserInformation.getDB(getApplicationContext()).equalsIgnoreCase("-1") && !UserInformation.getApiPath(getApplicationContext()).equalsIgnoreCase("-1")) {
            // QR login takes precedence over remember-me. If neither flag is stored, the screen
            // waits for manual entry.
            if (UserInformation.getLoginViaQR(getApplicationContext())) {
                loginbyQR();
            } else if (UserInformation.getRememberMe(getApplicationContext())) {
                // The fields are filled before loginbyIDPASS runs, because that method reads the
                // username and password back from these views.
                username.setText(UserInformation.getUsername(getApplicationContext()));
                password.setText(UserInformation.getPassword(getApplicationContext()));
                rememberMe.setChecked(true);
                loginbyIDPASS();
            }
        } else {
            // With no stored connection details the scanner opens at once. Cancelling it then
            // closes this activity (see onActivityResult).
            Intent in = new Intent(LoginScreen.this, HexQRCodeScanner.class);
            in.putExtra("caption", "Scan Registration QRCode");
            startActivityForResult(in, REQUEST_REGISTER);
        }

        // The QR icon allows re-registration at any time. A valid code overwrites the stored API
        // path, database and user ID.
        QrScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(LoginScreen.this, HexQRCodeScanner.class);
                in.putExtra("caption", "Scan Registration QRCode");
                startActivityForResult(in, REQUEST_REGISTER);
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are checked so that each one shows its own validation state. Login
                // runs only when both pass.
                Boolean usernameInvalid = false, passwordValid = true;
                if (!username.checkValid()) {
                    usernameInvalid = true;
                }
                if (!password.checkValid()) passwordValid = false;
                if (!usernameInvalid && passwordValid) {
                    loginbyIDPASS();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER) {
            if (resultCode == RESULT_OK) {
                // The payload is Base64 text whose fields are separated by the literal sequence
                // ^@^. The regex escapes the carets.
                String result = HexEncryption.decodeBase64(data.getStringExtra("data"));
                String[] split = result.split("\\^@\\^");

                // At least three fields are required, in the order API path, database name, user
                // ID, and any extra fields are ignored. For example, "a^@^b^@^c" splits into 3
                // parts and proceeds to login, while "a^@^b" gives 2 parts and shows the invalid
                // toast.
                if (split.length > 2) {
                    UserInformation.setApiPath(getApplicationContext(), split[0]);
                    UserInformation.setDBName(getApplicationContext(), split[1]);
                    UserInformation.setUserID(getApplicationContext(), split[2]);
                    loginbyQR();
                } else
                    Toast.makeText(getApplicationContext(), "Invalid QR,try again", Toast.LENGTH_SHORT).show();
            }

            // Cancelling closes the screen only when no database is stored yet, as on first run. A
            // cancelled re-scan from the QR icon leaves the screen open.
            if (resultCode == RESULT_CANCELED && UserInformation.getDB(getApplicationContext()).equalsIgnoreCase("-1")) {
                finish();
            }

        }
    }

    /**
     * Sends the login procedure with the typed or restored username and password, plus the
     * device's Android ID and the fixed text "device details". The response arrives in OnDBResult
     * under LOGIN_IDPASS.
     */
    public void loginbyIDPASS() {
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        String sqlString = SqlString.format("EmsMobile_Proc_User_Login @UserName ='%s', " +
                        "@Password ='%s'," + "@DeviceID ='%s',@DeviceDetails='%s'",
                username.getValue().toString(), password.getValue().toString(),
                Information.getAndroidID(getApplicationContext()), "device details");

        apiService.getApi().execSql(sqlString, LOGIN_IDPASS, "", "");
    }

    /**
     * Uses the same procedure keyed on the stored user ID instead of credentials, so setUserID
     * must have run earlier, either from a scanned code or from a past session. The response
     * arrives under LOGIN_QR.
     */
    public void loginbyQR() {
        progressDialog.setMessage("Logging in...");
        progressDialog.show();
        String sqlString = SqlString.format("EmsMobile_Proc_User_Login @UserID='%s', " +
                        "@DeviceID='%s',@DeviceDetails='%s'", UserInformation.getUserID(getApplicationContext()),
                Information.getAndroidID(getApplicationContext()), "device details");

        apiService.getApi().execSql(sqlString, LOGIN_QR, "", "");

    }

    @Override
    public void OnDBResult(ColumnWiseResultHashMap result, int requestID, SQLQueryResult call, String ResponseMsg, String Error) {
        // Responses with any other request ID are ignored. The dialog is dismissed through
        // runOnUiThread, so dismissal happens on the main thread whichever thread delivers this
        // callback.
        if (requestID == LOGIN_IDPASS || requestID == LOGIN_QR) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                }
            });

            // Only a zero error code continues. Otherwise nothing happens beyond dismissing the
            // dialog, and getCommand then decides between accepting the login and showing the
            // server's message.
            if (call.getErrorCode().get() == 0) {
                if (result.getCommand()) {
                    // The QR flag is set to true only here. The logout in MainActivity resets it
                    // to false.
                    if (requestID == LOGIN_QR) {
                        UserInformation.setLoginViaQR(getApplicationContext(), true);

                    }

                    // A username/password login always stores the username and remember-me state,
                    // while a QR login does so only if the checkbox is ticked. The password is
                    // kept only when remember-me is ticked and is stored as empty otherwise.
                    if (requestID == LOGIN_IDPASS || rememberMe.isChecked()) {
                        UserInformation.setPassword(getApplicationContext(), rememberMe.isChecked() ? password.getValue() : "");
                        UserInformation.setUsername(getApplicationContext(), username.getValue());
                        UserInformation.setRememberMe(getApplicationContext(), rememberMe.isChecked());
                    }
                    // The returned row data is saved first. Then the value of column FcmToken in
                    // row 0 is passed to FCMVerifier.checkToken.
                    UserInformation.saveDataFromResult(getApplicationContext(), result);
                    FCMVerifier fcmVerifier = new FCMVerifier(getApplicationContext());
                    fcmVerifier.checkToken(result.getColumnValue("FcmToken", 0));
                    // The activity finishes before MainActivity starts, so Back from the home
                    // screen does not return to this login screen.
                    finish();
                    startActivity(new Intent(LoginScreen.this, MainActivity.class));
                }
                else{
                    // For a rejected login, the message from the result is rendered as HTML in an
                    // alert with a single OK button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new HexAlertDialog().getBuilder(LoginScreen.this)
                                    .setMessage(Html.fromHtml(result.getMsg("asd")))
                                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Login uses only single-result-set responses, so this callback is left empty.
     */
    @Override
    public void onMultipleDBResult(LinkedHashMap<String, ColumnWiseResultHashMap> resultSets, int requestID, SQLQueryResult call, String ResponseMsg, String Error) {
    }

    public void onbackPressed() {
        finish();
    }

}
