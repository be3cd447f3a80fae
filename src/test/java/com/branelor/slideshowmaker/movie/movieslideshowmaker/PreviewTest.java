package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.data.TransitionsData;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps.BigOurAdActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The preview as a person uses it: taps on the play button and on the picture play and stop the
 * slideshow on the preview's surface, and each shape transition chosen in the transition panel
 * draws its shape over the photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewTest.ShadowBitmapSurfaceView.class)
public class PreviewTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    private EditorDriver mEditor;

    @Before
    public void setUp() {
        EditorDriver.noHints();
        EditorDriver.cropSetting(ListConstants.DO_NOT_CROP_PHOTO);
        // The default song is 8 s long; the device's player would tell.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    /** Closes the editor, which ends the preview's drawing thread. */
    @After
    public void tearDown() {
        if (mEditor != null)
            mEditor.controller.pause().stop().destroy();
    }

    @Test
    public void playButtonPlaysOnTheSurfaceToTheLastPhotoAndATapOnThePictureStops() throws Exception {
        mEditor = twoPhotos();
        BitmapSurfaceHolder surface = surface();
        // The window shows the preview: its surface is created and the still first photo drawn.
        surface.create();
        // The picture's centre and bottom on the screen, placed as the text overlays are.
        FrameGenerator generator = mEditor.activity.mFrameGenerator;
        float[] centre = {generator.mSaveWidthPicture / 2f, generator.mSaveHeightPicture / 2f,
                generator.mSaveWidthPicture / 2f, generator.mSaveHeightPicture};
        generator.getTransMatrix().mapPoints(centre);
        EditorDriver.waitUntil(() -> isColor(surface.shown(centre[0], centre[1]), Color.RED), 10000);
        // Below the picture the background colour shows.
        assertEquals(Color.BLACK, surface.shown(centre[2], centre[3] + 2));

        View play = mEditor.activity.findViewById(R.id.btnPlayOrPause);
        mEditor.click(R.id.btnPlayOrPause);
        assertTrue(mEditor.activity.mFrameGenerator.isPlay());
        assertEquals(View.INVISIBLE, play.getVisibility());
        // Photo 0 for 1 s, the transition for 0.5 s, and playing ends on photo 1.
        EditorDriver.waitUntil(() -> !mEditor.activity.mFrameGenerator.isPlay(), 10000);
        assertTrue(isColor(surface.shown(centre[0], centre[1]), Color.BLUE));
        assertEquals(View.VISIBLE, play.getVisibility());

        // A tap on the picture plays from the start, the next one stops on photo 0.
        mEditor.click(R.id.frame_surface);
        assertTrue(mEditor.activity.mFrameGenerator.isPlay());
        EditorDriver.waitUntil(() -> isColor(surface.shown(centre[0], centre[1]), Color.RED), 10000);
        mEditor.click(R.id.frame_surface);
        assertFalse(mEditor.activity.mFrameGenerator.isPlay());
        assertEquals(View.VISIBLE, play.getVisibility());
        int posts = surface.posts;
        Thread.sleep(1500);
        EditorDriver.idle();
        assertTrue(surface.posts > posts);
        assertTrue(isColor(surface.shown(centre[0], centre[1]), Color.RED));
    }

    @Test
    public void eachShapeTransitionChosenInThePanelDrawsItsOwnShapeMidway() throws Exception {
        mEditor = twoPhotos();
        FrameGenerator generator = mEditor.activity.mFrameGenerator;
        int[] shapes = {ListConstants.TRANSITION_LIPS, ListConstants.TRANSITION_SNOWFLAKE1,
                ListConstants.TRANSITION_SNOWFLAKE2, ListConstants.TRANSITION_TREE, ListConstants.TRANSITION_ROSE,
                ListConstants.TRANSITION_KUPIDON, ListConstants.TRANSITION_LOVE_4,
                ListConstants.TRANSITION_BURNING_HEART, ListConstants.TRANSITION_RABBIT,
                ListConstants.TRANSITION_EASTER};
        List<Transition> panelList = TransitionsData.getTransitions();
        boolean[][] masks = new boolean[shapes.length][];
        mEditor.click(R.id.buttonTransition);
        for (int s = 0; s < shapes.length; s++) {
            int position = 0;
            while (panelList.get(position).getId() != shapes[s])
                position++;
            tapTransition(position);
            // The choice plays; the tap on the picture stops it.
            assertTrue(generator.isPlay());
            mEditor.click(R.id.frame_surface);

            // The frames as saving makes them, up to frame 5 of the 12 of the transition, which
            // follows the 25 of photo 0.
            generator.startPlay(true);
            Bitmap frame = null;
            for (int n = 0; n <= 25 + 5; n++) {
                final int number = n;
                final Bitmap[] made = new Bitmap[1];
                EditorDriver.waitUntil(() -> (made[0] = generator.getBmpFrame(true, number)) != null, 10000);
                frame = made[0];
            }
            masks[s] = blueMask(frame);
            // Photo 1 (blue) fills the shape over photo 0 (red).
            int count = 0;
            for (boolean blue : masks[s])
                if (blue) count++;
            assertTrue(shapes[s] + " " + count, count > masks[s].length / 20 && count < masks[s].length * 9 / 10);
        }
        // Every shape is its own: any two differ in a twentieth of the picture at least.
        for (int a = 0; a < shapes.length; a++) {
            for (int b = a + 1; b < shapes.length; b++) {
                int differ = 0;
                for (int i = 0; i < masks[a].length; i++)
                    if (masks[a][i] != masks[b][i]) differ++;
                assertTrue(shapes[a] + " vs " + shapes[b] + " " + differ, differ > masks[a].length / 20);
            }
        }
    }

    @Test
    public void aSurfaceCreatedAgainWhileSavingStaysStillUntilTheSaveEnds() throws Exception {
        // WAKE_LOCK is a normal permission: a device grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        mEditor = twoPhotos();
        BitmapSurfaceHolder surface = surface();
        surface.create();
        EditorDriver.waitUntil(() -> surface.posts > 0, 10000);
        // Save. The dialog's button acts through the main looper; its message alone is run, and
        // the looper is not idled until the end, so the saving thread waits there for its first
        // photo (Glide delivers on the main looper) and the save surely runs meanwhile.
        mEditor.click(R.id.generate);
        EditorDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View savingScreen = mEditor.activity.findViewById(R.id.savingScreen);
        for (int i = 0; i < 10 && savingScreen.getVisibility() != View.VISIBLE; i++)
            shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.VISIBLE, savingScreen.getVisibility());
        boolean ad = false;
        for (Intent started; (started = shadowOf(mEditor.activity).getNextStartedActivity()) != null; )
            ad |= started.getComponent().getClassName().equals(BigOurAdActivity.class.getName());
        assertTrue(ad);
        // The full-screen ad covers the editor and the surface goes; the person closes the ad and
        // the surface comes back.
        surface.destroy();
        surface.create();
        int posts = surface.posts;
        Thread.sleep(300);
        assertEquals(posts, surface.posts);
        // Once the save has ended, the preview draws again.
        android.app.Dialog saveDialog = ShadowDialog.getLatestDialog();
        EditorDriver.waitUntil(() -> ShadowDialog.getLatestDialog() != saveDialog, 60000);
        int postsAfter = surface.posts;
        EditorDriver.waitUntil(() -> surface.posts > postsAfter, 10000);
    }

    @Test
    public void framesSkipAPhotoThatCannotBeReadAndWaitForAPhotoStillLoading() throws Exception {
        mEditor = EditorDriver.start(mDir.getRoot());
        File broken = new File(mDir.getRoot(), "broken.jpg");
        Files.write(broken.toPath(), "not a photo".getBytes());
        File yellow = mEditor.photo("y.jpg", Color.YELLOW);
        mEditor.pick(ListConstants.FILE_SELECT, mEditor.photo("r.jpg", Color.RED), mEditor.photo("g.jpg", Color.GREEN), broken,
                mEditor.photo("b.jpg", Color.BLUE), yellow);
        setTimes(mEditor);
        // The last photo is still on its way: its file is a pipe that gets the photo's bytes only
        // once a frame after the first has had to wait.
        byte[] yellowBytes = Files.readAllBytes(yellow.toPath());
        yellow.delete();
        assertEquals(0, new ProcessBuilder("mkfifo", yellow.getPath()).start().waitFor());
        Thread sender = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(yellow)) {
                out.write(yellowBytes);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        FrameGenerator generator = mEditor.activity.mFrameGenerator;
        // The frames as saving takes them.
        generator.startPlay(true);
        int[] centre = new int[generator.getAllFrames()];
        for (int n = 0; n < centre.length; n++) {
            final int number = n;
            final Bitmap[] made = {generator.getBmpFrame(true, n)};
            if (made[0] == null && n > 0 && sender.getState() == Thread.State.NEW)
                sender.start();
            if (made[0] == null)
                EditorDriver.waitUntil(() -> (made[0] = generator.getBmpFrame(true, number)) != null, 10000);
            centre[n] = made[0].getPixel(made[0].getWidth() / 2, made[0].getHeight() / 2);
        }
        // Shows of 25 frames, transitions of 12: red, green, then blue and yellow, which stays.
        int[] shown = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.YELLOW};
        for (int photo = 0; photo < shown.length; photo++)
            assertTrue(photo + "", isColor(centre[photo * 37 + 12], shown[photo]));
    }

    /**
     * Starts the editor with a red and a blue photo, and sets in the time panel 1 s for a photo
     * (25 frames) and 0.5 s for a transition (12 frames): a seek bar's progress is tenths of a
     * second above the minimum of half a second.
     */
    private EditorDriver twoPhotos() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File red = editor.photo("red.jpg", Color.RED);
        File blue = editor.photo("blue.jpg", Color.BLUE);
        editor.pick(ListConstants.FILE_SELECT, red, blue);
        setTimes(editor);
        return editor;
    }

    private static void setTimes(EditorDriver editor) {
        editor.click(R.id.buttonTime);
        ((SeekBar) editor.activity.findViewById(R.id.seekBar1)).setProgress(5);
        ((SeekBar) editor.activity.findViewById(R.id.seekBar2)).setProgress(0);
        editor.click(R.id.buttonBack);
    }

    /** Taps the transition at position in the panel's list, scrolled to it first as a person would. */
    private void tapTransition(int position) {
        RecyclerView list = mEditor.activity.findViewById(R.id.horizontal_recycler_view);
        list.scrollToPosition(position);
        EditorDriver.tapItem(mEditor.activity, R.id.horizontal_recycler_view, position);
    }

    private BitmapSurfaceHolder surface() {
        SurfaceView view = mEditor.activity.findViewById(R.id.frame_surface);
        return (BitmapSurfaceHolder) view.getHolder();
    }

    /** Where photo 1 (blue) shows over photo 0 (red). */
    private static boolean[] blueMask(Bitmap frame) {
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        boolean[] mask = new boolean[pixels.length];
        for (int i = 0; i < pixels.length; i++)
            mask[i] = Color.blue(pixels[i]) > Color.red(pixels[i]);
        return mask;
    }

    private static boolean isColor(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 60;
    }

    /**
     * The device's part: the preview's surface. Robolectric's holder has no canvas and never
     * creates a surface; this one draws on a bitmap of the screen's size, and the test creates and
     * destroys the surface as the window would.
     */
    @Implements(SurfaceView.class)
    public static class ShadowBitmapSurfaceView extends ShadowSurfaceView {
        private final BitmapSurfaceHolder mHolder = new BitmapSurfaceHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return mHolder;
        }
    }

    static class BitmapSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Bitmap mSurface;
        private Bitmap mShown;
        volatile int posts = 0;

        BitmapSurfaceHolder() {
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            mSurface = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(mSurface);
        }

        /** What is posted is what the screen shows until the next post. */
        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            mShown = mSurface.copy(Bitmap.Config.ARGB_8888, false);
            posts++;
        }

        /** The pixel the screen shows at (x, y), transparent before the first post. */
        synchronized int shown(float x, float y) {
            return mShown == null ? Color.TRANSPARENT : mShown.getPixel((int) x, (int) y);
        }

        void create() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks()))
                callback.surfaceCreated(this);
        }

        void destroy() {
            for (SurfaceHolder.Callback callback : new ArrayList<>(getCallbacks()))
                callback.surfaceDestroyed(this);
        }
    }
}
