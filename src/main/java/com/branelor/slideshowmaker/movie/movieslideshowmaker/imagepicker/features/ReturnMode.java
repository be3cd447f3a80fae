package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features;

/**
 * When the picker returns its result. NONE: only on the Done action. ALL: in single mode the tap
 * on an image returns it at once.
 */
public enum ReturnMode {
    NONE, ALL
}
