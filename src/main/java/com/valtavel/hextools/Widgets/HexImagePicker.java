/*
 * Runs a single-image pick flow: it takes a photo from a camera screen or a file from the gallery,
 * compresses it into the cache, and lets the user crop it or draw on it before returning it to the
 * caller. The static openImagePicker starts the activity with extras, and onCreate reads them,
 * builds the drawing editor and opens the picker at once. onActivityResult receives the image and
 * hands it to setCapturedImage or setGalleryImage, which compress it and load it into both the
 * zoom view and the editor source. latestUri is the shared state that carries the current image
 * through capture, crop, drawing and setResult. Permission outcomes are stored through Information
 * so later launches can show a settings dialog instead of asking again.
 */
package com.valtavel.hextools.Widgets;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.onimur.handlepathoz.HandlePathOz;
import br.com.onimur.handlepathoz.HandlePathOzListener;
import br.com.onimur.handlepathoz.model.PathOz;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.divyanshu.colorseekbar.ColorSeekBar;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtavel.hextools.Information.Information;
import com.valtavel.hextools.Information.RealPathUtil;
import com.valtavel.hextools.R;
import com.jsibbold.zoomage.ZoomageView;
import com.theartofdev.edmodo.cropper.CropImage;

import id.zelory.compressor.Compressor;

