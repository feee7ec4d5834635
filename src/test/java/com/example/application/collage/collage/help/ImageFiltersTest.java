/*
 * Checks the static bitmap filters of ImageFilters against values worked out by hand: per-channel
 * maps, colour matrices, 3×3 kernels, blurs, pixelation and random effects. Most checks fill a
 * tiny bitmap with one colour and read pixel (1, 1), so only a filter's arithmetic on that colour
 * is tested, while edge and spike bitmaps probe how neighbours mix. A final test holds every
 * filter to one contract: a new bitmap of the same size, the input left unchanged, alpha kept, and
 * RGB_565 input accepted.
 */
package com.example.application.collage.collage.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    private static Bitmap fill(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Pixels come out row by row with the width as stride, so pixel (x, y) sits at index y·width +
     * x.
     */
    private static int[] px(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static int one(UnaryOperator<Bitmap> f, int color) {
        return f.apply(fill(2, 2, color)).getPixel(1, 1);
    }

    private static void assertRgb(int r, int g, int b, int actual) {
        assertEquals(Color.rgb(r, g, b), actual);
    }

    @Test
    public void channelMapsChangeEachChannelByItsOwnRule() {
        int c = Color.rgb(10, 100, 200);
        // Invert is 255 minus each channel, so 10, 100, 200 become 245, 155, 55; the 1.5 scale
        // gives 15, 150 and 300, clamped to 255.
        assertRgb(245, 155, 55, one(ImageFilters::doInvert, c));
        assertRgb(5, 50, 100, one(b -> ImageFilters.doColorFilter(b, 0.5, 0.5, 0.5), c));
        assertRgb(15, 150, 255, one(b -> ImageFilters.doColorFilter(b, 1.5, 1.5, 1.5), c));
        // boost scales one channel (1 red, 2 green, 3 blue): 10·1.5 = 15, 100·0.5 = 50, and
        // 200·6.7, clamped to 255.
        assertRgb(15, 100, 200, one(b -> ImageFilters.boost(b, 1, 1.5f), c));
        assertRgb(10, 50, 200, one(b -> ImageFilters.boost(b, 2, 0.5f), c));
        assertRgb(10, 100, 255, one(b -> ImageFilters.boost(b, 3, 6.7f), c));
        // Each channel drops to the multiple of 128 at or below it: 130 becomes 128, 127 becomes
        // 0, 255 becomes 128.
        assertRgb(128, 0, 128, one(b -> ImageFilters.decreaseColorDepth(b, 128), Color.rgb(130, 127, 255)));
        // Matches 255·(c/255)^(1/γ): 64 becomes 118 at 1.8 and 25 at 0.6, while 0 and 255 stay
        // put.
        assertRgb(0, 118, 255, one(b -> ImageFilters.doGamma(b, 1.8, 1.8, 1.8), Color.rgb(0, 64, 255)));
        assertRgb(0, 25, 255, one(b -> ImageFilters.doGamma(b, 0.6, 0.6, 0.6), Color.rgb(0, 64, 255)));
        // Channels are pushed away from mid grey 127.5: 120 and 135, each 7.5 from it, land 24.5
        // away at 103 and 152, and 0 stays 0.
        assertRgb(103, 152, 0, one(b -> ImageFilters.createContrast(b, 80.0), Color.rgb(120, 135, 0)));
        // Each channel is scaled by the shade's channel over 255: 200·128/255 ≈ 100, 100·255/255 =
        // 100, 50·0 = 0.
        assertRgb(100, 100, 0, one(b -> ImageFilters.applyShadingFilter(b, 0xFF80FF00), Color.rgb(200, 100, 50)));
    }

    @Test
    public void colourMatricesMixChannels() {
        // A plain mean of the channels: (10 + 20 + 30) / 3 = 20.
        assertRgb(20, 20, 20, one(ImageFilters::changeToGray, Color.rgb(10, 20, 30)));
        int c = Color.rgb(100, 200, 50);
        // Luminance weights: 0.299·100 + 0.587·200 + 0.114·50 ≈ 153.
        assertRgb(153, 153, 153, one(ImageFilters::doGreyscale, c));
        assertRgb(153, 153, 153, one(b -> ImageFilters.createSepiaToningEffect(b, 0, 45.0, 70.0, 0.0), c));
        // Depth 1 adds each factor to the grey: 153 + 100, 153 + 80, and 153 + 200 clamped to 255;
        // depth 0 above leaves the grey 153.
        assertRgb(253, 233, 255, one(b -> ImageFilters.createSepiaToningEffect(b, 1, 100.0, 80.0, 200.0), c));
        assertRgb(135, 120, 94, one(ImageFilters::changeToOld, Color.rgb(100, 100, 100)));
        assertRgb(90, 90, 90, one(b -> ImageFilters.tintImage(b, 50), Color.rgb(90, 90, 90)));
        // A tint of 180 turns pure red into an even green-blue of 0, 85, 85, while 50 above leaves
        // a grey unchanged.
        assertRgb(0, 85, 85, one(b -> ImageFilters.tintImage(b, 180), Color.rgb(200, 0, 0)));
    }

    @Test
    public void kernelsKeepFlatAreasAndReactToEdges() {
        int flat = Color.rgb(100, 150, 200);
        for (UnaryOperator<Bitmap> f : Arrays.<UnaryOperator<Bitmap>>asList(ImageFilters::applyMeanRemoval,
                ImageFilters::changeToSharpen, b -> ImageFilters.sharpen(b, 5.0), b -> ImageFilters.smooth(b, 1.0),
                ImageFilters::blurWithFilter, ImageFilters::changeToRelief, b -> ImageFilters.fastblur(b, 5))) {
            for (int p : px(f.apply(fill(5, 5, flat)))) {
                assertEquals(flat, p);
            }
        }
        assertRgb(127, 127, 127, one(ImageFilters::emboss, flat));
        assertRgb(95, 95, 95, one(ImageFilters::engrave, flat));

        Bitmap edge = fill(5, 5, Color.rgb(50, 50, 50));
        for (int y = 0; y < 5; y++) {
            for (int x = 3; x < 5; x++) {
                edge.setPixel(x, y, Color.rgb(200, 200, 200));
            }
        }
        // Both filters leave (0, 2) at 50 because its neighbourhood is flat, and they push the
        // step's dark side below 0 and its bright side past 255, both clamped.
        for (Bitmap out : new Bitmap[]{ImageFilters.applyMeanRemoval(edge), ImageFilters.sharpen(edge, 5.0)}) {
            assertRgb(50, 50, 50, out.getPixel(0, 2));
            assertRgb(0, 0, 0, out.getPixel(2, 2));
            assertRgb(255, 255, 255, out.getPixel(3, 2));
        }
        assertRgb(0, 0, 0, ImageFilters.emboss(edge).getPixel(2, 2));
    }

    @Test
    public void blursSpreadASpike() {
        Bitmap spike = fill(5, 5, Color.BLACK);
        spike.setPixel(2, 2, Color.WHITE);
        Bitmap g = ImageFilters.blurWithFilter(spike);
        // Weights of 4, 2 and 1 out of 16 appear as 255·4/16 ≈ 64 at the centre, 32 beside it and
        // 16 diagonally; (0, 0) is two steps away and stays black.
        assertRgb(64, 64, 64, g.getPixel(2, 2));
        assertRgb(32, 32, 32, g.getPixel(2, 1));
        assertRgb(16, 16, 16, g.getPixel(1, 1));
        assertRgb(0, 0, 0, g.getPixel(0, 0));
        // smooth at the centre and a radius-1 fastblur one diagonal step away both give 255/9 ≈
        // 28, an even 3×3 average.
        assertRgb(28, 28, 28, ImageFilters.smooth(spike, 1.0).getPixel(2, 2));
        Bitmap box = ImageFilters.fastblur(spike, 1);
        assertRgb(28, 28, 28, box.getPixel(1, 3));
        assertRgb(0, 0, 0, box.getPixel(0, 0));
    }

    @Test
    public void pixelateFillsBlocksWithTheirAverage() {
        // Red is 30·x and green 30·y, so a 4×4 block averages to (0+30+60+90)/4 = 45 or
        // (120+150+180+210)/4 = 165 along each axis; blue stays 7.
        Bitmap src = fill(8, 8, Color.BLACK);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                src.setPixel(x, y, Color.rgb(x * 30, y * 30, 7));
            }
        }
        Bitmap out = ImageFilters.changeToPixelate(src);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                assertRgb(x < 4 ? 45 : 165, y < 4 ? 45 : 165, 7, out.getPixel(x, y));
            }
        }
    }

    @Test
    public void randomEffectsFollowTheirThresholds() {
        int grey = Color.rgb(128, 128, 128);
        // Flea noise keeps each pixel grey and within 50 of 128, and changes at least one of the
        // 64.
        int[] flea = px(ImageFilters.applyFleaEffect(fill(8, 8, grey)));
        for (int p : flea) {
            assertTrue(Math.abs(Color.red(p) - 128) <= 50);
            assertTrue(Color.red(p) == Color.green(p) && Color.green(p) == Color.blue(p));
        }
        assertTrue(Arrays.stream(flea).anyMatch(p -> p != grey));

        // Snow never touches black; on a near-white 250 it turns some pixels pure white and leaves
        // the rest.
        assertTrue(Arrays.stream(px(ImageFilters.applySnowEffect(fill(8, 8, Color.BLACK)))).allMatch(p -> p == Color.BLACK));
        int bright = Color.rgb(250, 250, 250);
        int[] snow = px(ImageFilters.applySnowEffect(fill(8, 8, bright)));
        assertTrue(Arrays.stream(snow).allMatch(p -> p == bright || p == Color.WHITE));
        assertTrue(Arrays.stream(snow).anyMatch(p -> p == Color.WHITE));

        // The black filter is the mirror case: white never changes, and a dark grey of 5 turns
        // partly black.
        assertTrue(Arrays.stream(px(ImageFilters.applyBlackFilter(fill(8, 8, Color.WHITE)))).allMatch(p -> p == Color.WHITE));
        int dark = Color.rgb(5, 5, 5);
        int[] black = px(ImageFilters.applyBlackFilter(fill(8, 8, dark)));
        assertTrue(Arrays.stream(black).allMatch(p -> p == dark || p == Color.BLACK));
        assertTrue(Arrays.stream(black).anyMatch(p -> p == Color.BLACK));
    }

    @Test
    public void everyFilterReturnsANewSameSizedBitmapAndKeepsInputAndAlpha() {
        List<UnaryOperator<Bitmap>> all = Arrays.asList(ImageFilters::changeToOld, ImageFilters::changeToGray,
                b -> ImageFilters.sharpen(b, 5.0), ImageFilters::applyFleaEffect,
                b -> ImageFilters.createSepiaToningEffect(b, 1, 100.0, 80.0, 200.0), ImageFilters::doInvert,
                b -> ImageFilters.doColorFilter(b, 1.5, 1.5, 1.5), b -> ImageFilters.doGamma(b, 0.6, 0.6, 0.6),
                b -> ImageFilters.decreaseColorDepth(b, 128), b -> ImageFilters.createContrast(b, 80.0),
                ImageFilters::doGreyscale, b -> ImageFilters.smooth(b, 1.0), ImageFilters::emboss,
                ImageFilters::engrave, b -> ImageFilters.boost(b, 3, 6.7f), b -> ImageFilters.tintImage(b, 50),
                ImageFilters::applySnowEffect, ImageFilters::applyBlackFilter,
                b -> ImageFilters.applyShadingFilter(b, Color.MAGENTA), b -> ImageFilters.fastblur(b, 5),
                ImageFilters::blurWithFilter, ImageFilters::changeToPixelate, ImageFilters::changeToRelief,
                ImageFilters::changeToSharpen, ImageFilters::applyMeanRemoval);
        for (UnaryOperator<Bitmap> f : all) {
            Bitmap in = fill(7, 5, Color.argb(0x80, 200, 40, 90));
            in.setPixel(3, 2, Color.argb(0x80, 20, 240, 10));
            int[] before = px(in);
            Bitmap out = f.apply(in);
            assertTrue(out != in && out.getWidth() == 7 && out.getHeight() == 5);
            // Comparing the input's pixels with those read before the call shows the filter did
            // not write into it.
            assertArrayEquals(before, px(in));
            assertTrue(Arrays.stream(px(out)).allMatch(p -> Color.alpha(p) == 0x80));

            // RGB_565 has no alpha channel; only the size is checked, so each filter must at least
            // accept this format.
            Bitmap rgb565 = Bitmap.createBitmap(6, 4, Bitmap.Config.RGB_565);
            Bitmap out565 = f.apply(rgb565);
            assertTrue(out565.getWidth() == 6 && out565.getHeight() == 4);
        }
    }
}
