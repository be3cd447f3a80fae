package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;

import java.util.List;

/**
 * Builds the request for the picker screen and reads its result. The settings travel to
 * ImagePickerActivity as Intent extras; the picked images come back as a list extra, in the order
 * they were picked.
 */
public class ImagePicker {

    static final String EXTRA_FOLDER_MODE = "folderMode";
    static final String EXTRA_FOLDER_TITLE = "folderTitle";
    static final String EXTRA_IMAGE_TITLE = "imageTitle";
    static final String EXTRA_SINGLE = "single";
    static final String EXTRA_LIMIT = "limit";
    static final String EXTRA_RETURN_MODE = "returnMode";
    static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    private final Activity mActivity;
    private final Intent mIntent;

    private ImagePicker(Activity activity) {
        mActivity = activity;
        mIntent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** true: the folders are shown first, and a tap on one shows its images. */
    public ImagePicker folderMode(boolean folderMode) {
        mIntent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        return this;
    }

    /** The screen's title while it shows the folders. */
    public ImagePicker toolbarFolderTitle(String title) {
        mIntent.putExtra(EXTRA_FOLDER_TITLE, title);
        return this;
    }

    /** The screen's title while it shows images. */
    public ImagePicker toolbarImageTitle(String title) {
        mIntent.putExtra(EXTRA_IMAGE_TITLE, title);
        return this;
    }

    /** One image: a tap replaces the selection. */
    public ImagePicker single() {
        mIntent.putExtra(EXTRA_SINGLE, true);
        return this;
    }

    /** Several images (the default). */
    public ImagePicker multi() {
        mIntent.putExtra(EXTRA_SINGLE, false);
        return this;
    }

    /** The most images multi mode lets the user select; without it there is no cap. */
    public ImagePicker limit(int count) {
        mIntent.putExtra(EXTRA_LIMIT, count);
        return this;
    }

    /** The picker lists photos from the media store only and has no camera button; callers pass false. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** The picker lists photos only, no videos; callers pass false. */
    public ImagePicker includeVideo(boolean includeVideo) {
        return this;
    }

    public ImagePicker returnMode(ReturnMode returnMode) {
        mIntent.putExtra(EXTRA_RETURN_MODE, returnMode);
        return this;
    }

    /** Opens the picker screen; its result comes to the activity's onActivityResult under requestCode. */
    public void start(int requestCode) {
        mActivity.startActivityForResult(mIntent, requestCode);
    }

    /** The images picked, in the order they were picked. */
    public static List<Image> getImages(Intent data) {
        return data.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
    }
}
