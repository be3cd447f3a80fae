/*
 * Stand-in for TensorFlow Lite's support library (org.tensorflow.lite.support.label.Category):
 * the label and score of a detection. Only the members the app calls.
 */
package org.tensorflow.lite.support.label;

public class Category {
    private final String mLabel;
    private final float mScore;

    public Category(String label, float score) {
        mLabel = label;
        mScore = score;
    }

    public String getLabel() {
        return mLabel;
    }

    public float getScore() {
        return mScore;
    }
}
