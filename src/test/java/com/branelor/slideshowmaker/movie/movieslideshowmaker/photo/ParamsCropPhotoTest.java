/*
 * Checks ParamsCropPhoto, which holds a crop region given as fractions of the turned picture
 * together with a turn in degrees. getCroppedBitmap is expected to cut that same region whatever
 * size the bitmap was decoded at. getLoadingScale is checked to follow the region's narrower
 * fraction, with a floor of 1.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.EditorDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A crop kept relative to the turned picture, and how large to decode a photo for it. */
@RunWith(RobolectricTestRunner.class)
public class ParamsCropPhotoTest {

    /**
     * Reads four points one pixel in from the corners, plus the centre, so a crop that is off by a
     * row or column of another quarter fails here.
     */
    private static void assertFilled(Bitmap bitmap, int color) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[][] points = {{1, 1}, {w - 2, 1}, {1, h - 2}, {w - 2, h - 2}, {w / 2, h / 2}};
        for (int[] p : points) {
            assertEquals("pixel " + p[0] + "," + p[1], color, bitmap.getPixel(p[0], p[1]));
        }
    }

    @Test
    public void cutsTheRegionOfTheTurnedPictureAtAnyDecodedSize() {
        // Turned a quarter clockwise, the picture's top-left (red) quarter is at the top right.
        ParamsCropPhoto params = new ParamsCropPhoto(new RectF(0.5f, 0, 1, 0.5f), 90);
        // The 40×20 picture turned a quarter is 20×40; half its width by half its height is 10×20,
        // and each scale step multiplies both sides.
        for (int scale = 1; scale <= 3; scale++) {
            Bitmap src = EditorDriver.quarters(40 * scale, 20 * scale);
            Bitmap cropped = params.getCroppedBitmap(src, src.getWidth(), src.getHeight());
            assertEquals(10 * scale, cropped.getWidth());
            assertEquals(20 * scale, cropped.getHeight());
            assertFilled(cropped, Color.RED);
        }

        // Half a turn puts the bottom-right (yellow) quarter at the top left.
        Bitmap src = EditorDriver.quarters(40, 20);
        Bitmap cropped = new ParamsCropPhoto(new RectF(0, 0, 0.5f, 0.5f), 180)
                .getCroppedBitmap(src, 40, 20);
        assertFilled(cropped, Color.YELLOW);
    }

    @Test
    public void loadingScaleFollowsTheRegionsNarrowerSideAndIsNeverBelowOne() {
        assertEquals(1f, new ParamsCropPhoto(new RectF(0, 0, 1, 1), 0).getLoadingScale(), 1e-4);
        // A region half as wide as the picture gives 1 / 0.5 = 2.
        assertEquals(2f, new ParamsCropPhoto(new RectF(0.5f, 0, 1, 1), 90).getLoadingScale(), 1e-4);
        assertEquals(4f, new ParamsCropPhoto(new RectF(0.25f, 0.25f, 0.5f, 0.75f), 0).getLoadingScale(), 1e-4);
        // The region is 1.2 × 1.3 of the picture, so 1 / 1.2 is below 1 and is raised to 1.
        assertEquals(1f, new ParamsCropPhoto(new RectF(-0.1f, -0.1f, 1.1f, 1.2f), 0).getLoadingScale(), 1e-4);
    }
}
