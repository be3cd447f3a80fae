package com.branelor.slideshowmaker.movie.movieslideshowmaker.photo;

import android.net.Uri;

/**
 * Implemented by the screen that waits for a photo to be prepared: it is told the result's
 * location, or an error message when there is none.
 */
public interface LoadingPhotoActivity {

    void onLoadingFinish(Uri output, String msgError);
}
