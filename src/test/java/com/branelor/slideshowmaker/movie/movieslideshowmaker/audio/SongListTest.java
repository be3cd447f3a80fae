/*
 * Checks SongList.showSongListFromStorage against a FakeMediaStore that each test fills with audio
 * rows pointing at empty cache files. The returned list starts with the bundled default song,
 * followed by the store's songs in the order they were added. A filter string keeps songs whose
 * title or artist contains it, ignoring case. Durations come back both as milliseconds and as an
 * m:ss string, and a missing artist becomes an empty string. With no fake store installed, the
 * default song is still returned on its own.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.audio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.testing.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

/** The music screen's list: the default song first, then the media store's songs, filtered. */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {

    /**
     * The Robolectric application context, used both for the cache directory and for the SongList
     * calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Creates an empty file under the cache directory so each store row refers to a file that
     * exists; no content is written.
     */
    private File file(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        return file;
    }

    @Test
    public void defaultSongFirstThenTheStoreSongs() throws Exception {
        // The host's player knows the bundled song's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, SongList.getDefaultSongUri(context)),
                new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The default song's 8000 ms length comes from the ShadowMediaPlayer entry registered just
        // above, not from the store.
        FakeMediaStore store = FakeMediaStore.install();
        Uri morning = store.addAudio("Morning", "Anna", 185400, file("morning.mp3"));
        store.addAudio("Evening", null, 60000, file("evening.mp3"));

        ArrayList<Song> songs = SongList.showSongListFromStorage(context);

        assertEquals(3, songs.size());
        Song first = songs.get(0);
        assertEquals(ListConstants.TYPE_MUSIC.DEFAULT, first.getType());
        assertEquals("Cheery Monday", first.getTitle());
        assertEquals("Kevin MacLeod", first.getArtist());
        // 8000 ms is 8 whole seconds, which shows as "0:08".
        assertEquals("0:08", first.getStringDuration());
        Song second = songs.get(1);
        assertEquals(ListConstants.TYPE_MUSIC.USER_SELECT, second.getType());
        assertEquals("Morning", second.getTitle());
        assertEquals("Anna", second.getArtist());
        assertEquals(185400, second.getDuration());
        // 185400 ms is 185 whole seconds, or 3 minutes and 5 seconds, which gives "3:05".
        assertEquals("3:05", second.getStringDuration());
        assertEquals(morning, second.getUri());
        // No artist in the store: an empty one.
        assertEquals("", songs.get(2).getArtist());
    }

    @Test
    public void filterKeepsTitleOrArtistIgnoringCaseAndAlwaysTheDefaultSong() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        store.addAudio("Morning Sun", "Anna", 1000, file("a.mp3"));
        store.addAudio("Rain", "SUNNY Band", 1000, file("b.mp3"));
        store.addAudio("Night", "Bob", 1000, file("c.mp3"));

        // "sUn" matches "Morning Sun" by title and "SUNNY Band" by artist, ignoring case. "Night"
        // by "Bob" contains no "sun", so the list is the default song plus two.
        ArrayList<Song> songs = SongList.showSongListFromStorage(context, "sUn");
        assertEquals(3, songs.size());
        assertEquals(ListConstants.TYPE_MUSIC.DEFAULT, songs.get(0).getType());
        assertEquals("Morning Sun", songs.get(1).getTitle());
        assertEquals("Rain", songs.get(2).getTitle());

        // Nothing matches: the default song is still there.
        songs = SongList.showSongListFromStorage(context, "xyz");
        assertEquals(1, songs.size());
        assertEquals(ListConstants.TYPE_MUSIC.DEFAULT, songs.get(0).getType());
    }

    @Test
    public void withoutMediaStoreOnlyTheDefaultSong() {
        // No fake store is installed in this test, yet the list still holds the default song.
        ArrayList<Song> songs = SongList.showSongListFromStorage(context);
        assertEquals(1, songs.size());
        assertEquals(ListConstants.TYPE_MUSIC.DEFAULT, songs.get(0).getType());
    }
}
