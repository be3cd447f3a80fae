package com.branelor.slideshowmaker.movie.movieslideshowmaker.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves the slideshow as an MP4 in the Movies folder. It runs on the saving thread started by
 * MainActivity: it renders every frame with the FrameGenerator, has VideoEncoder turn them into an
 * H.264 video with FFmpeg, adds the music and reports progress and the end to the activity.
 */
public class GenerateVideo {
    /**
     * Pause between two requests for a frame whose photos are still loading.
     */
    private static final int WAIT_FOR_FRAME_MS = 20;
    /**
     * A frame still missing after this long means its photo will not load (the file is gone or
     * the activity is closing), so saving stops instead of waiting for ever.
     */
    private static final int MAX_WAIT_FOR_FRAME_MS = 60000;

    private MainActivity mActivity;
    private FrameGenerator mFrameGenerator;
    private String mFullFileName;

    /**
     * The file name is chosen here, so the activity can show it before saving ends. The Movies
     * folder of external storage is created if missing.
     */
    public GenerateVideo(MainActivity activity, FrameGenerator frameGenerator) {
        mActivity = activity;
        mFrameGenerator = frameGenerator;

        File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        moviesDir.mkdirs();
        // Milliseconds keep two saves within one second apart.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        mFullFileName = new File(moviesDir, ListConstants.mPrefixVideo + time + ListConstants.mPostFixVideo).getAbsolutePath();
    }

    public String getFullFileName() {
        return mFullFileName;
    }

    /**
     * Deletes the frames, pieces and silent video of an earlier or interrupted save.
     */
    public static void deletePrevTempFiles(Context context) {
        VideoEncoder.deleteTempFiles(context);
    }

    /**
     * Renders frames 0 .. getAllFrames()-1 from photo 0, so the movie lasts getCommonTime(), and
     * encodes them at getFps() in pieces of `frames` frames. A null frame means its photos are
     * still loading, so the same frame is asked for again after a pause. With music at audioPath
     * the video goes to a temporary file first and the music step writes the movie; if that step
     * fails, the movie is kept without music and the reason is reported. An OutOfMemoryError
     * goes to the activity, which ends the save itself.
     */
    public void generateAllFrames(int frames, String audioPath, float audioDuration, boolean faster, int audioCodec, boolean loop) {
        deletePrevTempFiles(mActivity);
        File movie = new File(mFullFileName);
        boolean withMusic = audioPath != null && audioPath.length() > 0;
        String error = "";
        try {
            VideoEncoder encoder = new VideoEncoder(VideoEncoder.getTempDir(mActivity), mFrameGenerator.getFps(),
                    mFrameGenerator.mSaveWidthPicture, mFrameGenerator.mSaveHeightPicture, faster, frames);

            // Back to the show stage of photo 0 with empty slots, without starting playback.
            mFrameGenerator.startPlay(true);
            int allFrames = mFrameGenerator.getAllFrames();
            int lastPercent = -1;
            for (int frameNumber = 0; frameNumber < allFrames && error.length() == 0; frameNumber++) {
                Bitmap frame = mFrameGenerator.getBmpFrame(true, frameNumber);
                int waited = 0;
                while (frame == null && waited < MAX_WAIT_FOR_FRAME_MS) {
                    Thread.sleep(WAIT_FOR_FRAME_MS);
                    waited += WAIT_FOR_FRAME_MS;
                    frame = mFrameGenerator.getBmpFrame(true, frameNumber);
                }
                if (frame == null) {
                    error = mActivity.getString(R.string.saving_photo_not_loaded);
                    break;
                }
                error = encoder.addFrame(frame);

                int percent = (frameNumber + 1) * 100 / allFrames;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    mActivity.showProgress(percent);
                }
            }
            if (error.length() == 0)
                error = encoder.finishPieces();

            File video = withMusic ? new File(VideoEncoder.getTempDir(mActivity), "video.mp4") : movie;
            if (error.length() == 0)
                error = encoder.joinPieces(video);

            if (error.length() == 0 && withMusic) {
                mActivity.showAddingMusic();
                error = encoder.addMusic(video, audioPath, audioDuration, audioCodec, loop, movie);
                if (error.length() > 0)
                    encoder.joinPieces(movie);
            }
        } catch (OutOfMemoryError e) {
            Log.d(ListConstants.TAG, "out of memory while saving");
            mActivity.outOfMemoryError();
            return;
        } catch (InterruptedException e) {
            error = e.toString();
        }

        deletePrevTempFiles(mActivity);
        Log.d(ListConstants.TAG, "saved " + mFullFileName + " " + error);
        mActivity.finishGenerate(mFullFileName, error, true);
    }
}
