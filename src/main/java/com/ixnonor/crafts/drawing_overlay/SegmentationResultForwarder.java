package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;

import cf.l_2;

import df.n_2;

import nb.c_2;

import qe.x_2;

/**
 * Takes the bitmap out of the segmentation result and forwards it, or null, to the callback.
 */
final class SegmentationResultForwarder extends n_2 implements l_2 {
    final l_2<Bitmap, x_2> callback;

    SegmentationResultForwarder(l_2<? super Bitmap, x_2> fn) {
        super(1);
        this.callback = (l_2<Bitmap, x_2>) fn;
    }

    public final void onSegmentationResult(c_2 result) {
        Bitmap bitmap = result.a();
        // The two branches behave the same, since a null bitmap is forwarded as null.
        if (bitmap != null) {
            this.callback.i(bitmap);
        } else {
            this.callback.i(null);
        }
    }

    @Override
    public Object i(Object obj) {
        onSegmentationResult((c_2) obj);
        return x_2.a;
    }
}
