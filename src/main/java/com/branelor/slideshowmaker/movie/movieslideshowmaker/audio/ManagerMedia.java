package com.branelor.slideshowmaker.movie.movieslideshowmaker.audio;

import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The movie's music and the voice record. The chosen music is kept as a Uri: the default song's
 * resource, a user's content or file, or a copy of the record; null means no music. One
 * MediaPlayer plays at a time and is released when it stops. The record is written by a
 * MediaRecorder into the app's files.
 */
public class ManagerMedia {

    /** The microphone's file: every new record overwrites it */
    private static final String RECORD_FILE = "record.m4a";
    /** Copy of the record that Ready made the music, so a later record that is cancelled leaves it */
    private static final String RECORD_MUSIC_FILE = "record_music.m4a";
    /** Copy of the music for saving when it is not a plain file */
    private static final String TEMP_MUSIC_FILE = "temp_music";
    /** Period of the seekbar and level bar updates, in ms */
    private static final int UPDATE_INTERVAL = 100;

    private MainActivity mActivity;
    private Uri mMusicUri;
    /** Length of the chosen music in seconds, read when it is chosen; 0 for none */
    private float mDuration = 0;
    private boolean mLoop = false;
    /** The song the song list shows as chosen, or null before the list was first opened */
    private Song mCurrentSong = null;
    private MediaPlayer mMediaPlayer = null;
    private MediaRecorder mRecorder = null;
    private boolean mIsRecording = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mSeekBarUpdater = null;
    private Runnable mVisualizationUpdater = null;

    /**
     * The default song is the music until another choice is made.
     */
    public ManagerMedia(MainActivity activity) {
        mActivity = activity;
        setDefaultMusic();
    }

    //====================================== the music choice

    public void setDefaultMusic() {
        setMusic(SongList.getDefaultSongUri(mActivity));
    }

    public void setWithoutMusic() {
        setMusic(null);
    }

    /** A song of the media store or the system audio picker's result */
    public void setUserMusic(Uri uri) {
        setMusic(uri);
    }

    /** A file picked by path */
    public void setUserMusic(String path) {
        setMusic(Uri.fromFile(new File(path)));
    }

    /**
     * The record screen's Ready: a copy of the record becomes the music. Without a record the
     * music stays as it was.
     */
    public void processAudioFile() {
        if (!isExistRecordFile())
            return;
        File music = new File(mActivity.getCacheDir(), RECORD_MUSIC_FILE);
        try (InputStream in = new FileInputStream(getRecordFile())) {
            copy(in, music);
        } catch (IOException e) {
            Log.d(ListConstants.TAG, "record not copied: " + e);
            return;
        }
        setMusic(Uri.fromFile(music));
    }

    private void setMusic(Uri uri) {
        mMusicUri = uri;
        mDuration = uri == null ? 0 : SongList.getDurationMs(mActivity, uri) / 1000f;
        Log.d(ListConstants.TAG, "music " + uri + ", " + mDuration + " s");
    }

    public Song getCurrentSong() {
        return mCurrentSong;
    }

