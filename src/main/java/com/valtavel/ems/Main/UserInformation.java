/*
 * Keeps the signed-in user's ID, name, login choices and debug flag in the "EmsUser" preferences
 * file. Each getter falls back to a fixed default when nothing was saved: "-1" for UserID, an
 * empty string for the other texts and false for the flags. saveDataFromResult fills UserID and
 * EmpName from a login result, and getUserID then feeds queries such as FCMVerifier's token
 * update. The server path and database are read straight from "HexCache" but written through
 * Information.
 */
package com.valtavel.ems.Main;

import android.content.Context;

import com.valtavel.hextools.Api.ColumnWiseResultHashMap;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Storage.HexSharedPreferences;

/**
 * The signed-in user's details, kept in the preferences file named by locationString.
 */
public class UserInformation {

    // SharedPreferences
    public static String locationString = "EmsUser";
    // Information's own file, where it reads the server's address and database.
    static String hexCache = "HexCache";

    /**
     * Stays "-1" until a login has saved an ID, and that value goes into queries unchanged.
     */
    public static String getUserID(Context context) {
        return HexSharedPreferences.getString(context, "UserID", "-1", locationString);
    }

    public static void setUserID(Context context, String userID) {
        HexSharedPreferences.saveString(context, "UserID", userID, locationString);
    }

    public static String getUsername(Context context) {
        return HexSharedPreferences.getString(context, "Username", "", locationString);
    }

    public static void setUsername(Context context, String username) {
        HexSharedPreferences.saveString(context, "Username", username, locationString);
    }

    public static String getPassword(Context context) {
        return HexSharedPreferences.getString(context, "Password", "", locationString);
    }

    public static void setPassword(Context context, String password) {
        HexSharedPreferences.saveString(context, "Password", password, locationString);
    }

    public static boolean getRememberMe(Context context) {
        return HexSharedPreferences.getBoolean(context, "RememberMe", false, locationString);
    }

    public static void setRememberMe(Context context, boolean rememberMe) {
        HexSharedPreferences.saveBoolean(context, "RememberMe", rememberMe, locationString);
    }

    public static boolean getLoginViaQR(Context context) {
        return HexSharedPreferences.getBoolean(context, "LoginViaQR", false, locationString);
    }

    public static void setLoginViaQR(Context context, boolean loginViaQR) {
        HexSharedPreferences.saveBoolean(context, "LoginViaQR", loginViaQR, locationString);
    }

    public static boolean getDebugMode(Context context) {
        return HexSharedPreferences.getBoolean(context, "DebugMode", false, locationString);
    }

    public static void setDebugMode(Context context, boolean debugMode) {
        HexSharedPreferences.saveBoolean(context, "DebugMode", debugMode, locationString);
    }

    /**
     * Only saveDataFromResult writes this key here, so it stays empty until a login row has
     * carried EmpName.
     */
    public static String getEmpName(Context context) {
        return HexSharedPreferences.getString(context, "EmpName", "", locationString);
    }

    // Keeps the login row's UserID and EmpName; a column the row lacks leaves the saved value.
    public static void saveDataFromResult(Context context, ColumnWiseResultHashMap result) {
        // Example: a row with UserID "101" and no EmpName column saves "101" and keeps the EmpName
        // from an earlier login.
        for (String key : new String[]{"UserID", "EmpName"}) {
            // Only row 0 is read. The column lookup ignores case, and an empty result gives null,
            // so nothing is saved.
            String value = result.getColumnValue(key, 0);
            if (value != null) {
                HexSharedPreferences.saveString(context, key, value, locationString);
            }
        }
    }

    // The next four share Information's keys, so the registered server is the one queried;
    // "-1" means not registered yet.
    public static String getDB(Context context) {
        // Read from hexCache by key rather than through Information.
        return HexSharedPreferences.getString(context, "DB", "-1", hexCache);
    }

    public static void setDBName(Context context, String DB) {
        // Written through Information rather than saved here; getDB reads it back by key.
        Information.setDB(context, DB);
    }

    public static String getApiPath(Context context) {
        return HexSharedPreferences.getString(context, "ApiPath", "-1", hexCache);
    }

    public static void setApiPath(Context context, String path) {
        Information.setApiPath(context, path);
    }
}
