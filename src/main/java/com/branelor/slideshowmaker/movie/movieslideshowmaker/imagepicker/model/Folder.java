package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model;

import java.util.ArrayList;

/**
 * A media-store folder (bucket) and its images, in the order the media store lists them.
 */
public class Folder {

    private final String mFolderName;
    private final ArrayList<Image> mImages = new ArrayList<>();

    public Folder(String folderName) {
        mFolderName = folderName;
    }

    public String getFolderName() {
        return mFolderName;
    }

    /** The folder's own list: the loader adds to it while it groups the images. */
    public ArrayList<Image> getImages() {
        return mImages;
    }
}
