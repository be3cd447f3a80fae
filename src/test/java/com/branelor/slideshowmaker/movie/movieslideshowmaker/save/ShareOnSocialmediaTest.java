package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Sharing a saved movie: the chooser wraps an ACTION_SEND whose Uri the receiver can read. */
@RunWith(RobolectricTestRunner.class)
public class ShareOnSocialmediaTest {

    @Test
    public void chooserSendsAReadableContentUriOfTheMovie() throws Exception {
        // On a device the public folders lie in external storage; Robolectric puts them apart
        // unless told.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File movie = new File(dir, "video_share.mp4");
        byte[] content = {1, 2, 3, 4, 5};
        try (FileOutputStream out = new FileOutputStream(movie)) {
            out.write(content);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ShareOnSocialmedia.share(activity, movie.getAbsolutePath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buffer = new byte[64];
            int n;
            while ((n = in.read(buffer)) != -1) read.write(buffer, 0, n);
            assertArrayEquals(content, read.toByteArray());
        }
    }
}
