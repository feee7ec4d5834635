/*
 * Pixel filters for bitmaps, built on four shared engines: a 3x3 colour matrix with per-channel
 * offsets, per-channel 256-entry lookup tables, a 3x3 convolution with clamped edges, and a
 * two-pass box blur. The noise, snow, black and pixelate filters rewrite the pixel array directly
 * instead. Each filter copies the source into an int array through pixels, rewrites that array or
 * a second one, and writes the result into a fresh bitmap through result. Channel results pass
 * through clamp, which rounds and limits them to 0..255. The only shared state is the static
 * Random behind the three random filters, so their output differs from call to call.
 */
package com.example.application.collage.collage.help;

import android.graphics.Bitmap;

import java.util.Random;

/**
 * Photo filters used by the collage editor. Every filter reads the pixels of its input, leaves the
 * input untouched and returns a new ARGB_8888 bitmap of the same size. Alpha is kept per pixel.
 */
public class ImageFilters {

    /**
     * Shared by the three random filters; each pixel takes one draw, so results are not repeatable
     * between calls.
     */
    private static final Random RANDOM = new Random();
    /**
     * Rec. 601 luma weights; they sum to 1, so a white pixel stays at 255.
     */
    private static final double[] LUMA = {0.299, 0.587, 0.114};

    private ImageFilters() {
    }

    /**
     * Each output channel mixes all three inputs, so mid grey 128 gives red 173, green 154 and
     * blue 120, and bright inputs clamp at 255.
     */
    public static Bitmap changeToOld(Bitmap src) {
        return colorMatrix(src, new double[]{
                0.393, 0.769, 0.189,
                0.349, 0.686, 0.168,
                0.272, 0.534, 0.131}, new double[3]);
    }

    public static Bitmap changeToGray(Bitmap src) {
        // Every channel becomes the plain average, so (90, 120, 150) becomes (120, 120, 120).
        double t = 1.0 / 3;
        return colorMatrix(src, new double[]{t, t, t, t, t, t, t, t, t}, new double[3]);
    }

    public static Bitmap doGreyscale(Bitmap src) {
        // Depth 0 zeroes every offset, leaving only the luma grey.
        return createSepiaToningEffect(src, 0, 0, 0, 0);
    }

    /**
     * Every matrix row is the luma weights, so all three channels get the same grey. Each channel
     * is then lifted by depth times its own factor: depth 30 with red 2.2 adds 66 to red before
     * clamping.
     */
    public static Bitmap createSepiaToningEffect(Bitmap src, int depth, double red, double green, double blue) {
        double[] m = new double[9];
        for (int row = 0; row < 3; row++) {
            System.arraycopy(LUMA, 0, m, row * 3, 3);
        }
        return colorMatrix(src, m, new double[]{depth * red, depth * green, depth * blue});
    }

    public static Bitmap tintImage(Bitmap src, int degree) {
        double rad = Math.toRadians(degree);
        double c = Math.cos(rad);
        double s = Math.sin(rad);
        // Hue rotation by degree: at 0 the cosine is 1 and the sine 0, so the first row becomes 1,
        // 0, 0 and the matrix is the identity.
        return colorMatrix(src, new double[]{
                0.213 + c * 0.787 - s * 0.213, 0.715 - c * 0.715 - s * 0.715, 0.072 - c * 0.072 + s * 0.928,
                0.213 - c * 0.213 + s * 0.143, 0.715 + c * 0.285 + s * 0.140, 0.072 - c * 0.072 - s * 0.283,
                0.213 - c * 0.213 - s * 0.787, 0.715 - c * 0.715 + s * 0.715, 0.072 + c * 0.928 + s * 0.072},
                new double[3]);
    }

