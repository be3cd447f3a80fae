/*
 * Robolectric tests that drive MainActivity the way a user would, through EditorDriver: write
 * coloured photos, pick them, click views, answer dialogs and idle the main looper. Each test
 * first stores settings through settings(), then starts the editor on the temporary folder, and
 * checks the effects on the activity and its mFrameGenerator. Dialogs are counted with
 * ShadowDialog. The drawing test uses assertReadable, which draws the whole window into a bitmap
 * and walks the view tree. It skips views under a later layer of LAYERS (isCovered), and it judges
 * each button's text by its layout and by contrast() against the colour mostDrawn finds behind it.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.data.TransitionsData;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor's own jobs, run as a person would through MainActivity and its panels: Back asks
 * before closing, the help hints and their choices, the time, properties and transition panels,
 * and every panel of the editor drawn with readable buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; its root is what
     * EditorDriver.start is given, so each test begins on an empty folder.
     */
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    private static final int PYRAMID_POSITION = 6;   // position in TransitionsData.getTransitions()
    /**
     * Both positions must stay in step with the order of the transition list: the tests expect
     * TRANSITION_PYRAMID_LEFT at PYRAMID_POSITION and TRANSITION_CIRCLE_APPEAR at CIRCLE_POSITION.
     */
    private static final int CIRCLE_POSITION = 16;

    /** The crop mode the settings screen stores, and the hints switched off unless they are tested. */
    private static void settings(int cropMode, boolean hints) {
        // Every caller runs this before EditorDriver.start, so the editor opens with these values
        // already stored.
        EditorDriver.cropSetting(cropMode);
        if (!hints)
            EditorDriver.noHints();
    }

    /** The editor with three photos picked at its start, left uncropped, no hints. */
    private EditorDriver editorWithThreePhotos() throws Exception {
        // The length the shown time expects, 0:08, comes from the default times per photo and per
        // transition, not from this song length.
        settings(ListConstants.DO_NOT_CROP_PHOTO, false);
        // The length the device reports for a played song.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        editor.pick(ListConstants.FILE_SELECT, editor.photo("red.jpg", Color.RED), editor.photo("green.jpg", Color.GREEN),
                editor.photo("blue.jpg", Color.BLUE));
        editor.frame();
        return editor;
    }

    /**
     * Both the down and the up event are sent, so the activity sees a complete Back press; idling
     * afterwards runs the queued main-thread work, so any dialog it opens is showing before the
     * caller looks.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        EditorDriver.idle();
    }

    /**
     * ShadowDialog keeps every dialog shown during the test, so this count only grows; a count
     * that stays the same after an action means that no new hint appeared.
     */
    private static int shownDialogs() {
        EditorDriver.idle();
        return ShadowDialog.getShownDialogs().size();
    }

    @Test
    public void backAsksBeforeClosingAndWarnsWhileSaving() throws Exception {
        EditorDriver editor = editorWithThreePhotos();
        MainActivity activity = editor.activity;

        // With no save running, Back asks the plain exit question, and Negative leaves the
        // activity open.
        pressBack(activity);
        assertEquals(activity.getString(R.string.exit_in_main_menu), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Saving sets this flag when it starts and clears it when it ends (a real save is slow).
        Field saving = MainActivity.class.getDeclaredField("mIsSaving");
        saving.setAccessible(true);
        saving.setBoolean(activity, true);
        pressBack(activity);
        assertEquals(activity.getString(R.string.attention_exit), EditorDriver.dialogMessage());
        // During a save the warning's positive button is labelled exit_now rather than the usual
        // wording, and Negative still keeps the editor open.
        assertEquals(activity.getString(R.string.exit_now),
                EditorDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        // Once the flag is cleared, the plain question comes back, and only Positive finishes the
        // activity.
        saving.setBoolean(activity, false);
        pressBack(activity);
        assertEquals(activity.getString(R.string.exit_in_main_menu), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void hintsShowOncePerActionAndDisableHelpAndNeverShowAgainAreKept() throws Exception {
        // Hand crop together with hints on makes the first pick open the crop panel along with its
        // help_first_crop hint.
        settings(ListConstants.HANDY_CROP_PHOTO, true);
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File red = editor.photo("red.jpg", Color.RED), green = editor.photo("green.jpg", Color.GREEN);
        editor.pick(ListConstants.FILE_SELECT, red, green);
        assertEquals(1, shownDialogs());
        assertEquals(editor.activity.getString(R.string.help_first_crop), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);

        // Finishing the crop and then the song list reaches the main menu, whose help_main hint is
        // the second dialog.
        editor.click(R.id.buttonChooseCropFinish);
        editor.click(R.id.buttonListMusicReady);
        assertEquals(2, shownDialogs());
        assertEquals(editor.activity.getString(R.string.help_main), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);

        // "Never show again" turns off the hint of this action only.
        editor.click(R.id.buttonTransition);
        assertEquals(3, shownDialogs());
        assertEquals(editor.activity.getString(R.string.help_transition), EditorDriver.dialogMessage());
        // Neutral is "never show again" here; reopening the transition panel must not add a
        // dialog, so the count stays at 3.
        EditorDriver.answer(DialogInterface.BUTTON_NEUTRAL);
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonTransition);
        assertEquals(3, shownDialogs());
        editor.click(R.id.buttonBack);

        // "Disable help" turns off every hint, in this editor and the next one.
        editor.click(R.id.buttonMusic);
        assertEquals(4, shownDialogs());
        assertEquals(editor.activity.getString(R.string.help_music), EditorDriver.dialogMessage());
        // Negative is "disable help": reopening music leaves the count at 4.
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonMusic);
        assertEquals(4, shownDialogs());

        // The first activity is fully destroyed before a second editor starts, so the disabled
        // help has to survive in the stored settings; picking photos again in the new editor still
        // shows no fourth hint.
        editor.controller.pause().stop().destroy();
        EditorDriver next = EditorDriver.start(mDir.getRoot());
        next.pick(ListConstants.FILE_SELECT, red, green);
        assertEquals(4, shownDialogs());
    }

    @Test
    public void timeBarsChangeTheTimePerPhotoAndPerTransitionAndTheShownLength() throws Exception {
        EditorDriver editor = editorWithThreePhotos();
        MainActivity activity = editor.activity;
        editor.click(R.id.buttonTime);
        TextView length = activity.findViewById(R.id.videoTime);
        assertEquals("0:08", length.getText().toString());   // 3 × 2 s + 2 × 1 s

        // The bars count tenths of a second from their minimum, 0.5 s.
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(45);
        assertEquals(5000, activity.mFrameGenerator.getTimeForShowPhoto());
        assertEquals("0:17", length.getText().toString());
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(15);
        assertEquals(2000, activity.mFrameGenerator.getTimeForOneTransition());
        assertEquals("0:19", length.getText().toString());
        assertEquals(19f, activity.getCommonTime(), 0.001f);

        // Opened again, the bars stand where they were left.
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonTime);
        assertEquals(45, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(15, ((SeekBar) activity.findViewById(R.id.seekBar2)).getProgress());
        assertEquals("0:19", ((TextView) activity.findViewById(R.id.videoTime)).getText().toString());
    }

    @Test
    public void ratesChangeThePictureSizeAndCropEveryPhotoAgain() throws Exception {
        EditorDriver editor = editorWithThreePhotos();
        MainActivity activity = editor.activity;
        editor.click(R.id.buttonProperties);

        // Each row holds the rate button, then the picture width and height expected in
        // mFrameGenerator after that button is clicked.
        int[][] rates = {{R.id.buttonRate1To1, 640, 640}, {R.id.buttonRate4To3, 640, 480},
                {R.id.buttonRate3To4, 480, 640}, {R.id.buttonRate16To9, 768, 432}, {R.id.buttonRate9To16, 432, 768}};
        for (int[] rate : rates) {
            editor.click(rate[0]);
            assertEquals(rate[1], activity.mFrameGenerator.mSaveWidthPicture);
            assertEquals(rate[2], activity.mFrameGenerator.mSaveHeightPicture);
            // Every photo is cut to the new shape; the person is asked how.
            assertEquals(activity.getString(R.string.choose_type_of_cut), EditorDriver.dialogMessage());
            EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);   // centre
            // After every rate, each of the three photos must carry CROP_PHOTO, so the cut is
            // applied to all of them, not only to the current one.
            for (SelectedPhoto photo : activity.mFrameGenerator.getFiles())
                assertEquals(ListConstants.CROP_PHOTO, photo.getTypeCropPhoto());
        }

        // The 640×480 photo, cut at the centre to 9:16, fills the tall frame to its corners.
        Bitmap frame = editor.frame();
        assertEquals(9f / 16f, frame.getWidth() * 1f / frame.getHeight(), 0.02f);
        assertEquals(Color.RED, nearest(frame.getPixel(1, 1)));
        assertEquals(Color.RED, nearest(frame.getPixel(frame.getWidth() - 2, frame.getHeight() - 2)));
    }

    @Test
    public void transitionsAreSetForAllPhotosOrOneRandomIncludedWithTheirDirections() throws Exception {
        EditorDriver editor = editorWithThreePhotos();
        MainActivity activity = editor.activity;
        // The list is fetched once and read again after every tap, so these checks see only
        // changes the generator makes in this same list object.
        ArrayList<Transition> chosen = activity.mFrameGenerator.getTransitions();
        editor.click(R.id.buttonTransition);

        // For all photos: every photo gets the pyramid, all four directions on.
        tapTransition(activity, PYRAMID_POSITION);
        for (Transition transition : chosen)
            assertEquals(ListConstants.TRANSITION_PYRAMID_LEFT, transition.getId());
        int[] directions = {R.id.buttonTransitionLeft, R.id.buttonTransitioRight, R.id.buttonTransitionUp,
                R.id.buttonTransitionDown};
        for (int id : directions)
            assertTrue(activity.findViewById(id).isShown());
        assertFalse(activity.findViewById(R.id.buttonTransitionAppear).isShown());

        // Directions switched off are no longer used; the last one can't be switched off.
        for (int id : directions)
            editor.click(id);
        assertTrue(isOff(activity.findViewById(R.id.buttonTransitionLeft)));
        assertFalse(isOff(activity.findViewById(R.id.buttonTransitionDown)));
        for (int sub : activity.mFrameGenerator.getSubTransitions())
            assertEquals(ListConstants.TRANSITION_PYRAMID_BOTTOM, sub);

        // For one photo: tap it in the strip; only its transition changes, and Random draws a
        // real transition for it.
        RecyclerView strip = activity.findViewById(R.id.horizontal_recycler_view_photos);
        // Tapping the second photo in the strip switches the panel to that photo alone, which
        // hides the all-photos direction buttons.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dragPhotoImage).performClick();
        EditorDriver.idle();
        assertFalse(activity.findViewById(R.id.buttonTransitionLeft).isShown());
        // Position 0 is Random: the stored id must be a real transition drawn from the random set,
        // never TRANSITION_RAND itself.
        tapTransition(activity, 0);
        assertNotEquals(ListConstants.TRANSITION_RAND, chosen.get(1).getId());
        assertTrue(isRandomChoice(chosen.get(1)));
        // Only index 1 changes to the circle; photos 0 and 2 keep the pyramid chosen earlier.
        tapTransition(activity, CIRCLE_POSITION);
        assertEquals(ListConstants.TRANSITION_CIRCLE_APPEAR, chosen.get(1).getId());
        assertEquals(ListConstants.TRANSITION_PYRAMID_LEFT, chosen.get(0).getId());
        assertEquals(ListConstants.TRANSITION_PYRAMID_LEFT, chosen.get(2).getId());
        // One photo has one direction: choosing another replaces it.
        editor.click(R.id.buttonTransitionDisAppear);
        assertEquals(ListConstants.TRANSITION_CIRCLE_DISAPPEAR, (int) activity.mFrameGenerator.getSubTransitions().get(1));
        editor.click(R.id.buttonTransitionAppear);
        assertEquals(ListConstants.TRANSITION_CIRCLE_APPEAR, (int) activity.mFrameGenerator.getSubTransitions().get(1));
        assertTrue(isOff(activity.findViewById(R.id.buttonTransitionDisAppear)));
        assertFalse(isOff(activity.findViewById(R.id.buttonTransitionAppear)));

        // Back to all photos: Random draws a transition for each.
        editor.click(R.id.buttonAllPhotos);
        tapTransition(activity, 0);
        for (Transition transition : chosen)
            assertTrue(isRandomChoice(transition));
    }

    /** Taps a transition in the transition panel's list, scrolled into view. */
    private static void tapTransition(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.horizontal_recycler_view)).scrollToPosition(position);
        // The scroll comes first so the item at that position is laid out and can be tapped.
        EditorDriver.tapItem(activity, R.id.horizontal_recycler_view, position);
    }

    /** A direction button switched off is light grey; one switched on has the active background. */
    private static boolean isOff(View button) {
        return button.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) button.getBackground()).getColor() == Color.LTGRAY;
    }

    /**
     * True only when the id appears in getRandTransitions and is not TRANSITION_RAND; an id
     * missing from that list gives false.
     */
    private static boolean isRandomChoice(Transition transition) {
        for (Transition candidate : TransitionsData.getRandTransitions())
            if (candidate.getId() == transition.getId())
                return transition.getId() != ListConstants.TRANSITION_RAND;
        return false;
    }

    @Test
    public void theBackgroundColourOfTransitionsIsPickedWithTheColourPicker() throws Exception {
        EditorDriver editor = editorWithThreePhotos();
        MainActivity activity = editor.activity;
        editor.click(R.id.buttonTransition);
        // Before anything is picked, the transition background is black.
        assertEquals(Color.BLACK, activity.mFrameGenerator.getBckColor());

        editor.click(R.id.buttonBckColorTransition);
        View panel = activity.findViewById(R.id.colorPanel);
        assertTrue(panel.isShown());
        ColorPickerView picker = activity.findViewById(R.id.colorPicker);
        // The touch at 80 % of the width and half the height must give a colour other than black.
        // It goes to the generator at once, and the label shows it as eight upper-case hex digits
        // of ARGB, such as #FFFF0000 for opaque red.
        touch(picker, picker.getWidth() * 0.8f, picker.getHeight() / 2f);
        int picked = picker.getColor();
        assertNotEquals(Color.BLACK, picked);
        assertEquals(picked, activity.mFrameGenerator.getBckColor());
        assertEquals(String.format("#%08X", picked),
                ((TextView) activity.findViewById(R.id.pickertextView)).getText().toString());
        // Ready hides the panel and keeps the picked colour.
        editor.click(R.id.buttonColorReady);
        assertFalse(panel.isShown());
        assertEquals(picked, activity.mFrameGenerator.getBckColor());

        // Cancel puts back the colour the picker opened with.
        editor.click(R.id.buttonBckColorTransition);
        touch(picker, picker.getWidth() * 0.3f, picker.getHeight() * 0.3f);
        assertNotEquals(picked, activity.mFrameGenerator.getBckColor());
        editor.click(R.id.buttonColorCancel);
        assertFalse(panel.isShown());
        assertEquals(picked, activity.mFrameGenerator.getBckColor());
    }

    /**
     * Every panel PanelOfProperties shows (each branch of showPanel), the photo grid, the hand
     * crop view, the colour picker, the text input panel, the save dialog and the saving overlay
     * are drawn, with each button shown labelled in a word that fits and stands out from what is
     * drawn behind it; Back leads from each to the main menu.
     */
    @Test
    public void everyPanelDrawsWithReadableButtonsAndBackLeadsToTheMainMenu() throws Exception {
        // Hand crop makes the first crop panel appear, so it can be checked too; hints are off so
        // no dialog covers the panels.
        settings(ListConstants.HANDY_CROP_PHOTO, false);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // The recording steps further down run with RECORD_AUDIO already granted to the
        // application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        MainActivity activity = editor.activity;
        editor.pick(ListConstants.FILE_SELECT, editor.photo("red.jpg", Color.RED), editor.photo("green.jpg", Color.GREEN, 100, 100),
                editor.photo("blue.jpg", Color.BLUE));
        assertReadable(activity, "first crop", R.id.all_photo_layout);
        editor.click(R.id.buttonChooseCropFinish);
        assertReadable(activity, "songs", R.id.include_fullscreen);
        editor.click(R.id.buttonListMusicReady);
        assertReadable(activity, "main menu", R.id.buttonPhoto);

        editor.click(R.id.buttonPhoto);
        assertReadable(activity, "photo grid", R.id.grid_recycler_view_photos);
        RecyclerView grid = activity.findViewById(R.id.grid_recycler_view_photos);
        // The touch on the second grid item chooses the 100 × 100 green photo before the hand crop
        // button is clicked.
        touch(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView), 5, 5);
        editor.click(R.id.buttonHandyCropPhoto);
        View crop = activity.findViewById(R.id.cropImageViewMain);
        // The crop view gets its photo later; waitUntil polls for up to 10000 ms until the centre
        // draws a colour other than 0.
        EditorDriver.waitUntil(() -> centreColour(crop) != 0, 10000);   // the photo has arrived
        assertReadable(activity, "hand crop", R.id.cropImageViewMain);
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonRatioCrop);
        assertReadable(activity, "ratio", R.id.buttonCropRate1To1);
        backToMainMenu(editor);

        editor.click(R.id.buttonTransition);
        assertReadable(activity, "transitions", R.id.buttonBckColorTransition);
        editor.click(R.id.buttonBckColorTransition);
        assertReadable(activity, "colour picker", R.id.colorPicker);
        editor.click(R.id.buttonColorCancel);
        backToMainMenu(editor);

        editor.click(R.id.buttonText);
        assertReadable(activity, "text", R.id.buttonAddText);
        editor.click(R.id.buttonAddText);
        assertReadable(activity, "text input", R.id.inputText);
        ((EditText) activity.findViewById(R.id.inputText)).setText("Hello");
        editor.click(R.id.buttonEditTextReady);
        ViewGroup text = activity.findViewById(R.id.containerTxtView);
        // Touching the first text shown in the container opens the text properties panel.
        touch(text.getChildAt(0), 5, 5);
        assertReadable(activity, "text properties", R.id.buttonTextColor);
        // Each row is one sub-panel: its buttons are clicked in turn and each screen is checked
        // with Back as its mark; then one Back must return to the text properties, where
        // buttonTextColor shows again.
        int[][] textPanels = {{R.id.buttonTextColor}, {R.id.buttonTextFont}, {R.id.buttonTextSize},
                {R.id.buttonTextAlign}, {R.id.buttonTextTransparency},
                {R.id.buttonBck, R.id.buttonBckTransparency, R.id.buttonBckColor},
                {R.id.buttonTextShadow, R.id.buttonShadowSize, R.id.buttonShadowShift, R.id.buttonShadowColor},
                {R.id.buttonTextStroke, R.id.buttonStrokeSize, R.id.buttonStrokeColor, R.id.buttonStrokeTransparency}};
        for (int[] panel : textPanels) {
            for (int button : panel) {
                editor.click(button);
                assertReadable(activity, activity.getResources().getResourceEntryName(button), R.id.buttonBack);
            }
            editor.click(R.id.buttonBack);
            assertTrue(activity.findViewById(R.id.buttonTextColor).isShown());
        }
        backToMainMenu(editor);

        editor.click(R.id.buttonMusic);
        assertReadable(activity, "music", R.id.buttonRecordMusic);
        editor.click(R.id.buttonRecordMusic);
        assertReadable(activity, "record", R.id.buttonNewRecord);
        editor.click(R.id.buttonNewRecord);
        // Advances the main looper clock by 600 ms, so tasks the recording screen posts within
        // that time run before the recording level view is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertReadable(activity, "recording", R.id.visualizationLevel);
        editor.click(R.id.buttonStopRecord);
        backToMainMenu(editor);

        editor.click(R.id.buttonTime);
        assertReadable(activity, "time", R.id.seekBar2);
        backToMainMenu(editor);
        editor.click(R.id.buttonProperties);
        assertReadable(activity, "rates", R.id.buttonRate9To16);
        backToMainMenu(editor);

        editor.click(R.id.generate);
        AlertDialog save = EditorDriver.dialog();
        // The save dialog is drawn in its own window, and an empty list of layers means no part of
        // it counts as covered.
        assertReadable("save dialog", save.getWindow().getDecorView(), save.findViewById(R.id.btnSaveQuality),
                new ArrayList<>());
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        // What saving shows from its start to its end.
        activity.showSavingScreen();
        assertReadable(activity, "saving", R.id.textOnSavingScreen);
        assertEquals(activity.getString(R.string.saving),
                ((TextView) activity.findViewById(R.id.textOnSavingScreen)).getText().toString());
        activity.hideSavingScreen();
    }

    /** The colour the view draws at its centre (0 where it draws nothing). */
    private static int centreColour(View view) {
        // A new ARGB_8888 bitmap starts fully transparent, so the centre reads 0 until the view
        // draws something there.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** Presses the panels' Back until the main menu shows. */
    private static void backToMainMenu(EditorDriver editor) {
        // At most six presses of Back; if the main menu still does not show, the assertion after
        // the loop fails.
        for (int i = 0; i < 6 && !isMainMenu(editor.activity); i++)
            editor.click(R.id.buttonBack);
        assertTrue("main menu after Back", isMainMenu(editor.activity));
    }

    private static boolean isMainMenu(Activity activity) {
        View photo = activity.findViewById(R.id.buttonPhoto);
        // The main menu is the state where buttonPhoto is shown and no buttonBack exists anywhere
        // in the view hierarchy.
        return photo != null && photo.isShown() && activity.findViewById(R.id.buttonBack) == null;
    }

    /** Layers of the editor that lie over what comes before them, in drawing order. */
    private static final int[] LAYERS = {R.id.all_photo_layout, R.id.handyCropPhotoView, R.id.colorPanel,
            R.id.include_fullscreen, R.id.inputTextSpace, R.id.savingScreen};

    /** The editor's screen, with the view that marks it shown; see the other assertReadable. */
    private static void assertReadable(Activity activity, String screen, int markId) {
        View mark = activity.findViewById(markId);
        assertNotNull(screen + ": not shown", mark);
        List<View> layers = new ArrayList<>();
        for (int id : LAYERS)
            layers.add(activity.findViewById(id));
        // The window's decor view is the top, so every view in the activity is checked, not only
        // those under the mark.
        assertReadable(screen, activity.getWindow().getDecorView(), mark, layers);
    }

    /**
     * Draws the window of top and checks every button shown in top and not under a layer drawn
     * over it: it has a word, the word fits in it unbroken, and its colour stands out (contrast ratio 3 or
     * more) from the colour drawn most behind it; an image button has a description.
     */
    private static void assertReadable(String screen, View top, View mark, List<View> layers) {
        EditorDriver.idle();
        View window = top.getRootView();
        // The mark must be shown with a real size; otherwise the panel under test did not open.
        assertTrue(screen + ": not shown", mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // The whole window is drawn once, and the colours behind each button are read from that
        // single image.
        window.draw(new Canvas(drawn));
        for (View view : allViews(top)) {
            if (!view.isShown() || isCovered(view, layers))
                continue;
            // This applies to any shown, uncovered ImageView with a click listener, whether or not
            // it is a Button.
            if (view instanceof ImageView && view.hasOnClickListeners())
                assertNotNull(screen + ": an image button without a description", view.getContentDescription());
            if (!(view instanceof Button))
                continue;
            Button button = (Button) view;
            String where = screen + ": " + (button.getId() == View.NO_ID ? "a button"
                    : button.getResources().getResourceEntryName(button.getId()));
            assertFalse(where + " has no word", button.getText().toString().trim().isEmpty());
            Layout layout = button.getLayout();
            // The text layout must fit the height inside the padding, with 1 px to spare: for a
            // button 48 px high with 12 px padding top and bottom, the layout may be at most 25
            // px.
            assertTrue(where + " is cut", layout.getHeight()
                    <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom() + 1);
            // Each line except the last must end on whitespace, so breaks fall only between words:
            // "Save now" split after "Save " passes, while "Sa" on one line and "ve" on the next
            // fails.
            for (int line = 0; line < layout.getLineCount() - 1; line++)
                assertTrue(where + " breaks a word", Character.isWhitespace(
                        button.getText().charAt(layout.getLineEnd(line) - 1)));
            Rect rect = rect(button);
            // The rectangle includes the button's own background and text, so the most frequent
            // colour is usually the background; 0 comes back only when the rectangle lies fully
            // outside the window, and then no contrast check is made.
            int behind = mostDrawn(drawn, rect);
            if (behind != 0)
                assertTrue(where + " can't be read: " + Integer.toHexString(button.getCurrentTextColor())
                        + " on " + Integer.toHexString(behind), contrast(button.getCurrentTextColor(), behind) >= 3);
        }
    }

    /** Whether a shown layer drawn after the view's own layer lies over it. */
    private static boolean isCovered(View view, List<View> layers) {
        // own ends as the highest index of a layer that is the view itself or one of its
        // ancestors, or -1 when there is none, in which case any shown layer overlapping the view
        // covers it.
        int own = -1;
        for (int i = 0; i < layers.size(); i++)
            for (View parent = view; parent != null; parent = parent.getParent() instanceof View ? (View) parent.getParent() : null)
                if (parent == layers.get(i))
                    own = i;
        // Only layers after the view's own are checked, and only shown ones, compared by window
        // rectangles; a view inside colorPanel (index 2) can be covered by layers 3 to 5 only.
        for (int i = own + 1; i < layers.size(); i++)
            if (layers.get(i).isShown() && Rect.intersects(rect(layers.get(i)), rect(view)))
                return true;
        return false;
    }

    private static Rect rect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The rectangle is in window coordinates, the same ones as the bitmap drawn from the root
        // view.
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The colour of most pixels in the rectangle's part inside the bitmap; 0 if none is. */
    private static int mostDrawn(Bitmap bitmap, Rect rect) {
        int left = rect.left, top = rect.top, width = rect.width(), height = rect.height();
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        int best = 0, bestCount = 0;
        // The loops clip the rectangle to the bitmap, so parts off the window are skipped rather
        // than read.
        for (int x = Math.max(0, left); x < Math.min(bitmap.getWidth(), left + width); x++)
            for (int y = Math.max(0, top); y < Math.min(bitmap.getHeight(), top + height); y++) {
                // Alpha is forced to opaque so colours that differ only in transparency count
                // together; the result is never 0 once any pixel is counted.
                int pixel = bitmap.getPixel(x, y) | 0xFF000000;
                int count = counts.merge(pixel, 1, Integer::sum);
                // The comparison is strict, so when two colours tie, the first one to reach that
                // count is kept.
                if (count > bestCount) {
                    bestCount = count;
                    best = pixel;
                }
            }
        return best;
    }

    /** WCAG contrast ratio of two opaque colours, 1 to 21. */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // Black against white gives (1 + 0.05) / (0 + 0.05) = 21; the same colour twice gives 1.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        // Alpha is ignored: only the red, green and blue channels enter the result.
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++)
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    private static List<View> allViews(View root) {
        // Depth first, with each parent listed before its children, and the root itself included.
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        return views;
    }

    /** A finger put down and lifted at (x, y) of the view. */
    private static void touch(View view, float x, float y) {
        // Down and up go to the same point 50 ms apart and directly to the view, so x and y are in
        // the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        EditorDriver.idle();
    }

    /** The nearest of red, green, blue, white and black. */
    private static int nearest(int pixel) {
        return EditorDriver.nearest(pixel, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK);
    }
}
