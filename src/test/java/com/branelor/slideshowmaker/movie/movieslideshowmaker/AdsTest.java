package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps.BigOurAdActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.settings.SettingsActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.mobile.ads.banner.BannerAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The editor's ads, consent and analytics, and the settings it reads: what MainActivity does with
 * them at start, when photos are picked and when a movie is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);

    @Before
    public void host() {
        // Hints are not what these tests look at.
        EditorDriver.noHints();
        // WAKE_LOCK is a normal permission: a device grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        // The default song lasts a second for the player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void startLoadsTheBannerInAdLayoutOnceConsentAllowsAdsWithRefreshOffByRemoteConfig() throws Exception {
        // The consent stand-in allows ads at once; the banner is shown after the first layout.
        EditorDriver editor = EditorDriver.start(tmp.getRoot());

        FrameLayout adLayout = editor.activity.findViewById(R.id.adLayout);
        assertEquals(1, adLayout.getChildCount());
        assertTrue(adLayout.getChildAt(0) instanceof BannerAdView);
        // The banner's load answered: its callback ran startRefresh after the banner was shown.
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ListConstants.TAG))
            log.add(item.msg);
        int shown = log.indexOf("Mainactivity2 showPersonalizedAds");
        assertTrue(log.toString(), shown >= 0 && log.subList(shown, log.size()).contains("MainActivity mCurrentAdShowTime 0"));
        // Remote config gives 0 s, so no reload is scheduled (the built-in period is 90 s).
        assertNull(field(editor.activity, "mTimer"));
        assertEquals(false, field(editor.activity, "isTimer"));
    }

    @Test
    public void savingShowsTheAppsOwnAdAtMostMaxTimesADay() throws Exception {
        // Yesterday's shows don't count today.
        prefs.edit().putString(ListConstants.SETTING_BIGAD_SHOW_DATE, "01-01-2000")
                .putInt(ListConstants.SETTING_BIGAD_SHOW_NUMBER, ListConstants.MAX_SHOW_BIG_AD).commit();
        EditorDriver editor = startTinySlideshow();

        for (int n = 1; n <= ListConstants.MAX_SHOW_BIG_AD; n++) {
            Intent ad = save(editor);
            assertEquals(BigOurAdActivity.class.getName(), ad.getComponent().getClassName());
        }
        assertNull(save(editor));

        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()),
                prefs.getString(ListConstants.SETTING_BIGAD_SHOW_DATE, ""));
        assertEquals(ListConstants.MAX_SHOW_BIG_AD, prefs.getInt(ListConstants.SETTING_BIGAD_SHOW_NUMBER, 0));
    }

    @Test
    public void savingLogsTheMoviesTransitions() throws Exception {
        EditorDriver editor = startTinySlideshow();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(editor.activity);
        int before = analytics.getLoggedEvents().size();

        save(editor);

        List<String> expected = new ArrayList<>();
        for (Transition transition : editor.activity.mFrameGenerator.getTransitions())
            expected.add(FirebaseAnalytics.Event.SELECT_CONTENT + " " + transition.getStringForFirebase());
        List<String> logged = new ArrayList<>();
        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        for (Pair<String, Bundle> event : events.subList(before, events.size()))
            logged.add(event.first + " " + event.second.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertTrue(expected.size() > 0);
        assertEquals(expected, logged);
    }

    @Test
    public void cropModeChosenInSettingsIsUsedAtTheNextPick() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_not_crop).performClick();
        settings.findViewById(R.id.btnReady).performClick();

        EditorDriver editor = EditorDriver.start(tmp.getRoot());
        editor.pick(ListConstants.FILE_SELECT, editor.photo("red.jpg", Color.RED), editor.photo("blue.jpg", Color.BLUE));

        // No grid for cropping by hand (the default mode) and no question of how to crop: every
        // photo is set to be shown whole.
        assertEquals(View.GONE, editor.activity.findViewById(R.id.all_photo_layout).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        for (SelectedPhoto photo : editor.activity.mFrameGenerator.getFiles())
            assertEquals(ListConstants.DO_NOT_CROP_PHOTO, photo.getTypeCropPhoto());
    }

    @Test
    public void codecChosenInSettingsIsUsedAtTheNextSave() throws Exception {
        EditorDriver editor = startTinySlideshow();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.codec_mp3).performClick();
        settings.findViewById(R.id.btnReady).performClick();

        save(editor);

        File[] movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, movies.length);
        assertEquals("codec_name=mp3", SaveMovieTest.probe(movies[0], "a", "codec_name"));
    }

    /**
     * The editor with two photos left uncropped, each shown for the shortest time, so a save is
     * quick.
     */
    private EditorDriver startTinySlideshow() throws Exception {
        EditorDriver.cropSetting(ListConstants.DO_NOT_CROP_PHOTO);
        EditorDriver editor = EditorDriver.start(tmp.getRoot());
        editor.pick(ListConstants.FILE_SELECT, editor.photo("red.jpg", Color.RED), editor.photo("blue.jpg", Color.BLUE));
        editor.activity.setCurrentVal(ListConstants.PROPERTIES.TIME_FOR_PHOTO, ListConstants.TIME_FOR_ONE_PHOTO_MIN);
        editor.activity.setCurrentVal(ListConstants.PROPERTIES.TIME_OF_TRANSITION, ListConstants.TIME_FOR_ONE_TRANSITION_MIN);
        return editor;
    }

    /**
     * Saves as a person does (Save, then Save in the dialog), waits for the end and closes the
     * message. Returns the screen started when saving began, or null.
     */
    private static Intent save(EditorDriver editor) {
        shadowOf(editor.activity).clearNextStartedActivities();
        editor.click(R.id.generate);
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(editor.activity).peekNextStartedActivity();
        EditorDriver.waitUntil(() -> editor.activity.findViewById(R.id.generate).isEnabled(), 60000);
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        return started;
    }

    /** A private field of the activity, for state no view shows. */
    private static Object field(MainActivity activity, String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }
}
