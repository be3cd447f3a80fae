package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.cropper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-crop frame on a 1000×750 picture. The view is 1048×798 at density 1, so the picture is
 * shown at 1:1 inside its 24 px margin: a view point is the picture point plus 24.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    private static final int MARGIN = 24;
    /** Pixel colours encode the picture position: red = x / 4, green = y / 4. */
    private static final int STEP = 4;
    private static final float TOLERANCE = STEP;

    private Bitmap mPicture;
    private CropImageView mView;

    @Before
    public void setUp() {
        int width = 1000;
        int height = 750;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = Color.rgb(x / STEP, y / STEP, 0);
            }
        }
        mPicture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        mView = new CropImageView(RuntimeEnvironment.getApplication());
        mView.layout(0, 0, width + 2 * MARGIN, height + 2 * MARGIN);
        mView.setImageBitmap(mPicture);
    }

    /** The unturned frame in picture pixels, read back through getCroppedParams. */
    private RectF frame() {
        Bitmap cropped = cut();
        int corner = cropped.getPixel(0, 0);
        float left = Color.red(corner) * STEP;
        float top = Color.green(corner) * STEP;
        return new RectF(left, top, left + cropped.getWidth(), top + cropped.getHeight());
    }

    private Bitmap cut() {
        return mView.getCroppedParams().getCroppedBitmap(mPicture, mPicture.getWidth(), mPicture.getHeight());
    }

    private static void assertFrame(float left, float top, float right, float bottom, RectF frame) {
        assertEquals("left", left, frame.left, TOLERANCE);
        assertEquals("top", top, frame.top, TOLERANCE);
        assertEquals("right", right, frame.right, TOLERANCE);
        assertEquals("bottom", bottom, frame.bottom, TOLERANCE);
    }

    /** Drags from one picture point to another. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        float[][] points = {{fromX, fromY}, {toX, toY}, {toX, toY}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i * 10, actions[i],
                    points[i][0] + MARGIN, points[i][1] + MARGIN, 0);
            mView.onTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void frameStartsAsTheLargestCentredRectangleOfTheRatio() {
        mView.setAspectRatio(9, 16);
        assertFrame(289, 0, 711, 750, frame());

        mView.setAspectRatio(16, 9);
        assertFrame(0, 94, 1000, 656, frame());
    }

    @Test
    public void touchMovesAndResizesTheFrameInsideThePictureAndAboveTheMinimum() {
        mView.setAspectRatio(16, 9);
        mView.setMinCropResultSize(600, 450);

        // The bottom-right corner dragged far in stops at the minimum: 450 high makes 800 wide.
        drag(1000, 656, 100, 100);
        assertFrame(0, 94, 800, 544, frame());

        // Moved far down and right, the frame stops at the picture's corner.
        drag(400, 300, 5000, 5000);
        assertFrame(200, 300, 1000, 750, frame());

        // The top-left corner dragged far out grows the frame only as far as the picture allows.
        drag(200, 300, -500, -500);
        assertFrame(0, 188, 1000, 750, frame());
    }

    @Test
    public void rotationTurnsThePictureCounterClockwiseAndKeepsTheFrameInside() {
        mView.setAspectRatio(16, 9);
        mView.rotateImage(90);

        // The turned picture is 750×1000: the full-width 16:9 frame shrinks to 750×422 around
        // the same centre, and every corner of its cut lies on the picture.
        Bitmap cropped = cut();
        assertEquals(750, cropped.getWidth());
        assertEquals(422, cropped.getHeight());
        int w = cropped.getWidth() - 1;
        int h = cropped.getHeight() - 1;
        int[][] corners = {{0, 0}, {w, 0}, {0, h}, {w, h}};
        for (int[] c : corners) {
            assertEquals("opaque at " + c[0] + "," + c[1], 255, Color.alpha(cropped.getPixel(c[0], c[1])));
        }
        // Turned counter-clockwise, the picture's top edge (green 0) is now on the left.
        assertEquals(0, Color.green(cropped.getPixel(0, h / 2)), 1);
        assertEquals(711 / STEP, Color.red(cropped.getPixel(0, 0)), 1);
    }
}
