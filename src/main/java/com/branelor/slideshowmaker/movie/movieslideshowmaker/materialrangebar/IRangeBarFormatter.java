package com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar;

/**
 * Turns a pin's value into the label RangeBar draws above that pin and reports to its listener.
 */
public interface IRangeBarFormatter {
    String format(String value);
}
