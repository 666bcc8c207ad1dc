/*
 * Reads and writes single typed values in a named private SharedPreferences file. Each call opens
 * the file by name through get, so callers pick the file per call and no state is kept here.
 * Getters return the supplied default when the key is absent.
 */
package com.valtavel.hextools.Storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to private preferences; the last argument names the preferences file.
 * Saves use commit, so a value is readable as soon as the call returns.
 */
public class HexSharedPreferences {

    /**
     * The same name always yields the same file, so a read through any method sees what an earlier
     * save put under that key.
     */
    static SharedPreferences get(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def, String fileName) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return get(context, fileName).getString(key, def);
    }

    public static void saveString(Context context, String key, String value, String fileName) {
        get(context, fileName).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def, String fileName) {
        return get(context, fileName).getBoolean(key, def);
    }

    public static void saveBoolean(Context context, String key, boolean value, String fileName) {
        get(context, fileName).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String key, long def, String fileName) {
        return get(context, fileName).getLong(key, def);
    }

    public static void saveLong(Context context, String key, long value, String fileName) {
        get(context, fileName).edit().putLong(key, value).commit();
    }
}
