/*
 * Thin wrappers over android.util.Log that log a null message as the text "null".
 */
package com.valtavel.hextools.Helper;

import android.util.Log;

public class HexLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