    public void setCurrentSong(Song song) {
        mCurrentSong = song;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public boolean isLoop() {
        return mLoop;
    }

    /**
     * Length of the chosen music in seconds, 0 for none.
     */
    public float getDuration() {
        return mDuration;
    }

    /**
     * A file path of the chosen music for saving, or null for none. A file is given as it is;
     * the default song and content Uris are copied to a temporary file first, as the encoder
     * reads paths. Null too when the music can't be read, so the movie is saved without it.
     */
    public String getPath() {
        if (mMusicUri == null)
            return null;
        if (ContentResolver.SCHEME_FILE.equals(mMusicUri.getScheme()))
            return mMusicUri.getPath();
        File temp = new File(mActivity.getCacheDir(), TEMP_MUSIC_FILE);
        try (InputStream in = mActivity.getContentResolver().openInputStream(mMusicUri)) {
            copy(in, temp);
        } catch (IOException e) {
            Log.d(ListConstants.TAG, "music not copied: " + e);
            return null;
        }
        return temp.getAbsolutePath();
    }

    /**
     * Removes the files made for the music: the copy for saving and the record's copy.
     */
    public void deleteTempFiles() {
        new File(mActivity.getCacheDir(), TEMP_MUSIC_FILE).delete();
        new File(mActivity.getCacheDir(), RECORD_MUSIC_FILE).delete();
    }

    private static void copy(InputStream in, File to) throws IOException {
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    //====================================== playback

    /**
     * Plays the chosen music from startMs, nothing when there is none. With loop on the music
     * repeats, so a start past its end falls in a later round: 10 s into an 8 s song starts at
     * 2 s.
     */
    public void playMusic(int startMs) {
        play(mMusicUri, startMs, mLoop);
    }

    /** Plays a song of the list once from startMs */
    public void playMusic(Uri uri, int startMs) {
        play(uri, startMs, false);
    }

    public void playDefaultMusic(int startMs) {
        play(SongList.getDefaultSongUri(mActivity), startMs, false);
    }

    /** Plays the last record once from startMs */
    public void playRecord(int startMs) {
        play(Uri.fromFile(getRecordFile()), startMs, false);
    }

    /**
     * Stops what plays and starts uri at startMs. A source the player can't open plays nothing.
     */
    private void play(Uri uri, int startMs, boolean loop) {
        stopMusic();
        if (uri == null)
            return;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(mActivity, uri);
            player.prepare();
        } catch (IOException e) {
            Log.d(ListConstants.TAG, "can't play " + uri + ": " + e);
            player.release();
            return;
        }
        player.setLooping(loop);
        int duration = player.getDuration();
        if (loop && duration > 0)
            startMs %= duration;
        player.seekTo(startMs);
        player.start();
        mMediaPlayer = player;
    }

    /**
     * The player is only kept while music is chosen to play, so stopping releases it.
     */
    public void stopMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /** At the activity's end: the same as stopMusic */
    public void releaseMediaPlayer() {
        stopMusic();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * Moves seekBar from 0 to 100 with the playing music, until it stops. A second call moves
     * only the new bar.
     */
    public void playSeekBar(final SeekBar seekBar) {
        if (mSeekBarUpdater != null)
            mHandler.removeCallbacks(mSeekBarUpdater);
        mSeekBarUpdater = new Runnable() {
            @Override
            public void run() {
                if (!isPlaying())
                    return;
                int duration = mMediaPlayer.getDuration();
                if (duration > 0)
                    seekBar.setProgress((int) (100L * mMediaPlayer.getCurrentPosition() / duration));
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
        mHandler.post(mSeekBarUpdater);
    }

    //====================================== the voice record

    private File getRecordFile() {
        return new File(mActivity.getFilesDir(), RECORD_FILE);
    }

    /**
     * Sets up the recorder for AAC in an MPEG-4 file. False when the microphone can't be taken
     * (none, or no permission); an IOException when the file can't be opened.
     */
    public boolean prepareRecording() throws IOException {
        if (mRecorder != null)
            mRecorder.release();
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        } catch (RuntimeException e) {
            Log.d(ListConstants.TAG, "no microphone: " + e);
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(getRecordFile().getAbsolutePath());
        mRecorder.prepare();
        return true;
    }

    /**
     * Starts the prepared recorder. False when there is none (it was stopped meanwhile) or the
     * microphone refuses to start.
     */
    public boolean startRecording() {
        if (mRecorder == null)
            return false;
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            Log.d(ListConstants.TAG, "record not started: " + e);
            mRecorder.release();
            mRecorder = null;
            return false;
        }
        mIsRecording = true;
        return true;
    }

    /**
     * Stops and frees the recorder. False when the record failed (the recorder got no sound, for
     * example when stopped right after the start); that file is deleted. True when nothing was
     * recording.
     */
    public boolean stopRecording() {
        if (mRecorder == null)
            return true;
        boolean ok = true;
        if (mIsRecording) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.d(ListConstants.TAG, "record failed: " + e);
                deleteRecordFile();
                ok = false;
            }
        }
        mRecorder.release();
        mRecorder = null;
        mIsRecording = false;
        return ok;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public boolean isExistRecordFile() {
        return getRecordFile().exists();
    }

    public void deleteRecordFile() {
        getRecordFile().delete();
    }

    /**
     * While recording, shows the microphone's loudest level since the last update in the level
     * bar of the visualization panel, when that panel is on screen.
     */
    public void visualizationVoice() {
        stopVisualization();
        mVisualizationUpdater = new Runnable() {
            @Override
            public void run() {
                if (!mIsRecording)
                    return;
                ProgressBar level = mActivity.findViewById(R.id.visualizationLevel);
                if (level != null)
                    level.setProgress(mRecorder.getMaxAmplitude());
                mHandler.postDelayed(this, UPDATE_INTERVAL);
            }
        };
        mHandler.post(mVisualizationUpdater);
    }

    public void stopVisualization() {
        if (mVisualizationUpdater != null)
            mHandler.removeCallbacks(mVisualizationUpdater);
        mVisualizationUpdater = null;
        ProgressBar level = mActivity.findViewById(R.id.visualizationLevel);
        if (level != null)
            level.setProgress(0);
    }
}
