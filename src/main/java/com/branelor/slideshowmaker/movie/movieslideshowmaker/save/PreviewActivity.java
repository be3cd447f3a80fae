package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

/**
 * Plays the saved movie named by the pathVideo extra, with the standard play, pause and seek
 * controls of a MediaController.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        VideoView videoView = findViewById(R.id.previewVideoView);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoPath(getIntent().getStringExtra("pathVideo"));
        videoView.requestFocus();
        videoView.start();
    }
}
