/*
 * Drives HexImagePicker under Robolectric by answering the gallery, crop and camera intents it
 * starts with receiveResult. It then checks the CroppedImage.jpeg the picker writes into its cache
 * and the result it finishes with. waitUntil drains the main looper between checks because
 * compression, Glide loading and sending finish off the main thread and post back. The last test
 * grants nothing, to cover the permission request and its denial.
 */
package com.valtavel.hextools.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.divyanshu.colorseekbar.ColorSeekBar;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valtavel.hextools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The image picker's pick, compress, crop and send, with the gallery answer, crop screen and camera stand-in handed back. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerFlowTest {

    /**
     * Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each round so that
     * work posted back from background threads runs; a condition never met fails as "timed out".
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * With READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and CAMERA granted before setup, the picker's first
     * started activity for result is the gallery or camera intent itself; "AutoCrop" decides
     * whether a crop follows the pick.
     */
    static HexImagePicker open(int mode, boolean autoCrop) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HexImagePicker.class).putExtra("Mode", mode).putExtra("AutoCrop", autoCrop);
        return Robolectric.buildActivity(HexImagePicker.class, intent).setup().get();
    }

    /**
     * Only the dimensions matter to the picker's sampling and cropping, so the bitmap's pixels are
     * left as created.
     */
    static File image(Activity screen, String name, int w, int h) throws Exception {
        File file = new File(screen.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * inJustDecodeBounds fills outWidth and outHeight without decoding pixels, giving a string
     * such as "1200x600" to compare.
     */
    static String size(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        return bounds.outWidth + "x" + bounds.outHeight;
    }

    /**
     * Waits for isFinishing because the result is set only after the send work completes off the
     * main thread; anything but RESULT_OK fails here.
     */
    static Intent send(HexImagePicker picker) throws InterruptedException {
        picker.findViewById(R.id.sendbtn).performClick();
        waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    @Test
    public void galleryPickIsCompressedCroppedAndSentWithCaption() throws Exception {
        HexImagePicker picker = open(HexImagePicker.MODE_GALLERY, false);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File compressed = new File(picker.getCacheDir(), "CroppedImage.jpeg");
        // The 2400x1200 pick comes out as 1200x600, exactly half on each side, so its 2:1 shape
        // survives.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(picker, "big.png", 2400, 1200))));
        // latestUri moves to the compressed copy only once compression is done, so this is the
        // moment to measure the file.
        waitUntil(() -> Uri.fromFile(compressed).equals(picker.latestUri));
        assertEquals("1200x600", size(compressed)); // sampled down towards 600

        picker.findViewById(R.id.cropbtn).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        // The crop screen is built from the exact intent the picker started, and its result goes
        // back unchanged, so the picker gets the cropper's default: from 1200x600, a 600x600
        // square.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The file name stays the same after cropping, so only its size shows that the
        // recompressed crop has been written.
        waitUntil(() -> size(compressed).equals("600x600")); // square crop, compressed again

        ((EditText) picker.findViewById(R.id.caption)).setText("Spindle guard");
        Intent result = send(picker);
        assertEquals(Uri.fromFile(compressed).toString(), result.getStringExtra("data"));
        assertEquals("Spindle guard", result.getStringExtra("caption"));
        assertEquals("jpeg", result.getStringExtra("extension"));
    }

    @Test
    public void autoCropSendsTheCroppedImage() throws Exception {
        HexImagePicker picker = open(HexImagePicker.MODE_GALLERY, true);
        ShadowActivity.IntentForResult gallery = shadowOf(picker).getNextStartedActivityForResult();
        File compressed = new File(picker.getCacheDir(), "CroppedImage.jpeg");
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(picker, "wide.png", 2400, 1200))));
        // With AutoCrop set, the crop screen is already started when receiveResult returns, and
        // confirming the crop sends without the send button.
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        waitUntil(() -> Uri.fromFile(compressed).equals(picker.latestUri)); // the pick is compressed while the user crops

        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        for (int i = 0; i < 200 && !picker.isFinishing(); i++) Thread.sleep(25); // sent on its own thread
        // The sent "data" uri string is turned back into a file path to measure the image that was
        // actually returned.
        assertEquals("600x600", size(new File(Uri.parse(shadowOf(picker).getResultIntent().getStringExtra("data")).getPath())));
    }

    @Test
    public void cameraPhotoThatCannotBeCompressedIsKeptAsItIs() {
        HexImagePicker picker = open(HexImagePicker.MODE_CAMERA, false);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        java.util.ArrayList<String> shots = new java.util.ArrayList<>();
        // Compression has no file to read, and straight after receiveResult latestUri is still the
        // camera's own uri.
        shots.add(Uri.fromFile(new File(picker.getCacheDir(), "IMG_gone.jpg")).toString()); // no longer there
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(com.fxn.pix.Pix.IMAGE_RESULTS, shots));
        assertEquals(Uri.parse(shots.get(0)), picker.latestUri);
    }

    @Test
    public void cameraPhotoFromPixIsDrawnOnInTheChosenColourAndSent() throws Exception {
        HexImagePicker picker = open(HexImagePicker.MODE_CAMERA, false);
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(CustomPix.class.getName(), camera.intent.getComponent().getClassName());

        java.util.ArrayList<String> shots = new java.util.ArrayList<>();
        shots.add(Uri.fromFile(image(picker, "IMG_1.jpg", 800, 800)).toString());
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(com.fxn.pix.Pix.IMAGE_RESULTS, shots));
        assertEquals(Uri.fromFile(new File(picker.getCacheDir(), "CroppedImage.jpeg")), picker.latestUri);
        waitUntil(() -> picker.photoEditorView.getSource().getDrawable() != null); // Glide decodes the photo on its own threads

        picker.findViewById(R.id.drawBtn).performClick();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.photoEditorView).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.imageView).getVisibility());
        ColorSeekBar colours = picker.findViewById(R.id.colorPicker);
        // Robolectric lays nothing out by itself, so the bar is given a 400x64 frame, which also
        // runs onSizeChanged to set up its track. The track is inset by the thumb radius on both
        // sides, so x 200 is its midpoint. With radius 12, for example, the track runs from 12 to
        // 388 and (200 - 12) / 376 = 0.5. That gives position 180, hue 180 degrees, cyan.
        colours.layout(0, 0, 400, 64);
        colours.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 32, 0));
        assertEquals(Color.CYAN, colours.getColor());
        assertEquals(Color.CYAN, picker.findViewById(R.id.drawBtn).getBackgroundTintList().getDefaultColor());

        // Sending while drawing saves the drawing first and returns it.
        assertEquals(Uri.fromFile(new File(picker.getCacheDir(), "ImagePicker/temp.jpg")).toString(), send(picker).getStringExtra("data"));
    }

    /**
     * Without open() nothing is granted, so the picker first requests READ_MEDIA_IMAGES. After the
     * denial it finishes, and a second launch with the same intent offers settings instead.
     */
    @Test
    public void galleryPermissionDenialIsRememberedAndThenOffersSettings() {
        Intent gallery = new Intent(RuntimeEnvironment.getApplication(), HexImagePicker.class).putExtra("Mode", HexImagePicker.MODE_GALLERY);
        HexImagePicker picker = Robolectric.buildActivity(HexImagePicker.class, gallery).setup().get();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        CameraScreensTest.deny(picker);
        assertTrue(picker.isFinishing());

        picker = Robolectric.buildActivity(HexImagePicker.class, gallery).setup().get();
        CameraScreensTest.settingsOffered(picker, "turn \"Photos and videos\" on");
    }
}
