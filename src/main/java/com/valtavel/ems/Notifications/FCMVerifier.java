package com.valtavel.ems.Notifications;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.valtavel.ems.Main.UserInformation;
import com.valtavel.ems.Services.ApiService;
import com.valtavel.hextools.Api.SqlString;
import com.valtavel.hextools.Helper.HexLog;
import com.valtavel.hextools.Information.Information;

/**
 * After login, sends the device's Firebase Messaging token to the server when it differs from
 * the one the server holds. Without Firebase (not set up, no network) it only logs, so the
 * login goes on.
 */
public class FCMVerifier {

    static final String TAG = "FCMVerifier";
    int REQUEST_UPDATE_TOKEN = Information.getUniqueID();
    Context context;
    String tokenOnServer;

    public FCMVerifier(Context context) {
        this.context = context;
    }

    public void checkToken(String tokenOnServer) {
        this.tokenOnServer = tokenOnServer;
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(this::onDeviceToken)
                    .addOnFailureListener(e -> HexLog.w(TAG, "Token not fetched: " + e.getMessage()));
        } catch (Exception e) {
            HexLog.w(TAG, "Firebase unavailable: " + e.getMessage());
        }
    }

    public void onDeviceToken(String deviceToken) {
        if (deviceToken == null || deviceToken.equals(tokenOnServer)) {
            return;
        }
        String query = SqlString.format("EmsMobile_Proc_User_FcmToken_Update @UserID='%s',@FcmToken='%s'",
                UserInformation.getUserID(context), deviceToken);
        // No listener: nothing waits for the answer.
        new ApiService(context, null).getApi().execSql(query, REQUEST_UPDATE_TOKEN, "", "", false, false);
    }
}
