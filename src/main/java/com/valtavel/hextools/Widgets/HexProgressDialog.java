/*
 * Wraps a plain Dialog with a title-less, transparent-backed window sized to the screen width, and
 * forwards message, show, dismiss and cancel calls to it.
 */
package com.valtavel.hextools.Widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valtavel.hextools.R;

public class HexProgressDialog {
    Dialog dialog;
    TextView message;
    Context context;

    public HexProgressDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.hex_progress_dialog);

        int[] sizeArray = getDeviceWidthAndHeight(context);
        // The dialog takes four fifths of the screen width: 1080 px gives 1080 - 216 = 864 px.
        int width = sizeArray[0] - sizeArray[0] / 5;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable by default, so Back or an outside tap leaves it open until
        // setCancelable(true) or dismiss.
        dialog.setCancelable(false);
        message = dialog.findViewById(R.id.message);
    }

    private static int[] getDeviceWidthAndHeight(Context context) {
        int height = 0;
        int width = 0;
        Display display;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display.getSize exists from API 13; older devices fall back to getWidth and getHeight.
        // Only the width is used by the constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display = wm.getDefaultDisplay();

            display.getSize(size);

            width = size.x;
            height = size.y;
        } else {
            display = wm.getDefaultDisplay();

            width = display.getWidth(); // deprecated
            height = display.getHeight(); // deprecated
        }
        return new int[]{width, height};
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // Exceptions from dismiss are dropped silently, while cancel prints them.
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }

    public void cancel() {
        try {
            dialog.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMessage(String msg) {
        message.setText(msg);
    }

    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }

    public void show() {
        // Showing is skipped when the context is a finishing Activity; other contexts show the
        // dialog directly.
        if (context instanceof Activity) {
            if (!((Activity)context).isFinishing())
                dialog.show();
        }
        else
            dialog.show();
    }
}
