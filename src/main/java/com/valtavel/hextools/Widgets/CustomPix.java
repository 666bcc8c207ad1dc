package com.valtavel.hextools.Widgets;

import android.app.Activity;

import com.fxn.pix.Options;
import com.fxn.pix.Pix;

/** The app's own camera screen: the Pix screen under this name, started for the options' request code. */
public class CustomPix extends Pix {
    public static void start(Activity activity, Options options) {
        start(activity, options, CustomPix.class);
    }
}
