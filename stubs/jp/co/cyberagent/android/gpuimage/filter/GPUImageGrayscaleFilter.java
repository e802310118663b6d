// Stand-in for GPUImage's grayscale filter, on the CPU: each pixel becomes its luminance.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = gray(Color.alpha(pixels[i]), luminance(pixels[i]));
        }
    }
}
