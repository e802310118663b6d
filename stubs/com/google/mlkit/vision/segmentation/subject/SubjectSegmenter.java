// Stand-in for ML Kit's subject segmenter, whose model runs inside Google Play services and is not
// served from Maven Central. It separates a subject from a plain background: the pixels joined to
// the image's border whose colour is close to the border's mean colour are the background and
// become transparent; the rest is the subject. An image that is all background has no subject.
package com.google.mlkit.vision.segmentation.subject;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayDeque;

public final class SubjectSegmenter {
    private static final int TOLERANCE = 60;

    private final SubjectSegmenterOptions options;

    SubjectSegmenter(SubjectSegmenterOptions options) {
        this.options = options;
    }

    public Task<SubjectSegmentationResult> process(InputImage image) {
        Bitmap source = image.getBitmap();
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        long red = 0, green = 0, blue = 0, count = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (isBorder(i, width, height)) {
                red += Color.red(pixels[i]);
                green += Color.green(pixels[i]);
                blue += Color.blue(pixels[i]);
                count++;
            }
        }
        int background = Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));

        boolean[] isBackground = new boolean[pixels.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < pixels.length; i++) {
            if (isBorder(i, width, height) && isClose(pixels[i], background)) {
                isBackground[i] = true;
                queue.add(i);
            }
        }
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % width;
            int[] neighbours = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, i - width, i + width};
            for (int j : neighbours) {
                if (j >= 0 && j < pixels.length && !isBackground[j] && isClose(pixels[j], background)) {
                    isBackground[j] = true;
                    queue.add(j);
                }
            }
        }

        int subjectPixels = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (isBackground[i]) {
                pixels[i] = Color.TRANSPARENT;
            } else {
                subjectPixels++;
            }
        }
        Bitmap foreground = null;
        if (options.foregroundBitmap && subjectPixels > 0) {
            foreground = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        return Tasks.forResult(new SubjectSegmentationResult(foreground));
    }

    private static boolean isBorder(int i, int width, int height) {
        int x = i % width;
        int y = i / width;
        return x == 0 || y == 0 || x == width - 1 || y == height - 1;
    }

    private static boolean isClose(int color, int background) {
        int dr = Color.red(color) - Color.red(background);
        int dg = Color.green(color) - Color.green(background);
        int db = Color.blue(color) - Color.blue(background);
        return dr * dr + dg * dg + db * db <= TOLERANCE * TOLERANCE;
    }
}
