package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.io.File;

/**
 * Offers a saved movie to other apps.
 */
public class ShareOnSocialmedia {
    private static final String AUTHORITY = "com.branelor.slideshowmaker.movie.movieslideshowmaker.fileprovider";

    /**
     * Opens the chooser with an ACTION_SEND of the movie. A file:// Uri is refused by other apps
     * on API 24+, so the Uri comes from the app's FileProvider, and the receiver gets read
     * permission on it.
     */
    public static void share(Activity activity, String videoPath) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, new File(videoPath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_video_title)));
    }
}
