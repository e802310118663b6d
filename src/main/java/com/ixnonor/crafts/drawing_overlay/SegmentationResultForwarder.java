/*
 * Turns an ML Kit subject segmentation result into the Bitmap-or-null callback the segmentation
 * caller expects. invoke casts the task result and passes on its foreground bitmap.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult;

import kotlin.Unit;

final class SegmentationResultForwarder extends Lambda implements Function1 {
    final Function1<? super Bitmap, Unit> callback;

    SegmentationResultForwarder(Function1<? super Bitmap, Unit> fn) {
        super(1);
        this.callback = fn;
    }

    /**
     * The callback is called once either way, with null standing for no foreground bitmap in the
     * result.
     */
    public final void onSegmentationResult(SubjectSegmentationResult result) {
        Bitmap bitmap = result.getForegroundBitmap();
        if (bitmap != null) {
            this.callback.invoke(bitmap);
        } else {
            this.callback.invoke(null);
        }
    }

    @Override
    public Object invoke(Object obj) {
        onSegmentationResult((SubjectSegmentationResult) obj);
        return Unit.INSTANCE;
    }
}
