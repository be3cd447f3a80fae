/*
 * An image button whose three constructors pass straight to AppCompatImageButton.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class TouchableImageButton extends AppCompatImageButton {

    public TouchableImageButton(Context context) {
        super(context);
    }

    public TouchableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Delegates unchanged, so a click runs the base button's click handling.
     */
    @Override
    public boolean performClick() {

        return super.performClick();
    }
}
