/*
 * Shows a live camera preview on a SurfaceView with a semi-transparent image on top of it, which
 * the user can move, scale and fade. The image comes from a content URI passed in the intent extra
 * "bitmap_uri". It is decoded once in onCreate and handed to Glide. Dragging and pinching position
 * and scale the overlay, and two seek bars set its opacity and zoom; the lock toggle stops touch
 * handling and the zoom bar. The camera is opened in surfaceCreated only once CAMERA permission is
 * held; otherwise it requests permission with code 100, and onRequestPermissionsResult calls
 * surfaceCreated again with the saved holder, while surfaceDestroyed releases the camera.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

import com.ixnonor.crafts.R;

public final class CameraOverlayActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    private RelativeLayout cameraPreviewLayout;

    private ImageView lockImageView;
    private ImageView arrowImageView;
    private LinearLayout seekbarLayout;
    private Animation popupAnimation, popdownAnimation;
    /**
     * Starts true because the panel first appears at its laid-out position; each arrow tap picks
     * an animation from this flag and then flips it.
     */
    private boolean panelExpanded = true;

    /**
     * Absolute Y positions captured after layout. Their difference, the panel height minus 56dp,
     * is the translationY that slides the panel down when collapsing.
     */
    private float seekbarStartY;
    private float collapsedTranslationY;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView overlayImageView;
    private SeekBar opacitySeekBar;
    private SeekBar zoomSeekBar;
    private Bitmap finalBitmap;

    private Camera camera;
    /**
     * offsetX/offsetY accumulate the drag translation applied to the overlay;
     * lastTouchX/lastTouchY hold the previous pointer position so each move adds only its delta.
     */
    private float offsetX, offsetY, lastTouchX, lastTouchY;
    /**
     * Shared by the zoom bar and the pinch detector, so each continues from the last value either
     * one set.
     */
    private float scale = 1.0f;
    private boolean locked = false;
    private boolean bitmapLoaded = false;

    private ScaleGestureDetector scaleDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_overlay);

        cameraPreviewLayout = findViewById(R.id.cameraPreviewLayout);
        lockImageView = findViewById(R.id.lockImageView);
        arrowImageView = findViewById(R.id.arrowImageView);
        seekbarLayout = findViewById(R.id.seekbarLayout);

        popupAnimation = AnimationUtils.loadAnimation(this, R.anim.popup_animation);
        popdownAnimation = AnimationUtils.loadAnimation(this, R.anim.popdown_animation);
        float paddingInDp = 56;
        float paddingInPx = paddingInDp * getResources().getDisplayMetrics().density;

        // Posted so it runs after the layout pass, when getY and getHeight return measured values.
        // For example, Y 1500, height 400 and density 3 give padding 168, collapsed 1732, and a
        // slide of 232px.
        seekbarLayout.post(() -> {
            seekbarStartY = seekbarLayout.getY();
            collapsedTranslationY = seekbarStartY + seekbarLayout.getHeight()-paddingInPx;
        });

        // Collapsing moves the panel down by collapsedTranslationY minus seekbarStartY and turns
        // the arrow to 270 degrees; expanding returns translation to 0 and the arrow to 90. The
        // XML view animation and the 200 ms property animations run together.
        arrowImageView.setOnClickListener(v -> {
            if (panelExpanded) {
                seekbarLayout.startAnimation(popdownAnimation);
                ObjectAnimator.ofFloat(seekbarLayout, "translationY", collapsedTranslationY - seekbarStartY).setDuration(200).start();
                arrowImageView.animate().rotation(270f).setDuration(200).start();
            } else {
                seekbarLayout.startAnimation(popupAnimation);
                ObjectAnimator.ofFloat(seekbarLayout, "translationY", 0f).setDuration(200).start();
                arrowImageView.animate().rotation(90f).setDuration(200).start();
            }
            panelExpanded = !panelExpanded;
        });


        // Besides swapping the icon and enabling or disabling the zoom bar, the locked flag makes
        // onTouchEvent ignore drags and pinches; opacity stays adjustable.
        lockImageView.setOnClickListener(v -> {
            if (locked) {
                locked = false;
                lockImageView.setImageResource(R.drawable.lock_keyhole_open);
                zoomSeekBar.setEnabled(true);
            } else {
                locked = true;
                lockImageView.setImageResource(R.drawable.lock_keyhole);
                zoomSeekBar.setEnabled(false);
            }
        });



        // Bind views
        surfaceView = findViewById(R.id.camera_preview);
        overlayImageView = findViewById(R.id.overlay_image);
        opacitySeekBar = findViewById(R.id.opacity_seekbar);
        zoomSeekBar = findViewById(R.id.zoom_seekbar);

        // Get Bitmap from extras
        Intent intent = getIntent();
        // When the extra is absent, finalBitmap stays null and Glide is given null. An IOException
        // while opening or reading is rethrown unchecked, which ends onCreate.
        String bitmapUri = intent.getStringExtra("bitmap_uri");
        if (bitmapUri != null) {
            try (InputStream in = getContentResolver().openInputStream(Uri.parse(bitmapUri))) {
                finalBitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        bitmapLoaded = true;

        // Load bitmap into ImageView
        Glide.with(this)
                .load(finalBitmap)
                .fitCenter()
                .into(overlayImageView);

        // Starts at 30%, (int)(255 * 0.30) = 76, matching the opacity bar's default progress of 30
        // set below.
        overlayImageView.setImageAlpha((int) (255 * 0.30));

        // camera setup
        surfaceView.getHolder().addCallback(this);

        // Opacity SeekBar listener
        opacitySeekBar.setProgress(30);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is read as a percentage of full alpha; for example, 50 gives (int)(255
                // * 0.5) = 127.
                double alpha = progress / 100.0;
                overlayImageView.setImageAlpha((int) (255 * alpha));
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // Zoom SeekBar listener
        int defaultProgress = (int) ((1.0f / 4.0f) * 100);
        zoomSeekBar.setProgress(defaultProgress);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!locked) {
                    // Map progress (0..100) to zoom (0.5x..2.5x)
                    scale = 0.5f + ((progress / 100f) * 2.0f);
                    overlayImageView.setScaleX(scale);
                    overlayImageView.setScaleY(scale);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        // Multiplies the current scale by the gesture's factor and clamps it to 0.5–3.0, a wider
        // range than the bar's 0.5–2.5. For example, 2.8 times 1.2 gives 3.36, which is clamped to
        // 3.0. The zoom bar's position is not updated here.
        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                scale = Math.max(0.5f, Math.min(scale, 3.0f)); // Limit scale range
                overlayImageView.setScaleX(scale);
                overlayImageView.setScaleY(scale);
                return true;
            }
        });

        // An enabled callback takes over the back press, so the activity ends only through the
        // dialog's Exit button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showExitConfirmation();
            }
        });
    }

    /**
     * Exit calls finish; Cancel only dismisses the dialog and keeps the current overlay state.
     */
    private void showExitConfirmation() {
        new AlertDialog.Builder(this)
                .setTitle("Exit Confirmation")
                .setMessage("Are you sure? You will lose your current progress.")
                .setPositiveButton("Exit", (dialog, which) -> finish())
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) { // same request code as used when requesting the camera permission
            // On grant, the camera is started with the holder that surfaceCreated stored before it
            // asked for permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted! Now start camera
                surfaceCreated(surfaceHolder);
            }
            else {
                // After a denial, a false rationale result means the system will not prompt again.
                // The dialog therefore opens the app's details settings page, built from a package
                // URI.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Camera Permission Denied")
                            .setMessage("You have denied camera permission permanently. Please enable it in settings.")
                            .setPositiveButton("Open Settings", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton("Cancel", null)
                            .show();
                }

            }
        }
    }

    /**
     * Receives touches that no child view consumed. Every event goes to the scale detector first,
     * then single-pointer down and move drive dragging.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) return false; // guard

        if (locked) return false;
        scaleDetector.onTouchEvent(event);

        // getAction is unmasked, so multi-pointer actions such as a second finger going down fall
        // to the default branch and leave the last position untouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down does nothing else, but it falls through to record the start position, so
                // the first move's delta is measured from where the finger landed.
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, last (100,200) and now (110,195) add (10,-5) to the offsets.
                float deltaX = event.getX() - lastTouchX;
                float deltaY = event.getY() - lastTouchY;

                offsetX += deltaX;
                offsetY += deltaY;

                // Translate overlayImageView instead of moving touch view
                overlayImageView.setTranslationX(offsetX);
                overlayImageView.setTranslationY(offsetY);
                break;

            default:
                // Other actions keep the last touch position unchanged
                return true;
        }

        lastTouchX = event.getX();
        lastTouchY = event.getY();

        return true; // indicate event was handled
    }


    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        // Stored before the permission check so onRequestPermissionsResult can restart the camera
        // with this holder.
        this.surfaceHolder = holder;
        Log.d("cameraPermission", "cam accepted: "+ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA));
        // Without permission, it requests CAMERA with code 100, showing an explanation first when
        // the system suggests one, and returns without opening the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                new AlertDialog.Builder(this)
                        .setTitle("Camera Permission Needed")
                        .setMessage("This app requires camera access to function properly.")
                        .setPositiveButton("OK", (dialog, which) -> {
                            ActivityCompat.requestPermissions(CameraOverlayActivity.this,
                                    new String[]{android.Manifest.permission.CAMERA}, 100);
                        })
                        .setNegativeButton("Cancel", null)
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 100);
            }

            return;
        }

        // Camera.open() opens the first back-facing camera and returns null if there is none,
        // hence the null checks below. A rotation of 90 degrees turns the preview for portrait
        // display.
        camera = Camera.open();
        if (camera != null) camera.setDisplayOrientation(90);

        Camera.Parameters params = camera != null ? camera.getParameters() : null;

        // Enable continuous focus if available
        if (params != null && params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (params != null && params.getSupportedFocusModes() != null && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Apply updated parameters
        if (camera != null) camera.setParameters(params);

        // Start preview
        try {
            // The preview surface must be attached before startPreview, or there is nowhere to
            // draw frames.
            if (camera != null) camera.setPreviewDisplay(holder);
            if (camera != null) camera.startPreview();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Frees the camera when the surface goes away; the next surfaceCreated opens it again.
        if (camera != null) camera.release();
    }
}
