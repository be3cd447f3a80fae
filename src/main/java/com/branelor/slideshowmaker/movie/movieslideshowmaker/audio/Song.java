package com.branelor.slideshowmaker.movie.movieslideshowmaker.audio;

import android.net.Uri;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;

import java.util.Locale;

/**
 * One song of the music list: the bundled default song (type DEFAULT) or a song of the device's
 * media store (type USER_SELECT). The duration is in milliseconds, the unit MediaPlayer seeks in.
 */
public class Song {

    private String mTitle;
    /** Empty when the media store knows no artist */
    private String mArtist;
    private int mDuration;
    private Uri mUri;
    private ListConstants.TYPE_MUSIC mType;
    /**
     * Whether this song plays now in the song list. The panel reads and writes it directly, and
     * the list shows stop or play from it.
     */
    public boolean isPlaying = false;

    public Song(String title, String artist, int duration, Uri uri, ListConstants.TYPE_MUSIC type) {
        this.mTitle = title;
        this.mArtist = artist;
        this.mDuration = duration;
        this.mUri = uri;
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public int getDuration() {
        return mDuration;
    }

    /**
     * Length as minutes and two-digit seconds, whole seconds cut down. Example: 185400 ms gives
     * "3:05".
     */
    public String getStringDuration() {
        int seconds = mDuration / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getUri() {
        return mUri;
    }

    public ListConstants.TYPE_MUSIC getType() {
        return mType;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
