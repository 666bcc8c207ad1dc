// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo.cropper), which no registry
// serves: CropImage.activity(uri)[.setAspectRatio(x, y)].start(activity) starts CropImageActivity,
// which centre-crops the image to the ratio (whole image without one) into a new JPEG in the cache
// and returns its file:// uri; getActivityResult reads it back.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String SOURCE = "source", RATIO_X = "ratioX", RATIO_Y = "ratioY";

    private CropImage() {}

    public static ActivityBuilder activity(Uri uri) { return new ActivityBuilder(uri); }

    /** The result of a crop, or null without a result intent. */
    public static ActivityResult getActivityResult(Intent data) {
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private int ratioX, ratioY;

        ActivityBuilder(Uri source) { this.source = source; }

        public ActivityBuilder setAspectRatio(int x, int y) { ratioX = x; ratioY = y; return this; }

        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class)
                    .putExtra(SOURCE, source).putExtra(RATIO_X, ratioX).putExtra(RATIO_Y, ratioY),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) { this.uri = uri; }

        public Uri getUri() { return uri; }
    }
}
