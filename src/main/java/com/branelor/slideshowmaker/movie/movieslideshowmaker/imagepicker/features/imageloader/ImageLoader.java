package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.imageloader;

import android.widget.ImageView;

/**
 * Loads the thumbnail of an image file into a view of the picker's lists.
 */
public interface ImageLoader {
    void loadImage(String path, ImageView imageView);
}
