// Stand-in for ML Kit's SubjectSegmentationResult (not served from Maven Central).
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;

public final class SubjectSegmentationResult {
    private final Bitmap foregroundBitmap;

    SubjectSegmentationResult(Bitmap foregroundBitmap) {
        this.foregroundBitmap = foregroundBitmap;
    }

    /** The subject on a transparent background, or null when no subject was found. */
    public Bitmap getForegroundBitmap() {
        return foregroundBitmap;
    }
}
