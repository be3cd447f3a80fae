/*
 * Stand-in for TensorFlow Lite's task library (org.tensorflow.lite.task.vision.detector.Detection):
 * one detected object, its box in the image's pixels and its categories.
 */
package org.tensorflow.lite.task.vision.detector;

import android.graphics.RectF;

import org.tensorflow.lite.support.label.Category;

import java.util.List;

public class Detection {
    private final RectF mBoundingBox;
    private final List<Category> mCategories;

    Detection(RectF boundingBox, List<Category> categories) {
        mBoundingBox = boundingBox;
        mCategories = categories;
    }

    public RectF getBoundingBox() {
        return mBoundingBox;
    }

    public List<Category> getCategories() {
        return mCategories;
    }
}
