package com.valtavel.hextools.Widgets;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * One place to build the library's alert dialogs.
 */
public class HexAlertDialog {

    public AlertDialog.Builder getBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }
}
