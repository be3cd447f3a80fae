package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

/**
 * One photo of the slideshow: its file, whether it is selected in the photo strip, how it is
 * fitted into the movie picture and, for a hand or AI crop, the crop itself.
 */
public class SelectedPhoto {

    private final String mPath;
    private boolean mSelect;

    /**
     * Starts as CROP_PHOTO: the first frame is loaded before any crop type is applied, and a
     * HANDY_CROP_PHOTO photo would need crop params it doesn't have yet.
     */
    private int mTypeCropPhoto = ListConstants.CROP_PHOTO;

    /** Null until a hand or AI crop is set. */
    private ParamsCropPhoto mParamsCropPhoto = null;

    public SelectedPhoto(String path, boolean select) {
        mPath = path;
        mSelect = select;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }

    /**
     * One of ListConstants.CROP_PHOTO, DO_NOT_CROP_PHOTO or HANDY_CROP_PHOTO.
     */
    public int getTypeCropPhoto() {
        return mTypeCropPhoto;
    }

    public void setTypeCropPhoto(int typeCropPhoto) {
        mTypeCropPhoto = typeCropPhoto;
    }

    public ParamsCropPhoto getParamsCropPhoto() {
        return mParamsCropPhoto;
    }

    public void setParamsCropPhoto(ParamsCropPhoto paramsCropPhoto) {
        mParamsCropPhoto = paramsCropPhoto;
    }
}
