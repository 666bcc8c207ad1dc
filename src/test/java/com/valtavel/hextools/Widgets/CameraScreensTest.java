/*
 * Drives HexQRCodeScanner and HexImagePicker as far as Robolectric allows: the permission request,
 * the Settings dialog after a denial, the intents started for gallery or camera, and the results
 * sent back to the caller. deny answers the latest permission request with a refusal.
 * settingsOffered checks the dialog's text, presses its positive button and looks for the
 * app-details settings action among the started activities. Results are delivered with
 * receiveResult on the activity that started them, including one that hosts a fragment.
 */
package com.valtavel.hextools.Widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valtavel.hextools.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The QR scanner and the image picker up to the camera, the detector and the gallery, which are not here. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    /**
     * android.R.id.message is the message TextView of an AlertDialog.
     */
    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Answers the last permission request with a denial. */
    static void deny(Activity screen) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // One DENIED entry for each requested permission, so the results array has the same length
        // as the permissions array.
        int[] denied = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Calls the activity's callback directly, as the system would after the user refuses.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
    }

    /** The Settings dialog shown opens the app's settings. */
    static void settingsOffered(Activity screen, String expectedMessage) {
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(settings), message(settings).contains(expectedMessage));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before collecting the started activities.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        java.util.List<String> started = new java.util.ArrayList<>();
        // Drains every started activity, since the settings intent need not be the latest one
        // started.
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) started.add(next.getAction());
        assertTrue(started.toString(), started.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }

    @Test
    public void scannerShowsCaptionAsksForTheCameraAndAfterADenialOffersSettings() {
        Intent intent = HexQRCodeScanner.getQRCOdeScannerIntent(Robolectric.buildActivity(Activity.class).get(), "Scan the machine", 0, "qr");
        HexQRCodeScanner scanner = Robolectric.buildActivity(HexQRCodeScanner.class, intent).setup().get();

        // The caption passed in the intent shows as the scanner's heading.
        assertEquals("Scan the machine", ((TextView) scanner.findViewById(R.id.heading)).getText().toString());
        // The scanner asks for the camera as soon as it starts.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        deny(scanner);
        settingsOffered(scanner, "allow access to camera");
    }

    @Test
    public void scannerGalleryImageGoesToTheDetector() throws Exception {
        // Built without an intent, so no caption is passed.
        HexQRCodeScanner scanner = Robolectric.buildActivity(HexQRCodeScanner.class).setup().get();
        scanner.findViewById(R.id.galleryBtn).performClick();

        ShadowActivity.IntentForResult gallery = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(HexImagePicker.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery button starts the picker in gallery mode, passed in the "Mode" extra.
        assertEquals(HexImagePicker.MODE_GALLERY, gallery.intent.getIntExtra("Mode", -1));

        // A blank 40 by 40 PNG with no code in it, written to the cache so a file Uri can point at
        // it.
        File image = new File(scanner.getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker's reply carries the image Uri as a string in "data"; the scanner runs
        // detection on it and shows the no-code message in a dialog.
        shadowOf(scanner).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("data", Uri.fromFile(image).toString()));
        assertEquals("No QRCode detected in image!", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void profilePictureOffersCameraOrGalleryInABottomSheet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The sheet's choice starts the picker with request code 9, so the result comes back to
        // the host under that code.
        HexImagePicker.selectProfilePicture(host, 9);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.gallerybtn).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);
        assertEquals(HexImagePicker.MODE_GALLERY, started.intent.getIntExtra("Mode", -1));
        // SquareCrop is set on a profile picture request.
        assertTrue(started.intent.getBooleanExtra("SquareCrop", false));
        // Choosing an option closes the sheet.
        assertTrue(!sheet.isShowing());

        // A second call opens a new sheet, and its photo button starts the picker in camera mode.
        HexImagePicker.selectProfilePicture(host, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        assertEquals(HexImagePicker.MODE_CAMERA, shadowOf(host).getNextStartedActivityForResult().intent.getIntExtra("Mode", -1));
    }

    /**
     * A fragment must be a public class with a public no-argument constructor for the framework to
     * create it.
     */
    public static class CallerFragment extends Fragment {
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Keeps only an OK result for request code 9.
            if (requestCode == 9 && resultCode == Activity.RESULT_OK) result = data;
        }
    }

    @Test
    public void profilePictureAskedByAFragmentComesBackToIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CallerFragment caller = new CallerFragment();
        host.getSupportFragmentManager().beginTransaction().add(caller, "caller").commitNow();
        // The fragment overload starts the picker on behalf of the fragment.
        HexImagePicker.selectProfilePicture(caller, 9);
        ShadowDialog.getLatestDialog().findViewById(R.id.gallerybtn).performClick();

        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The start is recorded on the host activity; receiveResult delivers the reply there, and
        // FragmentActivity passes it on to the fragment with request code 9.
        shadowOf(host).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", "file:///face.jpeg"));
        assertEquals("file:///face.jpeg", caller.result.getStringExtra("data"));
    }

    @Test
    public void pickerWithoutPermissionAsksAndAfterADenialOffersSettings() {
        Intent camera = new Intent(RuntimeEnvironment.getApplication(), HexImagePicker.class).putExtra("Mode", HexImagePicker.MODE_CAMERA);
        HexImagePicker picker = Robolectric.buildActivity(HexImagePicker.class, camera).setup().get();
        // Camera mode asks for a set of permissions that includes CAMERA.
        assertTrue(java.util.Arrays.asList(shadowOf(picker).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        deny(picker);
        // A denial finishes the picker.
        assertTrue(picker.isFinishing());

        // A second picker, started after the denial, shows the Settings dialog without another
        // call to deny.
        picker = Robolectric.buildActivity(HexImagePicker.class, camera).setup().get();
        settingsOffered(picker, "turn \"Camera\" on");
    }
}