    public static Bitmap doInvert(Bitmap src) {
        // One table serves all three channels: 0 maps to 255 and 200 maps to 55.
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = 255 - v;
        }
        return mapChannels(src, lut, lut, lut);
    }

    public static Bitmap doColorFilter(Bitmap src, double red, double green, double blue) {
        // Red 1.5 turns 200 into 255 after clamping and 100 into 150.
        return mapChannels(src, scaleTable(red), scaleTable(green), scaleTable(blue));
    }

    public static Bitmap boost(Bitmap src, int type, float percent) {
        // type picks the channel scaled by percent, used as a plain factor: 1 is red, 2 green and
        // 3 blue. Any other type gives identity tables for all three channels.
        int[] same = scaleTable(1);
        int[] boosted = scaleTable(percent);
        return mapChannels(src, type == 1 ? boosted : same, type == 2 ? boosted : same, type == 3 ? boosted : same);
    }

    public static Bitmap applyShadingFilter(Bitmap src, int shadingColor) {
        // Each channel is scaled by the matching byte of shadingColor read as a fraction, so
        // 0xFF0000 keeps red and zeroes green and blue. The top byte is not read.
        return mapChannels(src, scaleTable(((shadingColor >> 16) & 0xFF) / 255.0),
                scaleTable(((shadingColor >> 8) & 0xFF) / 255.0), scaleTable((shadingColor & 0xFF) / 255.0));
    }

    public static Bitmap doGamma(Bitmap src, double red, double green, double blue) {
        return mapChannels(src, gammaTable(red), gammaTable(green), gammaTable(blue));
    }

    public static Bitmap decreaseColorDepth(Bitmap src, int bitOffset) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // Integer division floors each value to a multiple of bitOffset: with 64, values 0..63
            // become 0 and 200 becomes 192.
            lut[v] = v / bitOffset * bitOffset;
        }
        return mapChannels(src, lut, lut, lut);
    }

    public static Bitmap createContrast(Bitmap src, double value) {
        // Squared percent change: 0 gives 1 and no change, 100 gives 4, and -100 gives 0, which
        // flattens every channel to 128.
        double contrast = Math.pow((100 + value) / 100, 2);
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // Stretches the distance from the middle: with contrast 4, 150 becomes 22.5 * 4 +
            // 127.5 = 217.5, which rounds to 218.
            lut[v] = clamp((v - 127.5) * contrast + 127.5);
        }
        return mapChannels(src, lut, lut, lut);
    }

    public static Bitmap applyFleaEffect(Bitmap src) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            // One draw in -50..50 per pixel, added to all three channels alike, so it shifts
            // brightness without tinting until a channel clamps.
            int noise = RANDOM.nextInt(101) - 50;
            int p = px[i];
            px[i] = argb(p >>> 24, clamp(((p >> 16) & 0xFF) + noise), clamp(((p >> 8) & 0xFF) + noise),
                    clamp((p & 0xFF) + noise));
        }
        return result(src, px);
    }

    public static Bitmap applySnowEffect(Bitmap src) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int darkest = Math.min((p >> 16) & 0xFF, Math.min((p >> 8) & 0xFF, p & 0xFF));
            // A pixel turns white with chance darkest/256, so bright pixels get more flakes and a
            // pixel with any channel at 0 never does. The OR keeps alpha.
            if (darkest > RANDOM.nextInt(256)) {
                px[i] = p | 0x00FFFFFF;
            }
        }
        return result(src, px);
    }

    public static Bitmap applyBlackFilter(Bitmap src) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int brightest = Math.max((p >> 16) & 0xFF, Math.max((p >> 8) & 0xFF, p & 0xFF));
            // A pixel turns black, keeping its alpha, with chance (255 - brightest)/256, so a
            // pixel with any channel at 255 is never touched.
            if (brightest < RANDOM.nextInt(256)) {
                px[i] = p & 0xFF000000;
            }
        }
        return result(src, px);
    }

    public static Bitmap sharpen(Bitmap src, double weight) {
        // The factor equals the kernel's sum, so flat areas keep their value.
        return convolve(src, new double[]{0, -1, 0, -1, weight, -1, 0, -1, 0}, weight - 4, 0);
    }

    public static Bitmap changeToSharpen(Bitmap src) {
        // Kernel sum 16 - 8 = 8 matches the factor, so flat areas keep their value.
        return convolve(src, new double[]{-1, -1, -1, -1, 16, -1, -1, -1, -1}, 8, 0);
    }

    public static Bitmap applyMeanRemoval(Bitmap src) {
        return convolve(src, new double[]{-1, -1, -1, -1, 9, -1, -1, -1, -1}, 1, 0);
    }

    public static Bitmap smooth(Bitmap src, double value) {
        // The centre weight sets how much the pixel outweighs its eight neighbours. The factor
        // value + 8 is the kernel sum.
        return convolve(src, new double[]{1, 1, 1, 1, value, 1, 1, 1, 1}, value + 8, 0);
    }

    public static Bitmap blurWithFilter(Bitmap src) {
        // Weights sum to 16, so this is a weighted average that favours the centre.
        return convolve(src, new double[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    public static Bitmap emboss(Bitmap src) {
        // The kernel sums to 0, so flat areas become grey 127 and edges push away from it.
        return convolve(src, new double[]{-1, 0, -1, 0, 4, 0, -1, 0, -1}, 1, 127);
    }

    public static Bitmap engrave(Bitmap src) {
        // The kernel sums to 0, so flat areas become 95 and only changes toward the top-left show.
        return convolve(src, new double[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 95);
    }

    public static Bitmap changeToRelief(Bitmap src) {
        // The kernel sums to 1, so flat areas keep their value and the diagonal slope is added on
        // top.
        return convolve(src, new double[]{-2, -1, 0, -1, 1, 1, 0, 1, 2}, 1, 0);
    }

    public static Bitmap fastblur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] px = pixels(src);
        int[] tmp = new int[px.length];
        // The first pass averages along rows into tmp: step 1, with the next row w further on. The
        // second averages along columns back into px: step w, with the next column 1 further on.
        // Together they give a square box average of side 2 * radius + 1.
        boxBlur(px, tmp, w, h, 1, w, radius);
        boxBlur(tmp, px, h, w, w, 1, radius);
        return result(src, px);
    }

    public static Bitmap changeToPixelate(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        // The block side is a fortieth of the shorter side but at least 4: 1000 x 600 gives
        // 15-pixel blocks.
        int block = Math.max(4, Math.min(w, h) / 40);
        int[] px = pixels(src);
        for (int by = 0; by < h; by += block) {
            for (int bx = 0; bx < w; bx += block) {
                int yEnd = Math.min(h, by + block);
                // Blocks on the right and bottom edges are cut short, so n below counts only their
                // real pixels.
                int xEnd = Math.min(w, bx + block);
                long r = 0, g = 0, b = 0;
                for (int y = by; y < yEnd; y++) {
                    for (int x = bx; x < xEnd; x++) {
                        int p = px[y * w + x];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                    }
                }
                int n = (yEnd - by) * (xEnd - bx);
                // Alpha is 0 here so the OR below keeps each pixel's own alpha.
                int rgb = argb(0, (int) (r / n), (int) (g / n), (int) (b / n));
                for (int y = by; y < yEnd; y++) {
                    for (int x = bx; x < xEnd; x++) {
                        px[y * w + x] = (px[y * w + x] & 0xFF000000) | rgb;
                    }
                }
            }
        }
        return result(src, px);
    }

    /** Applies a 3x3 kernel: each channel becomes sum(kernel * neighbours) / factor + offset. */
    private static Bitmap convolve(Bitmap src, double[] kernel, double factor, double offset) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] in = pixels(src);
        // Results go to a separate array so every sum reads original neighbours.
        int[] out = new int[in.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k runs row by row, so k % 3 - 1 is the x shift and k / 3 - 1 the y shift.
                    // Positions outside the image clamp to the nearest border pixel.
                    int sx = Math.min(w - 1, Math.max(0, x + k % 3 - 1));
                    int sy = Math.min(h - 1, Math.max(0, y + k / 3 - 1));
                    int p = in[sy * w + sx];
                    r += kernel[k] * ((p >> 16) & 0xFF);
                    g += kernel[k] * ((p >> 8) & 0xFF);
                    b += kernel[k] * (p & 0xFF);
                }
                // Alpha comes from the centre pixel and is not convolved.
                out[y * w + x] = argb(in[y * w + x] >>> 24, clamp(r / factor + offset),
                        clamp(g / factor + offset), clamp(b / factor + offset));
            }
        }
        return result(src, out);
    }

    /** Each channel becomes m[row] . (r, g, b) + offset[row]. */
    private static Bitmap colorMatrix(Bitmap src, double[] m, double[] offset) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            // The results are held apart because every row must read the original r, g and b.
            int[] c = new int[3];
            for (int row = 0; row < 3; row++) {
                c[row] = clamp(m[row * 3] * r + m[row * 3 + 1] * g + m[row * 3 + 2] * b + offset[row]);
            }
            px[i] = argb(p >>> 24, c[0], c[1], c[2]);
        }
        return result(src, px);
    }

    private static Bitmap mapChannels(Bitmap src, int[] red, int[] green, int[] blue) {
        int[] px = pixels(src);
        for (int i = 0; i < px.length; i++) {
            int p = px[i];
            // Each channel value indexes its table directly, so every table needs 256 entries.
            px[i] = argb(p >>> 24, red[(p >> 16) & 0xFF], green[(p >> 8) & 0xFF], blue[p & 0xFF]);
        }
        return result(src, px);
    }

    /** One pass of a box blur along lines; step moves along a line, lineStep to the next line. */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        // The sums are a running window. It starts as the clamped pixels around the line start,
        // then each step adds the pixel at i + radius + 1 and drops the one at i - radius. Each
        // output therefore costs the same whatever the radius.
        int size = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + Math.min(length - 1, Math.max(0, i)) * step];
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each average.
                out[base + i * step] = argb(in[base + i * step] >>> 24, r / size, g / size, b / size);
                int add = in[base + Math.min(length - 1, i + radius + 1) * step];
                int drop = in[base + Math.max(0, i - radius) * step];
                r += ((add >> 16) & 0xFF) - ((drop >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((drop >> 8) & 0xFF);
                b += (add & 0xFF) - (drop & 0xFF);
            }
        }
    }

    private static int[] scaleTable(double factor) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = clamp(v * factor);
        }
        return lut;
    }

    private static int[] gammaTable(double gamma) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            // The exponent is 1/gamma, so gamma 2 turns 64 into 128 and gamma 0.5 turns 128 into
            // 64.
            lut[v] = clamp(255 * Math.pow(v / 255.0, 1 / gamma));
        }
        return lut;
    }

    private static int[] pixels(Bitmap src) {
        int[] px = new int[src.getWidth() * src.getHeight()];
        // The stride equals the width, so rows are packed with no gaps.
        src.getPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return px;
    }

    private static Bitmap result(Bitmap src, int[] px) {
        // Always ARGB_8888, whatever the source's config.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return out;
    }

    private static int clamp(double v) {
        // Rounds half up, then limits: -3 gives 0 and 254.6 gives 255.
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int argb(int a, int r, int g, int b) {
        // Callers pass alpha as p >>> 24, an unsigned shift that yields 0..255 with no sign bits,
        // so nothing overlaps here.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
