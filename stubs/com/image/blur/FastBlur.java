// Stand-in for the blur library the code calls under several names: one small box blur.
package com.image.blur;

import android.graphics.Bitmap;

public class FastBlur {

    /**
     * Returns a new mutable bitmap: the source box-blurred with the given radius, once across and
     * once down. A radius below 1 returns a plain copy. The source is left unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius >= 1) {
            int[] tmp = new int[w * h];
            pass(pixels, tmp, w, h, 1, w, radius);   // each row
            pass(tmp, pixels, h, w, w, 1, radius);   // each column
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction, clamping at the
     * edges. len is the line's length, step the distance between its pixels, lines the number of
     * lines and lineStep the distance between their starts.
     */
    private static void pass(int[] in, int[] out, int len, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = in[start + clamp(k, len) * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
                int add = in[start + clamp(i + radius + 1, len) * step];
                int drop = in[start + clamp(i - radius, len) * step];
                a += (add >>> 24) - (drop >>> 24);
                r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
                b += (add & 0xff) - (drop & 0xff);
            }
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
