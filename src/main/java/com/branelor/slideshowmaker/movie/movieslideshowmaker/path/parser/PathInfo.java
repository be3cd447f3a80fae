package com.branelor.slideshowmaker.movie.movieslideshowmaker.path.parser;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * One shape read from an SVG file: the outline of all its paths, in the units of the file's width
 * and height. FrameGenerator scales it from getWidth()/getHeight() to the picture size.
 */
public class PathInfo {
    private final Path mPath;
    private final float mWidth;
    private final float mHeight;

    public PathInfo(Path path, float width, float height) {
        mPath = path;
        mWidth = width;
        mHeight = height;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Writes the shape, transformed by matrix, into dst (replacing what dst held). The shape itself
     * stays as read, so it can be scaled again after a scale change.
     */
    public void transform(Matrix matrix, Path dst) {
        mPath.transform(matrix, dst);
    }
}
