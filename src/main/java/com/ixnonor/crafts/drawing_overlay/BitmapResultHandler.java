package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;
import android.widget.Toast;

import cf.l_2;

import com.bumptech.glide.Glide;

import df.n_2;
import df.v_2;

import qe.x_2;

/**
 * Receives the segmentation result. It updates the activity's image, flags and final bitmap, or
 * shows a message when no bitmap arrives.
 */
final class BitmapResultHandler extends n_2 implements l_2 {

    final v_2<Bitmap> bitmapRef;

    final OptionChooserActivity activity;

    BitmapResultHandler(OptionChooserActivity activity, v_2<Bitmap> bitmap) {
        super(1);
        this.activity = activity;
        this.bitmapRef = bitmap;
    }

    public final void onBitmapReady(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            Glide.with(activity).load(resultBitmap).q()
                .into(OptionChooserActivity.getSampleImage(activity));
            OptionChooserActivity.setSegmented(activity, true);
            OptionChooserActivity.setFinalBitmap(activity, resultBitmap);
            // Keeps the shared holder in step with finalBitmap.
            bitmapRef.b = resultBitmap;
        } else {
            // Every null result lands here, including segmentation failures, not only while the
            // model is downloading.
            Toast.makeText(activity, "Model is downloading, please try again in a few seconds.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object i(Object obj) {
        onBitmapReady((Bitmap) obj);
        return x_2.a;
    }
}
