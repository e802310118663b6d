/*
 * Handles the outcome of a background-removal request as a one-argument Kotlin function. invoke
 * casts its argument to a Bitmap, and onBitmapReady either shows and stores the cut-out on the
 * activity or, for null, shows a short toast.
 */
package com.ixnonor.crafts.drawing_overlay;

import android.graphics.Bitmap;
import android.widget.Toast;

import kotlin.jvm.functions.Function1;

import com.bumptech.glide.Glide;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import kotlin.Unit;

final class BitmapResultHandler extends Lambda implements Function1 {

    final Ref.ObjectRef<Bitmap> bitmapRef;

    final OptionChooserActivity activity;

    BitmapResultHandler(OptionChooserActivity activity, Ref.ObjectRef<Bitmap> bitmap) {
        super(1);
        this.activity = activity;
        this.bitmapRef = bitmap;
    }

    /**
     * A non-null result sets the segmented flag, so the remove-background button stops reacting.
     * The bitmap is then written both to the activity's current image and to the shared holder.
     */
    public final void onBitmapReady(Bitmap resultBitmap) {
        if (resultBitmap != null) {
            Glide.with(activity).load(resultBitmap).fitCenter()
                .into(OptionChooserActivity.getSampleImage(activity));
            OptionChooserActivity.setSegmented(activity, true);
            OptionChooserActivity.setFinalBitmap(activity, resultBitmap);
            bitmapRef.element = resultBitmap;
        } else {
            Toast.makeText(activity, "Model is downloading, please try again in a few seconds.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public Object invoke(Object obj) {
        onBitmapReady((Bitmap) obj);
        return Unit.INSTANCE;
    }
}
