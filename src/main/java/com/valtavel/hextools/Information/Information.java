/*
 * Groups device queries, a counter for unique IDs, and small settings saved through
 * HexSharedPreferences under one store name: permission results, API paths, a DB name, the
 * mock-location switch and a server time gap. Getters supply defaults when nothing is saved. The
 * server time gap is also cached in a static field, so reads after the first skip storage until
 * setServerTimeGap changes it. Two helpers convert between bytes and strings via ISO-8859-1.
 */
package com.valtavel.hextools.Information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.valtavel.hextools.Storage.HexSharedPreferences;

import java.io.UnsupportedEncodingException;

public class Information {

    /**
     * getUniqueID pre-increments, so the first call in a process returns 1212 and each later call
     * returns one more; the count restarts with the process.
     */
    static int uniqueID = 1211;
    public static int getUniqueID(){
        return ++uniqueID;
    }

    // SharedPreferences
    static String locationString = "HexCache";
    private static long timeGap;

    /**
     * Builds text of the form "Device=brand:model, Api=level" from android.os.Build.
     */
    public static String getDeviceInfo(){
        return "Device=" + Build.BRAND + ":" + Build.MODEL + ", Api=" + Build.VERSION.SDK_INT;
    }

    public static void setStoragePermissionResult(Context context, boolean granted){
        HexSharedPreferences.saveBoolean(context, "StoragePermission", granted, locationString);
    }

    public static void setCameraPermissionResult(Context context, boolean granted){
        HexSharedPreferences.saveBoolean(context, "CameraPermission", granted, locationString);
    }

    /**
     * The saved value defaults to true, so this reports false until a false camera result has been
     * stored; the storage variant below works the same way.
     */
    public static boolean getCamerPermissionDeniedOnce(Context context){
        return !HexSharedPreferences.getBoolean(context, "CameraPermission", true, locationString);
    }

    /**
     * Opens this app's details page in system settings; the outcome comes back to the activity's
     * onActivityResult under requestCode.
     */
    public static void openAppSettings(Activity activity, int requestCode){
        Intent appSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettings.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(appSettings, requestCode);
    }

    public static boolean getStoragePermissionDeniedOnce(Context context){
        return !HexSharedPreferences.getBoolean(context, "StoragePermission", true, locationString);
    }

    /**
     * getDB returns this when no DB name has been saved.
     */
    static String defDB = "-1";

    public static String getApiPath(Context context){
        return HexSharedPreferences.getString(context, "ApiPath", "https://api.example/api/", locationString);
    }

    public static String getMainApiPath(Context context){
        return HexSharedPreferences.getString(context, "MainApiPath", "https://api.example/api/", locationString);
    }

    public static void setApiPath(Context context, String path){
        HexSharedPreferences.saveString(context, "ApiPath", path, locationString);
    }

    public static String getDB(Context context){
        // saved DB
        return HexSharedPreferences.getString(context, "DB", defDB, locationString);
    }

    public static void setDB(Context context, String DB){
        HexSharedPreferences.saveString(context, "DB", DB, locationString);
    }

    public static String getAndroidID(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean getCheckMockLocation(Context context){
        return HexSharedPreferences.getBoolean(context, "CheckMockLocation", true, locationString);
    }

    public static void setCheckMockLocation(Context context, boolean checkMockLocation){
        HexSharedPreferences.saveBoolean(context, "CheckMockLocation", checkMockLocation, locationString);
    }

    /**
     * A cached value of 0 counts as not loaded, so a stored gap of 0 is re-read on every call;
     * when nothing is stored, -1 is returned and cached.
     */
    public static long getServerTimeGap(Context context){
        if (timeGap != 0){
            return timeGap;
        }else{
            timeGap = HexSharedPreferences.getLong(context, "ServerTimeGap", -1, locationString);
            return timeGap;
        }
    }

    /**
     * Updates the cache and storage together, so later getServerTimeGap calls skip the read.
     */
    public static void setServerTimeGap(Context context, long timeGap){
        Information.timeGap = timeGap;
        HexSharedPreferences.saveLong(context, "ServerTimeGap", timeGap, locationString);
    }


    /**
     * ISO-8859-1 maps every byte value from 0 to 255 to one char, so
     * stringToBytes(bytesToString(b)) returns the same bytes as b; UTF-8 would replace invalid
     * sequences instead.
     */
    public static String bytesToString(byte[] bytes){
        String s="";
        try {
            s = new String(bytes, "ISO-8859-1");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * ISO-8859-1 is a standard charset on every Java platform, so the catch is not expected to
     * run; chars above 255 become '?'.
     */
    public static byte[] stringToBytes(String s){
        byte[] bytes=null;
        try{
            bytes = s.getBytes("ISO-8859-1");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return bytes;
    }



}
