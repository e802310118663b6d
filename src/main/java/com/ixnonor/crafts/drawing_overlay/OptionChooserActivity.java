/*
 * Prepares one picture for tracing. The image comes from a gallery pick or from a link in the
 * intent. It can have its background cut out with ML Kit or be run through GPUImage sketch
 * filters, and is then written to the cache and handed by content URI to a camera-overlay or
 * screen-tracing activity. finalBitmap is the shared current image: every edit reads and replaces
 * it, and both drawing buttons send whatever it holds at click time. Each edit is guarded by a
 * flag that is never cleared in this class.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import kotlin.jvm.functions.Function1;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

import com.ixnonor.crafts.R;

import com.bumptech.glide.request.target.CustomTarget;

import kotlin.Unit;

import com.bumptech.glide.request.transition.Transition;

public final class OptionChooserActivity extends AppCompatActivity {
    /**
     * Registered in the constructor because a result launcher must be registered before the
     * activity is started; onCreate launches it only for the gallery flow.
     */
    private final androidx.activity.result.ActivityResultLauncher<String> pickImageLauncher;
    private String imageLink = "";

    public OptionChooserActivity() {
        // The callback runs after onCreate has looked up the views, so sample_image and the
        // buttons are set when it uses them. A null uri means the picker closed without a choice,
        // and the activity then goes back.
        androidx.activity.result.ActivityResultLauncher<String> launcher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                try {
                    // Holder handed to the segmentation handler, which writes the cut-out into it;
                    // the click handlers below read finalBitmap instead.
                    Ref.ObjectRef bitmap = new Ref.ObjectRef<>();
                    // Throws IOException if the content cannot be opened or decoded, which the
                    // catch below turns into a toast.
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    bitmap.element = originalBitmap;
                    finalBitmap = originalBitmap;
                    Glide.with(this).load(originalBitmap).fitCenter().into(sample_image);

                    // Edit listeners are attached only here, after a successful pick, so in the
                    // link flow these buttons get no listener from this class.
                    removeBgButton.setOnClickListener(view -> {
                        if (!isSegmented) {
                            // Segments whatever finalBitmap holds at click time, so after a sketch
                            // conversion the sketch is what gets cut out. The flag is set only
                            // when a bitmap comes back, so a null or failed result leaves the
                            // button active for another try.
                            segmentSubject(finalBitmap, new BitmapResultHandler(this, bitmap));
                        }
                    });

                    sketchConvertButton.setOnClickListener(view -> {
                        if (!isSketchConverted) {
                            // Runs synchronously and replaces finalBitmap, so a later background
                            // removal works on the sketch; the flag stops a second filter pass
                            // stacking on the first.
                            Bitmap sketchBitmap = applySketchFilters(this, finalBitmap);
                            Glide.with(this).load(sketchBitmap).fitCenter().into(sample_image);
                            finalBitmap = sketchBitmap;
                            isSketchConverted = true;
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Failed to load image", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "No image selected", Toast.LENGTH_SHORT).show();
                this.onBackPressed();
            }
        });
        this.pickImageLauncher = launcher;
    }

    private boolean isSegmented;
    private boolean isSketchConverted;
    /**
     * Null until an image has loaded in either flow.
     */
    private Bitmap finalBitmap;
    private ImageView sample_image;
    private LinearLayout mainButtonsLayout;
    private LinearLayout removeBgButton;
    private LinearLayout sketchConvertButton;
    private LinearLayout arDrawingButton;
    private LinearLayout canvasDrawingButton;

    /**
     * Static accessors let BitmapResultHandler, a separate class, read and write these private
     * fields.
     */
    public static final ImageView getSampleImage(OptionChooserActivity activity) {
        return activity.sample_image;
    }

    public static final void setSegmented(OptionChooserActivity activity, boolean segmented) {
        activity.isSegmented = segmented;
    }

    public static final void setFinalBitmap(OptionChooserActivity activity, Bitmap bitmap) {
        activity.finalBitmap = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_chooser);

        mainButtonsLayout = findViewById(R.id.mainButtonsLayout);
        removeBgButton = findViewById(R.id.removeBgButton);
        sketchConvertButton = findViewById(R.id.sketchConvertButton);
        arDrawingButton = findViewById(R.id.arDrawingButton);
        canvasDrawingButton = findViewById(R.id.canvasDrawingButton);
        sample_image = findViewById(R.id.sample_image);

        // With the extra absent, the default false selects the link flow.
        boolean fromGallery = getIntent().getBooleanExtra("fromGallery", false);
        if (fromGallery) {
            pickImageLauncher.launch("image/*");
        } else {
            // getStringExtra gives null when the extra is absent, and String.valueOf turns that
            // into the four-character text "null", which passes the length check below.
            imageLink = String.valueOf(getIntent().getStringExtra("imageLink"));
            // Only the link flow hides this group; the gallery flow leaves it visible.
            mainButtonsLayout.setVisibility(View.GONE);
            if (imageLink.length() > 0) {
                // With fitCenter, override bounds the decoded bitmap to a 1024 by 1024 box while
                // keeping its aspect ratio: a 4000 x 3000 image arrives as 1024 x 768.
                RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap().load(imageLink).override(1024, 1024);
                requestBuilder.fitCenter().into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable drawable) {
                        super.onLoadFailed(drawable);
                        // A failed load is only logged and leaves finalBitmap null.
                        Log.d("imageFailed", "image failed to load in glide");
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Intrinsics.checkNotNullParameter(resource, "resource");
                        // finalBitmap stays null until this load finishes, and the drawing buttons
                        // do nothing until then.
                        setFinalBitmap(OptionChooserActivity.this, resource);
                        getSampleImage(OptionChooserActivity.this).setImageBitmap(resource);
                    }
                });
            }
        }

        arDrawingButton.setOnClickListener(view -> {
            // Covers the link flow before its load finishes and the gallery flow before a pick.
            if (finalBitmap == null) return;
            // Every click rewrites the same cache file, so the URI points at the latest
            // finalBitmap.
            Uri uri = this.saveBitmapToCache(this, finalBitmap);
            Intent intent = new Intent(this, CameraOverlayActivity.class);

            // Pass the URI as a string to the next activity
            intent.putExtra("bitmap_uri", uri.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        });

        canvasDrawingButton.setOnClickListener(view -> {
            if (finalBitmap == null) return;
            Uri uri = this.saveBitmapToCache(this, finalBitmap);
            Intent intent = new Intent(this, ScreenTracingActivity.class);

            // Pass the URI as a string to the next activity
            intent.putExtra("bitmap_uri", uri.toString());
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        });

    }

    /**
     * Runs ML Kit subject segmentation asynchronously and calls onResult once per call. It passes
     * the foreground bitmap on success, or null when the result has none or the task fails. Task
     * listeners added without an executor run on the main thread, so the handler can update views
     * directly.
     */
    public final void segmentSubject(Bitmap bitmap, Function1<? super Bitmap, Unit> onResult) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(onResult, "onResult");

        // Rotation 0 treats the bitmap as already upright.
        com.google.mlkit.vision.common.InputImage image = com.google.mlkit.vision.common.InputImage.fromBitmap(bitmap, 0);
        Intrinsics.checkNotNullExpressionValue(image, "fromBitmap(bitmap, 0)");

        // Without enableForegroundBitmap the result's foreground bitmap is null, and the caller
        // would only ever receive null.
        com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions options = new com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions.Builder().enableForegroundBitmap().build();
        com.google.mlkit.vision.segmentation.subject.SubjectSegmenter segmenter = com.google.mlkit.vision.segmentation.subject.SubjectSegmentation.getClient(options);
        Intrinsics.checkNotNullExpressionValue(segmenter, "getClient(options)");

        com.google.android.gms.tasks.Task task = segmenter.process(image);

        Function1 fn = new SegmentationResultForwarder(onResult);
        task.addOnSuccessListener(result -> fn.invoke(result))
                .addOnFailureListener(e -> {
                    e.printStackTrace(); // Handle errors
                    onResult.invoke(null);
                });
    }

    /**
     * Chains three GPUImage passes, each taking the previous pass's output. Grayscale runs first,
     * then the sketch filter on the gray image, then contrast on the sketch.
     */
    public final Bitmap applySketchFilters(Context context, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");

        jp.co.cyberagent.android.gpuimage.GPUImage processor = new jp.co.cyberagent.android.gpuimage.GPUImage(context);
        processor.setFilter(new jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter());
        Bitmap processedBitmap = processor.getBitmapWithFilterApplied(bitmap);
        processor.setFilter( new GPUImageSketchFilter());
        processedBitmap = processor.getBitmapWithFilterApplied(processedBitmap);
        processor.setFilter( new jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter());
        processedBitmap = processor.getBitmapWithFilterApplied(processedBitmap);

        Intrinsics.checkNotNullExpressionValue(processedBitmap, "processedBitmap");
        return processedBitmap;
    }


    /**
     * Writes the bitmap as PNG to one fixed file in the app cache, overwriting any earlier one,
     * and returns a FileProvider content URI for it.
     */
    public final Uri saveBitmapToCache(Context context, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");

        File file = new File(context.getCacheDir(), "temp_bitmap.png");
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            // Passed on unchecked, as callers declare no exceptions
            throw sneakyThrow(e);
        }
        try {
            // PNG is lossless, so compress ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (Throwable e) {
            // closeFinally closes the stream and, if closing also fails, attaches that failure to
            // e as suppressed before e is rethrown.
            kotlin.io.CloseableKt.closeFinally(outputStream, e);
            throw e;
        }
        // The stream is closed before the URI is built, so a reader sees the complete PNG. The
        // authority below must match a FileProvider configured for this app that covers the cache
        // directory, or getUriForFile throws IllegalArgumentException.
        kotlin.io.CloseableKt.closeFinally(outputStream, null);

        // Get URI for the file
        Uri bitmapUri = FileProvider.getUriForFile(
                context,
                context.getPackageName() + ".my.package.name.provider",
                file
        );
        Intrinsics.checkNotNullExpressionValue(bitmapUri, "getUriForFile(\n         …           file\n        )");

        return bitmapUri;
    }

    /**
     * Rethrows any throwable, checked or not, with no throws clause needed at the call site,
     * because T is inferred as RuntimeException there. The return type only lets callers write
     * throw sneakyThrow(e); the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
