/*
 * Stand-in for TensorFlow Lite's task library (org.tensorflow.lite.task.vision.detector.ObjectDetector):
 * no served package can run a detection model here, and no model file ships. It loads no model and
 * finds one "object": the box around the pixels that differ from the image's border colour (the
 * top-left pixel), or nothing in a uniform image.
 */
package org.tensorflow.lite.task.vision.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.tensorflow.lite.support.image.TensorImage;
import org.tensorflow.lite.support.label.Category;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectDetector {
    /** A channel has to differ by more than this from the border colour (JPEG noise stays below). */
    private static final int TOLERANCE = 32;

    private ObjectDetector() {
    }

    public static ObjectDetector createFromFileAndOptions(Context context, String modelPath,
                                                          ObjectDetectorOptions options) throws IOException {
        return new ObjectDetector();
    }

    public List<Detection> detect(TensorImage image) {
        Bitmap bitmap = image.getBitmap();
        int border = bitmap.getPixel(0, 0);
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(border)) > TOLERANCE
                        || Math.abs(Color.green(p) - Color.green(border)) > TOLERANCE
                        || Math.abs(Color.blue(p) - Color.blue(border)) > TOLERANCE) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        List<Detection> detections = new ArrayList<>();
        if (right >= 0) {
            detections.add(new Detection(new RectF(left, top, right + 1, bottom + 1),
                    Collections.singletonList(new Category("object"))));
        }
        return detections;
    }

    public static class ObjectDetectorOptions {
        private ObjectDetectorOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setMaxResults(int maxResults) {
                return this;
            }

            public Builder setScoreThreshold(float scoreThreshold) {
                return this;
            }

            public ObjectDetectorOptions build() {
                return new ObjectDetectorOptions();
            }
        }
    }
}
