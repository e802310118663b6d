// Stand-in for GPUImage's base filter (OpenGL in the real library): it leaves the pixels as they
// are; the stand-in filters work on ARGB pixels on the CPU.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageFilter {

    /** Changes the ARGB pixels of a width x height image in place. */
    public void apply(int[] pixels, int width, int height) {
    }

    static float luminance(int color) {
        return (0.2125f * Color.red(color) + 0.7154f * Color.green(color) + 0.0721f * Color.blue(color)) / 255f;
    }

    static int gray(int alpha, float value) {
        int level = Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
        return Color.argb(alpha, level, level, level);
    }
}
