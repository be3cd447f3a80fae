package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The preview screen plays the movie it is given. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    @Test
    public void playsTheFileNamedByTheExtra() {
        String path = "/storage/Movies/video20250101_120000_000.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class);
        intent.putExtra("pathVideo", path);

        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.previewVideoView));
        assertEquals(path, video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
