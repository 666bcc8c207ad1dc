package com.valtavel.hextools.Widgets;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.HapticFeedbackConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtavel.hextools.Helper.HexLog;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.R;

/**
 * It is the Activity class to scan the QR codes.
 * It renders internal camera view to detect and
 * decode the QRCode.
 *
 */
public class HexQRCodeScanner extends AppCompatActivity {

    /*---- Libraries ----*/
    BarcodeDetector barcode;
    CameraSource cameraSource;

    /*---- Variables ----*/
    String label;
    boolean qrcodescanned = false;

    int REQUEST_IMAGE = Information.getUniqueID();
    /*---- Components ----*/
    SurfaceView cameraView;
    TextView heading;
    SurfaceHolder holder;
    int defCameraFacing = CameraSource.CAMERA_FACING_BACK;

    FloatingActionButton galleryBtn;

    /**
     * Only the gallery pick started by the button is handled here; any other request code or a
     * cancelled pick falls through to the superclass only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The picker is expected to return the image location as a string extra named "data",
            // not in the Intent's own data URI.
            Uri uri = Uri.parse(data.getStringExtra("data"));
            Bitmap bitmap;
            boolean found = false;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                // The detector of initScanner was released in onStop, and this result arrives before
                // onResume builds a new one, so the image gets a detector of its own.
                BarcodeDetector detector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
                SparseArray<Barcode> barcodes = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
                detector.release();
                // When several codes are found in one image, only the first entry of the array is
                // used.
                if (barcodes.size() != 0) {
                    HexLog.e("detector", barcodes.valueAt(0).rawValue);
                    onQrCodeDetected(barcodes.valueAt(0).rawValue);
                    found = true;
                }
            } catch (Exception e) {
                // Any failure, such as an unreadable image, leaves found false, so the user sees
                // the same message as for an image without a code.
                e.printStackTrace();
            }
            if (!found) {
                new HexAlertDialog().getBuilder(this).setPositiveButton("OK", null).setMessage("No QRCode detected in image!").create().show();
            }


        }
    }

    /**
     * Creates an Intent to Start the
     * HexQRCodeScanner Activity. It needs
     * Activity-context(<i>activity</i>) for
     * performing context related operations, Display Heading(<i>caption</i>) on top of
     * the camera view that will be shown during the QRCode scan and returns
     * the Intent that can be used to start an activity with startActivityForResult().
     *
     * @param activity Activity Context
     * @param caption  Text Heading
     * @return Intent - to starts the HexQRCodeScanner Activity
     * @see #getQRCodeFromResult(Intent)
     */
    public static Intent getQRCOdeScannerIntent(Activity activity, String caption, int defCameraFacing, String label) {
        Intent intent = new Intent(activity, HexQRCodeScanner.class);
        intent.putExtra("caption", caption);
        intent.putExtra("defCameraFacing", defCameraFacing);
        intent.putExtra("label", label);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_scanner);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        cameraView = findViewById(R.id.cameraView);
        heading = findViewById(R.id.heading);
        cameraView = findViewById(R.id.cameraView);
        galleryBtn = findViewById(R.id.galleryBtn);
        // Keeps the camera surface on top of the window background while still letting views in
        // the layout overlay it.
        cameraView.setZOrderMediaOverlay(true);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HexImagePicker.openImagePicker(HexQRCodeScanner.this, REQUEST_IMAGE, HexImagePicker.MODE_GALLERY, false, false, false);
            }
        });

        // The flag only records surface availability; the camera is started by the waiting thread
        // in initScanner, not here.
        cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceCreated = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                surfaceCreated = true;
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceCreated = false;
            }
        });
        label = getIntent().getStringExtra("label");
        // Falls back to 0 when the caller passed no value; the number is passed straight to
        // CameraSource.Builder.setFacing.
        defCameraFacing = getIntent().getIntExtra("defCameraFacing", defCameraFacing);
        // A null caption hides the heading entirely, while an empty string keeps it visible but
        // blank.
        if (getIntent().getStringExtra("caption") != null) {
            heading.setVisibility(View.VISIBLE);
            heading.setText(getIntent().getStringExtra("caption"));
        } else {
            heading.setVisibility(View.GONE);
        }
    }

    /**
     * Written on the UI thread by the surface callbacks and polled by a background thread in
     * initScanner.
     */
    volatile boolean surfaceCreated = false;

    /**
     * Initiates the components for Barcode detection and processing
     */
    public void initScanner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission nothing is built; the scanner is set up again from
            // onRequestPermissionsResult once access is granted.
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                requestCameraPermission();
                return;
            }
        }

        // After a pause without a stop the last camera source is still started; it is released,
        // with its detector, before new ones are built.
        try {
            cameraSource.release();
        } catch (Exception ignored) {
        }
        barcode = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        // An unusable detector closes the activity, and no camera source is built.
        if (!barcode.isOperational()) {

            Toast.makeText(getApplicationContext(), "Sorry, Couldn't setup the detector", Toast.LENGTH_LONG).show();
            this.finish();
            return;
        }
        // The requested fps and preview size are hints; the camera may pick the closest supported
        // values.
        cameraSource = new CameraSource.Builder(this, barcode)
                .setFacing(defCameraFacing)
                .setRequestedFps(10)
                .setAutoFocusEnabled(true)
                .setRequestedPreviewSize(1920, 1024).build();
        // CameraSource.start needs a ready surface, which may not exist yet in onResume, so this
        // thread polls every 100 ms until the surface callback sets the flag or the activity is
        // destroyed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!surfaceCreated && !isDestroyed()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the permission can change while the thread is
                        // waiting.
                        if (!isDestroyed() && ContextCompat.checkSelfPermission(HexQRCodeScanner.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                cameraSource.start(cameraView.getHolder());
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Sorry, Couldn't start the camera", Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                });
            }
        }).start();

        // Detections arrive on a detector thread and can keep arriving after the first hit, so the
        // flag below lets only the first result through.
        barcode.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> QrCodes = detections.getDetectedItems();
                if (QrCodes.size() > 0) {
                    if (!qrcodescanned) {
                        // String.valueOf turns a null raw value into the text "null" rather than
                        // passing null on.
                        String rawValue = String.valueOf(QrCodes.valueAt(0).rawValue);
                        onQrCodeDetected(rawValue);
                    }
                }
            }
        });
    }

    /**
     * Releases all the resources of HexQRCodeScanner and passes the QRCode Data
     * to Parent Activity
     *
     * @param result - Raw QRCode data
     */
    public void onQrCodeDetected(String result) {
        // Set first so later frames already queued to the processor do not report the result a
        // second time.
        qrcodescanned = true;
        heading.setHapticFeedbackEnabled(true);
        heading.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        // Releasing here stops further detection; onStop calls release again inside a try block.
        barcode.release();
        Intent intent = new Intent();
        intent.putExtra("data", result);
        try {
            intent.putExtra("type", "barcode");
            intent.putExtra("label", label);

        } catch (Exception ignored) {
        }
        setResult(RESULT_OK, intent);
        // The caller reads the result with getQRCodeFromResult, along with the "type" and "label"
        // extras set here.
        finish();
    }

    /**
     * Returns the Raw QRCode Data that is passed from HexQRCodeScanner Activity, which can be
     * intent data in {@link #onActivityResult(int, int, Intent)}
     *
     * @param mIntent - from {@link #onActivityResult(int, int, Intent)}
     * @return String - Raw QRCode String
     */
    public static String getQRCodeFromResult(Intent mIntent) {
        return mIntent.getStringExtra("data");
    }

    AlertDialog alertDialog;
    int REQUEST_CAMERA_PERMISSION = Information.getUniqueID();

    /**
     * Requests for Camera Permission, or points the user to the app settings
     * once the permission has been denied.
     */
    public void requestCameraPermission() {
        // After an earlier denial the system prompt is skipped and the user is sent to app
        // settings instead; an old dialog is dismissed first so only one is shown.
        if (Information.getCamerPermissionDeniedOnce(getApplicationContext())) {
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            (alertDialog = new HexAlertDialog().getBuilder(this)
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HexQRCodeScanner.this.finish();
                        }
                    }).setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Information.openAppSettings(HexQRCodeScanner.this, REQUEST_CAMERA_PERMISSION);

                        }
                    }).create()).setMessage("To scan the QR code, allow access to camera. Tap Settings > Permissions, and turn camera on");
            // Not cancelable so the user must either open settings or leave the scanner.
            alertDialog.setCancelable(false);
            alertDialog.show();
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // The permissions and grantResults arrays are parallel; only the CAMERA entry updates
            // the stored denial state.
            for (int i = 0; i < grantResults.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {
                    Information.setCameraPermissionResult(getApplicationContext(), grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }

            // A denial reopens the request path, which now shows the settings dialog rather than
            // looping on the system prompt.
            if (Information.getCamerPermissionDeniedOnce(getApplicationContext())) {
                requestCameraPermission();
            } else {

                initScanner();
            }
        }

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Both objects may still be null when permission was never granted, so each call is
        // wrapped separately.
        try {
            barcode.release();
        } catch (Exception ignored) {
        }
        try {
            cameraSource.stop();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        // Called on every resume, so detector and camera source are rebuilt each time the activity
        // returns to the foreground.
        initScanner();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
