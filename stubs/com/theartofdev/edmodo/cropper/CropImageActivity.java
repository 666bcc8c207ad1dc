// Stand-in for the Android Image Cropper library's crop screen (com.theartofdev.edmodo.cropper),
// which no registry serves: no UI; it decodes the source, centre-crops it to the requested ratio
// (whole image without one), writes a new JPEG in the cache and finishes with its file:// uri as the
// result data (RESULT_OK), or RESULT_CANCELED on any failure.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent in = getIntent();
            Uri source = in.getParcelableExtra(CropImage.SOURCE);
            int rx = in.getIntExtra(CropImage.RATIO_X, 0), ry = in.getIntExtra(CropImage.RATIO_Y, 0);
            Bitmap bitmap;
            try (InputStream stream = getContentResolver().openInputStream(source)) {
                bitmap = BitmapFactory.decodeStream(stream);
            }
            if (bitmap == null) throw new IllegalArgumentException("not an image: " + source);
            int w = bitmap.getWidth(), h = bitmap.getHeight(), cw = w, ch = h;
            if (rx > 0 && ry > 0) {
                if ((long) w * ry > (long) h * rx) cw = (int) Math.max(1, (long) h * rx / ry);
                else ch = (int) Math.max(1, (long) w * ry / rx);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
            File out = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream stream = new FileOutputStream(out)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream)) throw new IllegalStateException("not written");
            }
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(out)));
        } catch (Throwable e) { // unreadable source, out of memory, no space
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
