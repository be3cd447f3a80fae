package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import droidninja.filepicker.FilePickerActivity;

/**
 * The music and voice jobs of the editor, run as a person does through the Music panel, the song
 * list, the times panel and the record screens. The host supplies what a device would: songs in
 * the media store, the players' file lengths and the microphone's file.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Every player the app makes, in order */
    private final List<MediaPlayer> players = new ArrayList<>();
    private EditorDriver editor;
    private MainActivity activity;

    @Before
    public void startWithTwoPhotos() throws IOException {
        // No crop step and no hints: the editor opens on its main menu after the pick.
        EditorDriver.cropSetting(ListConstants.DO_NOT_CROP_PHOTO);
        EditorDriver.noHints();
        // The host's player: the bundled song lasts 8 s, any file the test does not name (the
        // microphone's record, its copies) 3 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, defaultSong(app)), new ShadowMediaPlayer.MediaInfo(8000, 0));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        editor = EditorDriver.start(folder.getRoot());
        activity = editor.activity;
        editor.pick(ListConstants.FILE_SELECT, editor.photo("a.jpg", Color.RED), editor.photo("b.jpg", Color.BLUE));
    }

    // ------------------------------------------------------------------ helpers

    /** A song file of the given length for the host's player. */
    private File songFile(File dir, String name, int lengthMs) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(lengthMs, 0));
        return file;
    }

    /** A song of the device's media store, 10 s long. */
    private Uri storeSong(String title, String artist) throws IOException {
        File file = songFile(folder.getRoot(), title + ".mp3", 10000);
        Uri uri = editor.store.addAudio(title, artist, 10000, file);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
        return uri;
    }

    private static Uri defaultSong(Context context) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName()
                + "/" + R.raw.cheery_monday);
    }

    /** The player that plays now, or null; never more than one. */
    private MediaPlayer playing() {
        MediaPlayer found = null;
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
                assertNull("two players play at once", found);
                found = player;
            }
        }
        return found;
    }

    private void assertPlays(Uri uri) {
        MediaPlayer player = playing();
        assertNotNull("nothing plays", player);
        assertEquals(DataSource.toDataSource(app, uri), shadowOf(player).getDataSource());
    }

    /** A player's position, give or take the few frames the main looper runs meanwhile. */
    private static void assertNear(int expectedMs, int positionMs) {
        assertTrue("at " + positionMs + " ms, not " + expectedMs, Math.abs(positionMs - expectedMs) < 100);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView songList() {
        return activity.findViewById(R.id.songs_recycler_view);
    }

    /** The titles the song list shows, top to bottom. */
    private List<String> shownTitles() {
        RecyclerView list = songList();
        EditorDriver.layout(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.songText))
                    .getText().toString());
        return titles;
    }

    /** Lets time pass on the main looper, as the app's delayed starts and bar updates need. */
    private static void pass(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Touches the bar at the given fraction of its width and lets go, as a person seeks. */
    private static void touch(SeekBar bar, float fraction) {
        if (bar.getWidth() == 0) {
            bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
            bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
        }
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        EditorDriver.idle();
    }

    /** Opens the times panel of the main menu and gives its video and music lengths. */
    private String[] times() {
        editor.click(R.id.buttonTime);
        return new String[]{text(R.id.videoTime), text(R.id.musicTime)};
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void songListShowsTheDefaultSongThenTheDevicesSongs() throws IOException {
        storeSong("Morning", "Anna");
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.include_fullscreen).getVisibility());
        assertEquals(Arrays.asList("Cheery Monday", "Morning"), shownTitles());
        // The default song is the music from the start, so the list's bottom row names it.
        assertEquals("Cheery Monday (Kevin MacLeod)", text(R.id.titleSong));
        assertEquals("0:08", text(R.id.endSongTime));
    }

    @Test
    public void searchShowsTheMatchingSongsUntilClosed() throws IOException {
        storeSong("Morning Sun", "Anna");
        storeSong("Rain", "Bob");
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);

        editor.click(R.id.searchButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchWindow).getVisibility());
        EditText search = activity.findViewById(R.id.searchMusicText);
        search.setText("rAIN");
        EditorDriver.idle();
        assertEquals(Arrays.asList("Cheery Monday", "Rain"), shownTitles());
        // An emptied query shows every song again.
        search.setText("");
        EditorDriver.idle();
        assertEquals(Arrays.asList("Cheery Monday", "Morning Sun", "Rain"), shownTitles());

        editor.click(R.id.closeSearchWindowButton);
        assertEquals(View.GONE, activity.findViewById(R.id.searchWindow).getVisibility());
    }

    @Test
    public void aTappedSongPlaysWithItsBarAndTheBarSeeksAndStopsIt() throws IOException {
        Uri morning = storeSong("Morning", "Anna");
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutWithSeekbar).getVisibility());

        EditorDriver.tapItem(activity, R.id.songs_recycler_view, 1);
        assertPlays(morning);
        assertNear(0, playing().getCurrentPosition());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutWithSeekbar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewWithoutMusic).getVisibility());
        assertEquals("Morning (Anna)", text(R.id.titleSong));
        assertEquals("0:10", text(R.id.endSongTime));
        // The bar follows the song: 2.5 s of 10 s.
        SeekBar bar = activity.findViewById(R.id.seekBar);
        pass(2500);
        assertEquals(25, bar.getProgress());

        // Touching the bar's middle plays from the song's middle.
        touch(bar, 0.5f);
        assertPlays(morning);
        assertNear(5000, playing().getCurrentPosition());

        // The bar's button stops the song, and starts it again from the start.
        editor.click(R.id.seekBarPlayFrom);
        assertNull(playing());
        editor.click(R.id.seekBarPlayFrom);
        assertPlays(morning);
        assertNear(0, playing().getCurrentPosition());
    }

    @Test
    public void aChosenSongTheDefaultSongOrNoMusicPlaysWithTheSlideshow() throws IOException {
        Uri morning = storeSong("Morning", "Anna");
        // From the start the default song is the music.
        assertEquals("0:08", times()[1]);
        editor.click(R.id.buttonBack);

        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);
        EditorDriver.tapItem(activity, R.id.songs_recycler_view, 1);
        editor.click(R.id.buttonListMusicReady);
        assertEquals(View.GONE, activity.findViewById(R.id.include_fullscreen).getVisibility());
        assertNull(playing());
        editor.click(R.id.btnPlayOrPause);
        assertTrue(activity.mFrameGenerator.isPlay());
        assertPlays(morning);
        editor.click(R.id.frame_surface);
        assertNull(playing());
        assertEquals("0:10", times()[1]);
        editor.click(R.id.buttonBack);

        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonDefaultMusic);
        editor.click(R.id.buttonBack);
        editor.click(R.id.btnPlayOrPause);
        assertPlays(defaultSong(app));
        editor.click(R.id.frame_surface);

        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonWithoutMusic);
        editor.click(R.id.buttonBack);
        editor.click(R.id.btnPlayOrPause);
        assertTrue(activity.mFrameGenerator.isPlay());
        assertNull(playing());
        editor.click(R.id.frame_surface);
        assertEquals("0:00", times()[1]);
    }

    @Test
    public void repeatShowsTheVideoLengthAsTheMusicLengthAndLoopsTheMusic() {
        String[] times = times();
        String video = times[0];
        assertFalse(video.equals("0:08"));
        assertEquals("0:08", times[1]);

        editor.click(R.id.checkBoxRepeatMusic);
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxRepeatMusic)).isChecked());
        assertEquals(video, text(R.id.musicTime));
        editor.click(R.id.buttonBack);
        editor.click(R.id.btnPlayOrPause);
        assertTrue(playing().isLooping());
        editor.click(R.id.frame_surface);

        // The picture beside the box turns repeat off again.
        times();
        editor.click(R.id.imgRepeatMusic);
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxRepeatMusic)).isChecked());
        assertEquals("0:08", text(R.id.musicTime));
        editor.click(R.id.buttonBack);
        editor.click(R.id.btnPlayOrPause);
        assertFalse(playing().isLooping());
    }

    @Test
    public void aVoiceIsRecordedOverTheSilentSlideshowAfterThePermissionAndListenedTo() throws IOException {
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonRecordMusic);
        assertTrue(activity.findViewById(R.id.buttonNewRecord).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonStopRecord).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonListenRecord).isEnabled());

        // The first record asks for the microphone; the person allows it.
        editor.click(R.id.buttonNewRecord);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(ListConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO, request.requestCode);
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(ListConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        pass(500);

        // Recording: the level panel shows and the slideshow plays without music.
        assertNotNull(activity.findViewById(R.id.visualizationLevel));
        assertTrue(activity.mFrameGenerator.isPlay());
        assertNull(playing());
        File record = microphoneWrites();

        editor.click(R.id.buttonStopRecord);
        assertNull(activity.findViewById(R.id.visualizationLevel));
        assertTrue(activity.findViewById(R.id.buttonListenRecord).isEnabled());
        editor.click(R.id.buttonListenRecord);
        assertPlays(Uri.fromFile(record));
    }

    /** The host's microphone: the file the recorder was given gets sound. */
    private File microphoneWrites() throws IOException {
        File record = new File(activity.getFilesDir(), "record.m4a");
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(new byte[256]);
        }
        return record;
    }

    /** A view of the full-screen song list or record screen (the panel rows may hold the same id). */
    private View onFullScreen(int id) {
        return activity.findViewById(R.id.include_fullscreen).findViewById(id);
    }

    /**
     * Opens the record screen of the song list and records a voice: start, which first explains
     * and asks for the microphone, then stop.
     */
    private File recordOnTheRecordScreen() throws IOException {
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);
        editor.click(R.id.buttonMicrophoneRecord);

        editor.click(R.id.buttonStartRecord);
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant resumes the record screen's recording, with nothing playing behind it.
        assertEquals(app.getString(R.string.prop_stop_record), text(R.id.buttonStartRecord));
        assertFalse(activity.mFrameGenerator.isPlay());
        assertNull(activity.findViewById(R.id.visualizationLevel));
        assertEquals(View.INVISIBLE, onFullScreen(R.id.buttonListenRecord).getVisibility());
        pass(500);
        assertTrue(onFullScreen(R.id.buttonFinishRecord).isEnabled());
        File record = microphoneWrites();

        editor.click(R.id.buttonStartRecord);
        assertEquals(app.getString(R.string.prop_rewrite_record), text(R.id.buttonStartRecord));
        return record;
    }

    @Test
    public void aRecordOfTheRecordScreenIsListenedToAndReadyMakesItTheMusic() throws IOException {
        File record = recordOnTheRecordScreen();
        View listen = onFullScreen(R.id.buttonListenRecord);
        assertEquals(View.VISIBLE, listen.getVisibility());
        listen.performClick();
        assertPlays(Uri.fromFile(record));

        editor.click(R.id.buttonRecordMusicReady);
        assertEquals(View.GONE, activity.findViewById(R.id.include_fullscreen).getVisibility());
        assertNull(playing());
        assertEquals("0:03", times()[1]);
        editor.click(R.id.buttonBack);
        // The music is a copy of the record, so a later record leaves it.
        editor.click(R.id.btnPlayOrPause);
        assertEquals(3000, playing().getDuration());
        assertFalse(DataSource.toDataSource(app, Uri.fromFile(record)).equals(shadowOf(playing()).getDataSource()));
    }

    @Test
    public void cancelOnTheRecordScreenLeavesTheMusicAndGoesBackToAWorkingSongList() throws IOException {
        recordOnTheRecordScreen();
        editor.click(R.id.buttonRecordMusicCancel);
        assertNotNull(activity.findViewById(R.id.songs_recycler_view));
        editor.click(R.id.buttonListMusicReady);
        assertEquals("0:08", times()[1]);
        editor.click(R.id.buttonBack);

        // The song list that Cancel goes back to seeks with its bar, as the one of the Music panel does.
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonSelectMusic);
        editor.click(R.id.buttonMicrophoneRecord);
        editor.click(R.id.buttonRecordMusicCancel);
        EditorDriver.tapItem(activity, R.id.songs_recycler_view, 0);
        touch(activity.findViewById(R.id.seekBar), 0.5f);
        assertPlays(defaultSong(app));
        assertNear(4000, playing().getCurrentPosition());
    }

    @Test
    public void aMusicFileFromTheSystemPickerPlaysWithTheSlideshow() throws IOException {
        Uri evening = storeSong("Evening", "Bob");
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonMusicFromFile);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ListConstants.AUDIO_GALLERY_REQUEST_CODE, request.requestCode);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(evening));
        EditorDriver.idle();

        assertTrue(activity.mFrameGenerator.isPlay());
        assertPlays(evening);
        editor.click(R.id.frame_surface);
        editor.click(R.id.buttonBack);
        assertEquals("0:10", times()[1]);
    }

    @Test
    public void withoutASystemPickerTheFilePickerListsAudioFilesAndThePickedOnePlays() throws IOException {
        File walk = songFile(new File(Environment.getExternalStorageDirectory(), "Music"), "walk.mp3", 10000);
        songFile(new File(Environment.getExternalStorageDirectory(), "Documents"), "notes.txt", 10000);
        // No app answers the system's audio pick.
        shadowOf(app).checkActivities(true);
        editor.click(R.id.buttonMusic);
        editor.click(R.id.buttonMusicFromFile);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(234, request.requestCode);
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("walk.mp3", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditorDriver.idle();

        assertTrue(activity.mFrameGenerator.isPlay());
        assertPlays(Uri.fromFile(walk));
    }
}
