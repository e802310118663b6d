// Stand-in for GPUImage's contrast filter, on the CPU: each channel is pushed away from mid-grey by
// the contrast factor (1.2, the library's default).
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageContrastFilter extends GPUImageFilter {
    private static final float CONTRAST = 1.2f;

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = Color.argb(Color.alpha(c), stretch(Color.red(c)), stretch(Color.green(c)), stretch(Color.blue(c)));
        }
    }

    private int stretch(int channel) {
        float value = (channel / 255f - 0.5f) * CONTRAST + 0.5f;
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
