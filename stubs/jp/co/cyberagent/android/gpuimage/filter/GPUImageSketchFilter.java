// Stand-in for GPUImage's sketch filter, on the CPU: the Sobel edge strength of the luminance,
// inverted, so edges come out dark on white.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Color;

public class GPUImageSketchFilter extends GPUImageFilter {

    @Override
    public void apply(int[] pixels, int width, int height) {
        float[] lum = new float[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            lum[i] = luminance(pixels[i]);
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int left = Math.max(x - 1, 0), right = Math.min(x + 1, width - 1);
                int up = Math.max(y - 1, 0), down = Math.min(y + 1, height - 1);
                float topLeft = lum[up * width + left], top = lum[up * width + x], topRight = lum[up * width + right];
                float midLeft = lum[y * width + left], midRight = lum[y * width + right];
                float bottomLeft = lum[down * width + left], bottom = lum[down * width + x], bottomRight = lum[down * width + right];
                float gx = -topLeft - 2 * midLeft - bottomLeft + topRight + 2 * midRight + bottomRight;
                float gy = -topLeft - 2 * top - topRight + bottomLeft + 2 * bottom + bottomRight;
                int i = y * width + x;
                // Each pixel keeps its own alpha here, unlike GPUImage's sketch shader, which
                // writes every output pixel fully opaque.
                pixels[i] = gray(Color.alpha(pixels[i]), 1f - (float) Math.sqrt(gx * gx + gy * gy));
            }
        }
    }
}
