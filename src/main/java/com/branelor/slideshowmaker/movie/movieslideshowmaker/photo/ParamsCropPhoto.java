package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A crop of one photo, kept relative to the picture so that it fits the photo decoded at any
 * size: the picture is first turned by a quarter-turn rotation, then the region is cut out of the
 * turned picture. The region holds fractions 0..1 of the turned picture's width and height.
 */
public class ParamsCropPhoto {

    private final RectF mRelativeCrop;

    /** Clockwise degrees: 0, 90, 180 or 270. */
    private final int mRotation;

    /**
     * @param relativeCrop fractions 0..1 of the width and height of the picture after it is turned
     *                     by rotation, e.g. (0, 0, 0.5, 1) is its left half
     * @param rotation     how far the picture is turned clockwise: 0, 90, 180 or 270 degrees
     */
    public ParamsCropPhoto(RectF relativeCrop, int rotation) {
        mRelativeCrop = new RectF(relativeCrop);
        mRotation = ((rotation % 360) + 360) % 360;
    }

    /**
     * Turns the picture and cuts the region out of it. width and height are the size the picture
     * is taken at (the callers pass src's own size; any other size scales src to it first). The
     * result is a new bitmap of the region's size in those pixels, at least 1×1. For example a
     * 400×300 picture turned by 90 is 300×400, and the region (0, 0, 0.5, 0.5) gives its top-left
     * 150×200.
     */
    public Bitmap getCroppedBitmap(Bitmap src, int width, int height) {
        boolean quarter = (mRotation % 180) != 0;
        int turnedWidth = quarter ? height : width;
        int turnedHeight = quarter ? width : height;

        float left = mRelativeCrop.left * turnedWidth;
        float top = mRelativeCrop.top * turnedHeight;
        int resultWidth = Math.max(1, Math.round(mRelativeCrop.width() * turnedWidth));
        int resultHeight = Math.max(1, Math.round(mRelativeCrop.height() * turnedHeight));

        Matrix matrix = getTurnMatrix(width, height, mRotation);
        matrix.preScale(width * 1.f / src.getWidth(), height * 1.f / src.getHeight());
        matrix.postTranslate(-left, -top);

        Bitmap result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * How many times larger than the movie picture a hand-cropped photo is decoded, so that its
     * region still holds about the picture's pixels: the photo is decoded to fit inside the
     * picture's size times this, and the region is the smaller fraction of it on its shorter
     * side. A region half as wide (or high) as the photo gives 2; the whole photo gives 1, never
     * less. With a quarter turn the decode box and the turned picture differ in shape, so it is
     * only an estimate there.
     */
    public float getLoadingScale() {
        float part = Math.min(mRelativeCrop.width(), mRelativeCrop.height());
        return Math.max(1.f, 1.f / part);
    }

    /**
     * Maps a width×height picture onto the same picture turned clockwise by rotation degrees, with
     * its top-left corner at (0, 0).
     */
    public static Matrix getTurnMatrix(float width, float height, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (rotation == 90) {
            matrix.postTranslate(height, 0);
        } else if (rotation == 180) {
            matrix.postTranslate(width, height);
        } else if (rotation == 270) {
            matrix.postTranslate(0, width);
        }
        return matrix;
    }
}
