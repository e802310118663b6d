// Stand-in for ML Kit's InputImage (served only with Google Play services, not from Maven Central):
// it carries the bitmap that the subject segmentation stand-in reads.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public final class InputImage {
    private final Bitmap bitmap;

    private InputImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image to process; only upright images (rotation 0) are handled by this stand-in. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
