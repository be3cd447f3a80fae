package com.branelor.slideshowmaker.movie.movieslideshowmaker.audio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds the song list of the music screen: the bundled default song first, then the device's
 * audio from the media store.
 */
public class SongList {

    private static final String DEFAULT_TITLE = "Cheery Monday";
    private static final String DEFAULT_ARTIST = "Kevin MacLeod";

    /**
     * Every song, the default one first.
     */
    public static ArrayList<Song> showSongListFromStorage(Context context) {
        return showSongListFromStorage(context, null);
    }

    /**
     * Songs whose title or artist contains filter, ignoring case; null keeps all. The default song
     * stays first whatever the filter, so the list is never empty and the panel can always take
     * its first song.
     */
    public static ArrayList<Song> showSongListFromStorage(Context context, String filter) {
        ArrayList<Song> songs = new ArrayList<>();
        Uri defaultUri = getDefaultSongUri(context);
        songs.add(new Song(DEFAULT_TITLE, DEFAULT_ARTIST, getDurationMs(context, defaultUri), defaultUri,
                ListConstants.TYPE_MUSIC.DEFAULT));

        String search = filter == null ? null : filter.toLowerCase(Locale.ROOT);
        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Audio.Media.TITLE + " ASC");
        // The resolver gives null when no media store answers; then only the default song is shown.
        if (cursor == null)
            return songs;
        try {
            while (cursor.moveToNext()) {
                String title = cursor.getString(1);
                // A song without an artist gets an empty one, so it is shown and matched by title only.
                String artist = cursor.getString(2) == null ? "" : cursor.getString(2);
                if (search != null && !(title != null && title.toLowerCase(Locale.ROOT).contains(search))
                        && !artist.toLowerCase(Locale.ROOT).contains(search))
                    continue;
                Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                songs.add(new Song(title, artist, cursor.getInt(3), uri, ListConstants.TYPE_MUSIC.USER_SELECT));
            }
        } finally {
            cursor.close();
        }
        Log.d(ListConstants.TAG, "songs found: " + songs.size());
        return songs;
    }

    /**
     * The bundled default song as an android.resource Uri, which MediaPlayer and the content
     * resolver both open.
     */
    static Uri getDefaultSongUri(Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/" + R.raw.cheery_monday);
    }

    /**
     * Length of the audio at uri in milliseconds, read by preparing a MediaPlayer on it; 0 when
     * the player can't open it.
     */
    static int getDurationMs(Context context, Uri uri) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.prepare();
            return player.getDuration();
        } catch (Exception e) {
            Log.d(ListConstants.TAG, "no length for " + uri + ": " + e);
            return 0;
        } finally {
            player.release();
        }
    }
}