import ja.burhanrashid52.photoeditor.OnPhotoEditorListener;
import ja.burhanrashid52.photoeditor.OnSaveBitmap;
import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;
import ja.burhanrashid52.photoeditor.ViewType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class HexImagePicker extends AppCompatActivity {

    ImageButton backbtn, drawBtn, cropbtn;
    ProgressBar progress;
    ZoomageView imageview;
    /**
     * Current image. It is null until onActivityResult sets it, then replaced after each
     * compression, crop and drawing save. The crop button and setResult both read it.
     */
    Uri latestUri;
    FloatingActionButton send;
    EditText caption;
    PhotoEditorView photoEditorView;
    ColorSeekBar colorPicker;

    /**
     * Request codes come from Information.getUniqueID when the instance is built, and are matched
     * in onActivityResult and onRequestPermissionsResult. REQUEST_STORAGE_PERMISSION is static, so
     * it is assigned once per class load rather than once per activity.
     */
    int RESULT_CAPTURE_IMAGE = Information.getUniqueID();
    int RESULT_GALLERY_IMAGE = Information.getUniqueID();
    int REQUEST_CAMERA_PERMISSION = Information.getUniqueID();
    static int REQUEST_STORAGE_PERMISSION = Information.getUniqueID();
    Options options;


    /**
     * Launch modes compared against mode. MODE_ALL is only handled by openImagePicker, which turns
     * it into a choice of camera or gallery.
     */
    public static int MODE_CAMERA = 0;

    public static int MODE_GALLERY = 1;
    public static int MODE_ALL = 2;

    /**
     * Overwritten in onCreate from the "Mode" extra. Any value other than MODE_CAMERA makes
     * openPicker use the gallery.
     */
    int mode = MODE_CAMERA;
    AlertDialog alertDialog;

    /**
     * autoCrop opens the cropper as soon as an image arrives and sends right after a successful
     * crop. crop=false sends without showing crop. squareCrop locks the cropper to 1:1. editMode
     * is true while drawing is on. saveAndExit makes the drawing-save callback finish with a
     * result.
     */
    boolean autoCrop = false, editMode = false, squareCrop = false,crop = true, saveAndExit = false;

    /**
     * size caps both width and height in getCompressedFile, quality is the compression quality,
     * and saveInJPEG picks JPEG or PNG. onCreate gives them the defaults 600, 60 and true, and
     * openImagePicker never puts these extras, so its launches always use the defaults.
     */
    int size, quality;
    boolean saveInJPEG;

    /**
     * The root layout starts hidden, so only the external picker is seen until onActivityResult
     * shows it.
     */
    public void showActivity() {
        findViewById(R.id.parent).setVisibility(View.VISIBLE);
    }

    public void hideActivity() {
        findViewById(R.id.parent).setVisibility(View.INVISIBLE);
    }

    /**
     * Sets or clears window flag bits and writes the attributes back so the change applies. For
     * example, flags 0b0110 with bits 0b0010 and on=false gives 0b0100.
     */
    public static void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The listeners set up here use imageview, send, caption and backbtn, which are only looked up
     * further down. This works because the callbacks fire only after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.Black));

        setContentView(R.layout.activity_hex_image_picker);
        // Missing extras fall back to these defaults. Note that "SquareCrop" defaults to true
        // here.
        size = getIntent().getIntExtra("Size", 600);
        quality = getIntent().getIntExtra("Quality", 60);
        saveInJPEG = getIntent().getBooleanExtra("JPEG", true);
        mode = getIntent().getIntExtra("Mode", MODE_CAMERA);
        autoCrop = getIntent().getBooleanExtra("AutoCrop", false);
        crop = getIntent().getBooleanExtra("AllowCrop", true);
        squareCrop = getIntent().getBooleanExtra("SquareCrop", true);
        drawBtn = findViewById(R.id.drawBtn);
        colorPicker = findViewById(R.id.colorPicker);
        photoEditorView = findViewById(R.id.photoEditorView);
        photoEditorView.setVisibility(View.INVISIBLE);
        // The editor draws over photoEditorView, which is hidden until drawing mode starts. The
        // local reference is captured by the listeners below.
        PhotoEditor photoEditor = new PhotoEditor.Builder(this, photoEditorView)
                .setPinchTextScalable(true)
                .setClipSourceImage(true)
                .build();

        photoEditor.setBrushSize(10);
        colorPicker.setVisibility(View.GONE);
        // While the user drags or scales an added view, every control fades out and is hidden.
        // When the change stops, all six controls fade back in and are made visible.
        photoEditor.setOnPhotoEditorListener(new OnPhotoEditorListener() {
            @Override
            public void onEditTextChangeListener(View rootView, String text, int colorCode) {

            }

            @Override
            public void onAddViewListener(ViewType viewType, int numberOfAddedViews) {

            }

            @Override
            public void onRemoveViewListener(ViewType viewType, int numberOfAddedViews) {

            }

            @Override
            public void onStartViewChangeListener(ViewType viewType) {
                // One Animation instance is shared by all six views. The listener is attached
                // after start, and its end callback sets the visibility so the views stay hidden
                // once the fade is over.
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.imagepicker_fadeout);
                send.startAnimation(animation);
                backbtn.startAnimation(animation);
                cropbtn.startAnimation(animation);
                drawBtn.startAnimation(animation);
                colorPicker.startAnimation(animation);
                caption.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        send.setVisibility(View.INVISIBLE);
                        backbtn.setVisibility(View.GONE);
                        cropbtn.setVisibility(View.GONE);
                        drawBtn.setVisibility(View.GONE);
                        colorPicker.setVisibility(View.GONE);
                        caption.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onStopViewChangeListener(ViewType viewType) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.imagepicker_fadein);
                send.startAnimation(animation);
                backbtn.startAnimation(animation);
                cropbtn.startAnimation(animation);
                drawBtn.startAnimation(animation);
                colorPicker.startAnimation(animation);
                caption.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        send.setVisibility(View.VISIBLE);
                        backbtn.setVisibility(View.VISIBLE);
                        cropbtn.setVisibility(View.VISIBLE);
                        drawBtn.setVisibility(View.VISIBLE);
                        colorPicker.setVisibility(View.VISIBLE);
                        caption.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public  void  onTouchSourceImage(MotionEvent event){

            }
        });

        // A new bar position updates the brush color and, through updateDrawBtn, the tint of the
        // draw button.
        colorPicker.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
            @Override
            public void onColorChangeListener(int colorBarPosition) {
                photoEditor.setBrushColor(colorPicker.getColor());
                updateDrawBtn();
            }
        });

        // Toggles drawing. Turning it on swaps the zoom view for the editor and enables the brush.
        // Turning it off saves the drawing to a temp JPEG, points latestUri at it and reloads both
        // views, and the load callback swaps the views back.
        drawBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                updateDrawBtn();
                if(editMode){
                    Animation in = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.imagepicker_fadein);
                    colorPicker.setVisibility(View.VISIBLE);
                    colorPicker.startAnimation(in);
                    photoEditorView.setVisibility(View.VISIBLE);
                    photoEditor.setBrushDrawingMode(true);
                    imageview.setVisibility(View.GONE);
                }
                else{
                    Animation out = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.imagepicker_fadeout);
                    colorPicker.startAnimation(out);
                    out.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            colorPicker.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    // The picker is hidden at once while the fade-out still plays, and the
                    // animation end listener sets GONE again.
                    colorPicker.setVisibility(View.GONE);
                    photoEditor.setBrushDrawingMode(false);
                    progress.setVisibility(View.VISIBLE);
                    photoEditor.saveAsBitmap(new OnSaveBitmap() {
                        @Override
                        public void onBitmapReady(Bitmap bitmap) {
                            try {
                                // The folder is made if needed, and any old temp.jpg is deleted.
                                // Every save therefore replaces the same cache file.
                                File photo = new File(getCacheDir() + "/ImagePicker/");
                                if (!photo.exists())
                                    photo.mkdirs();

                                photo = new File(photo, "temp.jpg");
                                if (photo.exists()) {
                                    photo.delete();
                                }
                                try (FileOutputStream fos = new FileOutputStream(photo)) {
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.flush();
                                }
                                // latestUri changes only if the write succeeded. On an exception
                                // the previous image is reloaded instead.
                                latestUri =  Uri.fromFile(photo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            progress.setVisibility(View.GONE);
                            // Memory and disk caching are skipped because the same path is
                            // rewritten on every save, so a cached copy would show the old image.
                            Glide.with(HexImagePicker.this)
                                    .load(latestUri)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true).into(photoEditorView.getSource());

                            // Returning false from both callbacks lets Glide still put the
                            // drawable into imageview.
                            Glide.with(HexImagePicker.this)
                                    .load(latestUri)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true).listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    photoEditorView.setVisibility(View.INVISIBLE);
                                    imageview.setVisibility(View.VISIBLE);
                                    // saveAndExit is set only by the send button. The result is
                                    // sent after the reload, so latestUri already points at the
                                    // saved drawing.
                                    if(saveAndExit) {
                                        setResult();
                                    }
                                    return false;
                                }
                            }).into(imageview);
                        }

                        public void onFailure(Exception e) {

                        }
                    });

                }
            }
        });

        // The "Description" extra is rendered as HTML in a banner. When it is absent, the banner
        // is removed from the layout.
        LinearLayout llayout = findViewById(R.id.descll);
        TextView desctxt = findViewById(R.id.desctxt);
        if (getIntent().getStringExtra("Description") != null) {

            String description = getIntent().getStringExtra("Description");
            llayout.setVisibility(View.VISIBLE);
            desctxt.setText(Html.fromHtml(description));
        } else {
            llayout.setVisibility(View.GONE);
        }

        hideActivity();

        // Default VM policy, so file:// URIs can be handed to other activities
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A fresh default policy replaces any VM policy set earlier in the process.
        StrictMode.setVmPolicy(builder.build());

        imageview = findViewById(R.id.imageView);
        cropbtn = findViewById(R.id.cropbtn);
        caption = findViewById(R.id.caption);
        progress = findViewById(R.id.progress);
        send = findViewById(R.id.sendbtn);
        cropbtn.setVisibility(View.GONE);
        send.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        backbtn = findViewById(R.id.backbtn);
        backbtn.setOnClickListener(v -> onBackPressed());

        // The camera or gallery opens straight away, and the chosen image comes back through
        // onActivityResult.
        openPicker();

        // Removing its own listener makes a second tap do nothing. When editing, the drawing is
        // first saved through the draw button, and that save's load callback calls setResult.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress.setVisibility(View.VISIBLE);
                send.setOnClickListener(null);
                if(!editMode)
                    setResult();
                else{
                    saveAndExit = true;
                    drawBtn.callOnClick();
                }
            }

        });
    }

    /**
     * Passes MODE_ALL with crop, autoCrop and square crop all on, so the caller first sees the
     * camera/gallery bottom sheet.
     */
    public static void selectProfilePicture(Object object, int RESULT_CODE) {
        openImagePicker(object, RESULT_CODE, MODE_ALL, true, true, true);
    }

    /**
     * Back never closes the activity directly. In drawing mode it leaves drawing and saves the
     * drawing; otherwise it opens the picker again.
     */
    @Override
    public void onBackPressed() {
        if(editMode)
            drawBtn.callOnClick();
        else
            openPicker();

    }

    /**
     * object must be an Activity or a Fragment, because any other type fails the Fragment cast.
     * The camera and gallery branches start the activity from object itself, so a Fragment gets
     * its own result. Any other mode shows a bottom sheet whose buttons call this method again
     * with the same object.
     */
    public static void openImagePicker(Object object, int RESULT_CODE, int mode, boolean crop, boolean autocrop, boolean squareCrop) {
        Activity context;
        if (object instanceof Activity)
            context = (Activity) object;
        else
            context = ((Fragment) object).getActivity();
        if (mode == MODE_GALLERY) {
            Intent intent = new Intent(context, HexImagePicker.class);
            intent.putExtra("Mode", MODE_GALLERY);
            intent.putExtra("AutoCrop", autocrop);
            intent.putExtra("AllowCrop", crop);
            intent.putExtra("SquareCrop", squareCrop);
            if (object instanceof Activity)
                ((Activity) object).startActivityForResult(intent, RESULT_CODE);
            else
                ((Fragment) object).startActivityForResult(intent, RESULT_CODE);
        } else if (mode == MODE_CAMERA) {
            Intent intent = new Intent(context, HexImagePicker.class);
            intent.putExtra("Mode", MODE_CAMERA);
            intent.putExtra("AutoCrop", autocrop);
            intent.putExtra("AllowCrop", crop);
            intent.putExtra("SquareCrop", squareCrop);
            if (object instanceof Activity)
                ((Activity) object).startActivityForResult(intent, RESULT_CODE);
            else
                ((Fragment) object).startActivityForResult(intent, RESULT_CODE);
        } else {
            final BottomSheetDialog dialog = new BottomSheetDialog(context);
            View dialogView;
            if (object instanceof Activity)
                dialogView = ((Activity) object).getLayoutInflater().inflate(R.layout.profile_picture_picker_dialog, null);
            else
                dialogView = ((Fragment) object).getLayoutInflater().inflate(R.layout.profile_picture_picker_dialog, null);
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            dialogView.findViewById(R.id.photo).setOnClickListener((view -> {
                openImagePicker(object, RESULT_CODE, MODE_CAMERA, crop, autocrop, squareCrop);
                dialog.dismiss();
            }));
            dialogView.findViewById(R.id.gallerybtn).setOnClickListener((view -> {
                openImagePicker(object, RESULT_CODE, MODE_GALLERY, crop, autocrop, squareCrop);
                dialog.dismiss();
            }));
        }
    }

    /**
     * In drawing mode the button gets a bubble background tinted with the current brush color.
     * Otherwise its background is removed.
     */
    public void updateDrawBtn(){
        if(editMode){
            drawBtn.setBackground(getResources().getDrawable(R.drawable.bubble_bg_v2));
            drawBtn.setBackgroundTintList(ColorStateList.valueOf(colorPicker.getColor()));
        }
        else{
            drawBtn.setBackground(null);
        }
    }

    /**
     * Only MODE_CAMERA opens the camera, and every other mode value goes to the gallery.
     */
    public void openPicker() {
        if (mode == MODE_CAMERA) {
            openCamera();
        } else {
            openGallery();
        }
    }

    /**
     * On API 33+ it checks READ_MEDIA_IMAGES and READ_MEDIA_VIDEO, and on 23–32 it checks
     * READ_EXTERNAL_STORAGE. If these are missing and an earlier denial was stored, it shows the
     * settings dialog; otherwise it requests them. Below 23 permissions come at install time, so
     * the gallery opens directly.
     */
    public void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionDenied = false, permissionRequired = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if ((checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED))
                    permissionRequired = false;
                else if (Information.getStoragePermissionDeniedOnce(getApplicationContext()))
                    permissionDenied = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
                    permissionRequired = false;
                else if (Information.getStoragePermissionDeniedOnce(getApplicationContext()))
                    permissionDenied = true;
            }
            if (permissionDenied) {
                showPermissionNotGrantedDialog();
            } else if (permissionRequired) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // The answer arrives in onRequestPermissionsResult, which calls openPicker
                    // again so these checks run once more.
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_STORAGE_PERMISSION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                }
            } else {
                Intent galleryIntent = getGalleryIntent();
                startActivityForResult(galleryIntent, RESULT_GALLERY_IMAGE);
            }
        } else {
            Intent galleryIntent = getGalleryIntent();
            startActivityForResult(galleryIntent, RESULT_GALLERY_IMAGE);
        }
    }

    /**
     * The options are rebuilt on every call and hold RESULT_CAPTURE_IMAGE as the request code,
     * with a count of 1 for one portrait picture. The permission logic matches openGallery but
     * also requires CAMERA, and requests use REQUEST_CAMERA_PERMISSION.
     */
    public void openCamera() {
        options = Options.init().setRequestCode(RESULT_CAPTURE_IMAGE)
                .setCount(1)
                .setFrontfacing(false)
                .setSpanCount(4)
                .setMode(Options.Mode.Picture)
                .setVideoDurationLimitinSeconds(10)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .setPath("/pix/images");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionDenied = false, permissionRequired = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (((checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED)) &&
                        (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                    permissionRequired = false;
                else if (Information.getStoragePermissionDeniedOnce(getApplicationContext()))
                    permissionDenied = true;


            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) &&
                        (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED))
                    permissionRequired = false;
                else if (Information.getStoragePermissionDeniedOnce(getApplicationContext()))
                    permissionDenied = true;
            }
            if (permissionDenied) {

                showPermissionNotGrantedDialog();
            } else if (permissionRequired) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
            } else {
                openCameraActivity();
            }
        } else {
            openCameraActivity();
        }
    }

    /**
     * Uses the options built in openCamera, so openCamera must run first. onActivityResult expects
     * the result under RESULT_CAPTURE_IMAGE.
     */
    public void openCameraActivity() {
        CustomPix.start(this, options);
    }

    /**
     * When the user returns from app settings, onActivityResult sees this code and reopens the
     * picker so permissions are checked again.
     */
    int REQUEST_OPEN_SETTINGS = Information.getUniqueID();

    /**
     * Any earlier dialog is dismissed so only one is ever shown. "Not Now" finishes without
     * setting a result, and "Settings" opens the app settings under REQUEST_OPEN_SETTINGS. The
     * message depends on the mode and on API 33+, because the permission labels differ.
     */
    public void showPermissionNotGrantedDialog() {

        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        alertDialog = new HexAlertDialog().getBuilder(this)
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Information.openAppSettings(HexImagePicker.this, REQUEST_OPEN_SETTINGS);
                    }
                })
                .create();
        if (mode == MODE_CAMERA)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                alertDialog.setMessage("To capture photos and videos allow PhotoDesk access to your camera and your device's photos and media, Tap Settings > Permissions and turn \"Camera\" on and \"Photos and videos\" on.");
            } else {
                alertDialog.setMessage("To capture photos and videos allow PhotoDesk access to your camera and your device's photos and media, Tap Settings > Permissions and turn \"Camera\" on and \"Files and media\" on.");
            }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                alertDialog.setMessage("To capture photos and videos allow PhotoDesk access to your device's photos and media, Tap Settings > Permissions and turn \"Photos and videos\" on.");
            } else {
                alertDialog.setMessage("To capture photos and videos allow PhotoDesk access to your device's photos and media, Tap Settings > Permissions and turn \"Files and media\" on.");
            }
        }
        // Not cancelable, so the user must tap one of the two buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * For a camera request, each matching result is stored and the loop stops at the first denial,
     * so a denial is the last value stored. For example, images granted, video denied, camera
     * granted stores true, then false, and then stops. If no denial is recorded the picker
     * reopens; otherwise the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            for (int i = 0; i < grantResults.length; i++) {

                if (permissions[i].equalsIgnoreCase(android.Manifest.permission.READ_MEDIA_VIDEO) || permissions[i].equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES) || permissions[i].equalsIgnoreCase(Manifest.permission.CAMERA)) {

                    Information.setStoragePermissionResult(getApplicationContext(), grantResults[i] == PackageManager.PERMISSION_GRANTED);

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        break;
                    }
                }
            }

            if (!Information.getStoragePermissionDeniedOnce(getApplicationContext())) {
                openPicker();
            } else {
                finish();
            }

        } else if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // For a storage request the loop does not stop early, so the last matching permission
            // decides the stored value.
            for (int i = 0; i < grantResults.length; i++) {

                if (permissions[i].equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || permissions[i].equalsIgnoreCase(Manifest.permission.READ_MEDIA_IMAGES) || permissions[i].equalsIgnoreCase(Manifest.permission.READ_MEDIA_VIDEO)) {

                    Information.setStoragePermissionResult(getApplicationContext(), grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }

            if (!Information.getStoragePermissionDeniedOnce(getApplicationContext())) {
                openPicker();
            } else {
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * CATEGORY_OPENABLE limits the choice to items that can be opened as a stream, and the type
     * limits it to images.
     */
    private Intent getGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Runs on a new thread. The extension comes from the content resolver's MIME type; if that
     * gives none, it is the text after the last dot, for example "…/CroppedImage.jpeg" gives
     * "jpeg". With no dot, lastIndexOf gives -1, so the whole URI string is used. If an exception
     * is thrown, it is printed and the activity stays open.
     */
    public void setResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ContentResolver cR = getContentResolver();
                    MimeTypeMap mime = MimeTypeMap.getSingleton();
                    String type = mime.getExtensionFromMimeType(cR.getType(latestUri));
                    if (type == null) {
                        // Fall back to the extension in the URI
                        type = latestUri.toString().substring(latestUri.toString().lastIndexOf(".") + 1);
                    }
                    Intent i = new Intent();
                    // The caller receives the URI string under "data", the caption text under
                    // "caption" and the extension under "extension".
                    i.putExtra("data", latestUri.toString());
                    i.putExtra("caption", caption.getText().toString());
                    i.putExtra("extension", type);
                    setResult(RESULT_OK, i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both picker codes show the layout. A non-OK result, such as a cancel, finishes the
        // activity.
        if (requestCode == RESULT_CAPTURE_IMAGE || requestCode == RESULT_GALLERY_IMAGE) {
            showActivity();
            if (resultCode == RESULT_OK) {
                send.setVisibility(View.VISIBLE);
                if (requestCode == RESULT_CAPTURE_IMAGE) {
                    ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    // An empty capture list shows a toast and returns early, before the crop
                    // button is wired.
                    if (returnValue.size() == 0) {
                        Toast.makeText(getApplicationContext(), "Error occured", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        latestUri = Uri.parse(returnValue.get(0));
                        setCapturedImage(latestUri);
                    }
                } else {
                    latestUri = data.getData();
                    setGalleryImage(latestUri);
                }
                cropbtn.setVisibility(View.VISIBLE);
                // The listener is set up again after each pick and reads latestUri when tapped, so
                // it crops whatever image is current at that moment.
                cropbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(squareCrop)
                            CropImage.activity(latestUri)
                                    .setAspectRatio(1, 1)
                                    .start(HexImagePicker.this);
                        else
                            CropImage.activity(latestUri)
                                    .start(HexImagePicker.this);
                    }
                });
                // With crop off, the image is sent at once. Otherwise autoCrop opens the cropper
                // immediately, and without it the user taps crop or send.
                if(!crop){
                    send.callOnClick();
                }
                else{
                    if (autoCrop) {
                        cropbtn.callOnClick();
                    }
                }
            } else {
                finish();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A successful crop, a local file, is compressed and loaded at once like a camera
            // photo, so latestUri is the cropped image before autoCrop sends it. A cancelled crop
            // finishes the activity only in autoCrop mode; otherwise the previous image stays.
            if (resultCode == RESULT_OK) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                setCapturedImage(result.getUri());
                if (autoCrop) {
                    send.callOnClick();
                }
            } else {
                if (autoCrop) {
                    finish();
                }
            }
        } else if (requestCode == REQUEST_OPEN_SETTINGS) {
            openPicker();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The real path comes from RealPathUtil, and if that throws, a MediaStore query is used
     * instead. The file is compressed into the cache and loaded into both the zoom view and the
     * editor source, all on the calling thread.
     */
    public void setCapturedImage(Uri uri) {
        File file;
        try {
            file = new File(RealPathUtil.getRealPath(this, uri));
        } catch (Exception e) {
            String path = getRealPathFromURI(this, uri);
            file = new File(path);
        }
        latestUri = Uri.fromFile(getCompressedFile(file));
        Glide.with(HexImagePicker.this)
                .load(latestUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(imageview);

        Glide.with(HexImagePicker.this)
                .load(latestUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(photoEditorView.getSource());
    }

    /**
     * HandlePathOz works out the file path and delivers it to the callback, which compresses the
     * file, updates latestUri and loads both views. An error message is shown as a toast after the
     * loads.
     */
    public void setGalleryImage(Uri uri) {
        new HandlePathOz(this, new HandlePathOzListener.SingleUri() {
            @Override
            public void onRequestHandlePathOz(PathOz pathOz, Throwable tr) {
                File file = new File(pathOz.getPath());
                file = getCompressedFile(file);
                latestUri = Uri.fromFile(file);

                Glide.with(HexImagePicker.this)
                        .load(latestUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(imageview);

                Glide.with(HexImagePicker.this)
                        .load(latestUri)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true).into(photoEditorView.getSource());

                if (tr != null) {
                    Toast.makeText(getApplicationContext(), tr.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }).getRealPath(uri);
    }


    /**
     * With no cursor, the URI's own path is returned. Otherwise the DATA column of the first row
     * is read.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }


    /**
     * Width and height are capped at size. The output always goes to the cache directory as
     * CroppedImage.jpeg, even in PNG mode, so each call overwrites the previous output. On an
     * IOException it returns the given file uncompressed.
     */
    public File getCompressedFile(File file) {
        try {
            return new Compressor(this)
                    .setMaxWidth(size)
                    .setMaxHeight(size)
                    .setQuality(quality)
                    .setCompressFormat(saveInJPEG ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG)
                    .setDestinationDirectoryPath(getCacheDir().getAbsolutePath())
                    .compressToFile(file, "CroppedImage.jpeg");
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }

    }

    /**
     * Resolves the path the same way as setCapturedImage and returns the compressed file without
     * touching any view.
     */
    public File compressImage(Uri uri) {
        File file;
        try {
            file = new File(RealPathUtil.getRealPath(this, uri));
        } catch (Exception e) {
            String path = getRealPathFromURI(this, uri);
            file = new File(path);
        }
        return getCompressedFile(file);
    }

    /**
     * Changes the height of the content view's first child to match the visible window area, which
     * shrinks when an on-screen keyboard takes space. assistActivity must be called after
     * setContentView, because the constructor reads child 0 right away.
     */
    public static class AndroidBug5497Workaround {

        public static void assistActivity(Activity activity) {
            new AndroidBug5497Workaround(activity);
        }

        private View mChildOfContent;
        /**
         * Starts at 0, so the first layout pass always applies a height.
         */
        private int usableHeightPrevious;
        private FrameLayout.LayoutParams frameLayoutParams;

        private AndroidBug5497Workaround(Activity activity) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            mChildOfContent = content.getChildAt(0);

            // The listener runs on every layout pass, and the cached height keeps it from
            // re-laying out when nothing changed.
            mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
            frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        }

        /**
         * A drop of more than a quarter of the root height is treated as a keyboard. For example,
         * with a root of 2000 and a usable height of 1200, the difference of 800 is more than 500,
         * so the height becomes 1200. With a usable height of 1950, the difference of 50 restores
         * the height to 2000.
         */
        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            if (usableHeightNow != usableHeightPrevious) {
                int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
                int heightDifference = usableHeightSansKeyboard - usableHeightNow;
                if (heightDifference > (usableHeightSansKeyboard / 4)) {
                    // keyboard probably just became visible
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                } else {
                    // keyboard probably just became hidden
                    frameLayoutParams.height = usableHeightSansKeyboard;
                }
                mChildOfContent.requestLayout();
                usableHeightPrevious = usableHeightNow;
            }
        }

        /**
         * The visible frame excludes areas hidden by system windows, so its height is the space
         * the content can actually use.
         */
        private int computeUsableHeight() {
            Rect r = new Rect();
            mChildOfContent.getWindowVisibleDisplayFrame(r);
            return (r.bottom - r.top);
        }

    }

}
