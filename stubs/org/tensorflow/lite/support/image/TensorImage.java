/*
 * Stand-in for TensorFlow Lite's support library (org.tensorflow.lite.support.image.TensorImage):
 * no served package can run a detection model here. Only the members the app calls; it just keeps
 * the bitmap for the stand-in ObjectDetector.
 */
package org.tensorflow.lite.support.image;

import android.graphics.Bitmap;

public class TensorImage {
    private final Bitmap mBitmap;

    private TensorImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public static TensorImage fromBitmap(Bitmap bitmap) {
        return new TensorImage(bitmap);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
