/*
 * Forwards a permission request for the crop screen to that activity's own requestPermissions with
 * the permissions and request code unchanged.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.cropper.CropImageActivity;

public final class PermissionRequester {

    /**
     * The answer comes back to that activity's onRequestPermissionsResult under the same code.
     */
    public static void requestPermissions(CropImageActivity cropImageActivity, String[] strings, int myPermissionsRequestReadExternalStorageRequestMultipleSourcesOr) {
        cropImageActivity.requestPermissions(strings, myPermissionsRequestReadExternalStorageRequestMultipleSourcesOr);
    }
}
