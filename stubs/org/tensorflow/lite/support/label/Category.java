/*
 * Stand-in for TensorFlow Lite's support library (org.tensorflow.lite.support.label.Category):
 * the label of a detection. Only the members the app calls.
 */
package org.tensorflow.lite.support.label;

public class Category {
    private final String mLabel;

    public Category(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
