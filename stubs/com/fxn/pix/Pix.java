// Stand-in for the Pix camera picker library (com.fxn.pix), which no registry serves: the camera is
// a device, so this screen hands the capture to the system camera app (ACTION_IMAGE_CAPTURE into a
// new jpg under the options' path) and returns that photo's file:// uri string in an ArrayList under
// IMAGE_RESULTS with RESULT_OK, or RESULT_CANCELED when no photo was taken.
package com.fxn.pix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;

public class Pix extends AppCompatActivity {
    public static final String IMAGE_RESULTS = "image_results";
    static final String OPTIONS = "options";
    private static final int CAPTURE = 1;
    private File photo;

    public static void start(Activity context, Options options) { start(context, options, Pix.class); }

    /** Starts the given Pix screen for result under the options' request code. */
    protected static void start(Activity context, Options options, Class<? extends Pix> screen) {
        context.startActivityForResult(new Intent(context, screen).putExtra(OPTIONS, options),
                options.getRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) { // back from the camera after being recreated
            String kept = savedInstanceState.getString("photo");
            photo = kept == null ? null : new File(kept);
            return;
        }
        try {
            Options options = (Options) getIntent().getSerializableExtra(OPTIONS);
            File base = getExternalFilesDir(null);
            File dir = new File(base != null ? base : getCacheDir(), options == null ? "pix" : options.getPath());
            dir.mkdirs();
            photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)), CAPTURE);
        } catch (Exception e) { // no camera app, or file:// refused
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) outState.putString("photo", photo.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE) return;
        if (resultCode == RESULT_OK && photo != null && photo.length() > 0) {
            ArrayList<String> list = new ArrayList<>();
            list.add(Uri.fromFile(photo).toString());
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, list));
        } else {
            if (photo != null) photo.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
