package com.branelor.slideshowmaker.movie.movieslideshowmaker.objectdetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.task.vision.detector.Detection;
import org.tensorflow.lite.task.vision.detector.ObjectDetector;

import java.io.IOException;
import java.util.List;

/**
 * Automatic ("AI") crop. TensorFlow Lite's object detector finds the objects of a photo, and the
 * crop of the movie's aspect ratio is centred on the box around all of them.
 */
public class ModelDetection {

    private static final String TAG = "tensorflow";
    /** The detection model in the assets. */
    private static final String MODEL_FILE = "detect.tflite";

    /** Null when the model could not be loaded: then no photo is cropped by detection. */
    private ObjectDetector mObjectDetector;

    public ModelDetection(Context context) {
        ObjectDetector.ObjectDetectorOptions options = ObjectDetector.ObjectDetectorOptions.builder()
                .setMaxResults(5)
                .setScoreThreshold(0.5f)
                .build();
        try {
            mObjectDetector = ObjectDetector.createFromFileAndOptions(context, MODEL_FILE, options);
        } catch (IOException e) {
            Log.d(TAG, "object detector not created: " + e.getMessage());
        }
    }

    /**
     * Returns the largest rectangle of the rate's aspect that fits in the bitmap, centred on the box
     * around all detected objects and moved inside the picture, relative to the picture (so it
     * applies to the full-size photo too). Null when nothing is detected.
     */
    public ParamsCropPhoto detectImage(Context context, Bitmap bitmap, int rate) {
        if (mObjectDetector == null)
            return null;
        List<Detection> results = mObjectDetector.detect(TensorImage.fromBitmap(bitmap));
        if (results.isEmpty())
            return null;

        RectF box = new RectF(results.get(0).getBoundingBox());
        for (Detection detection : results) {
            box.union(detection.getBoundingBox());
            Log.d(TAG, "detected " + detection.getCategories().get(0).getLabel() + " " + detection.getBoundingBox());
        }

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float aspect = getAspect(rate);
        float cropWidth = Math.min(width, height * aspect);
        float cropHeight = cropWidth / aspect;
        float left = Math.max(0, Math.min(width - cropWidth, box.centerX() - cropWidth / 2));
        float top = Math.max(0, Math.min(height - cropHeight, box.centerY() - cropHeight / 2));
        return new ParamsCropPhoto(new RectF(left / width, top / height,
                (left + cropWidth) / width, (top + cropHeight) / height), 0);
    }

    /** Width to height of the movie's picture for a rate; the default rate's for any other value. */
    private float getAspect(int rate) {
        if (rate == ListConstants.RATE_1_1)
            return 1f;
        else if (rate == ListConstants.RATE_3_4)
            return 3f / 4f;
        else if (rate == ListConstants.RATE_16_9)
            return 16f / 9f;
        else if (rate == ListConstants.RATE_9_16)
            return 9f / 16f;
        return 4f / 3f;
    }
}
