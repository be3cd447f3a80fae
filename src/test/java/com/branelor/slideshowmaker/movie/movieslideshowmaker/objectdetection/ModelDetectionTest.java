package com.branelor.slideshowmaker.movie.movieslideshowmaker.objectdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The automatic crop: the movie's ratio, centred on the detected subject, kept inside the picture. */
@RunWith(RobolectricTestRunner.class)
public class ModelDetectionTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A white picture with a red square from (left, top), 40 pixels wide. */
    private static Bitmap picture(int width, int height, int left, int top) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(left, top, left + 40, top + 40, paint);
        return bitmap;
    }

    @Test
    public void cropHasTheRateAndIsCentredOnTheSubject() {
        Bitmap src = picture(600, 300, 200, 40);
        ParamsCropPhoto params = new ModelDetection(context).detectImage(context, src, ListConstants.RATE_9_16);

        Bitmap cropped = params.getCroppedBitmap(src, 600, 300);
        assertEquals(169, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // The subject's centre (220, 60) lands in the middle of the crop's width.
        assertEquals(Color.RED, cropped.getPixel(84, 60));
        assertEquals(Color.WHITE, cropped.getPixel(84, 150));
    }

    @Test
    public void cropNearTheEdgeIsMovedInsideThePicture() {
        Bitmap src = picture(400, 300, 340, 40);
        ParamsCropPhoto params = new ModelDetection(context).detectImage(context, src, ListConstants.RATE_1_1);

        Bitmap cropped = params.getCroppedBitmap(src, 400, 300);
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        // Right-aligned: the square spans x 240..280 of the crop, and the picture's edge is the crop's.
        assertEquals(Color.RED, cropped.getPixel(279, 60));
        assertEquals(Color.WHITE, cropped.getPixel(239, 60));
    }

    @Test
    public void plainPictureGivesNoCrop() {
        Bitmap src = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.GRAY);
        assertNull(new ModelDetection(context).detectImage(context, src, ListConstants.RATE_4_3));
    }
}
