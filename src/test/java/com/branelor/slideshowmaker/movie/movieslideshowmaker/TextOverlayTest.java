package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar.RangeBar;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameSurfaceView;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.ContainerTextOnPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.TextOnPhotoView;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.utils.utilsColors;
import com.skydoves.colorpickerview.ColorPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.List;

/**
 * The text overlays as a person uses them in the editor: adding and editing a text through the
 * input panel, moving it with the fingers, setting its look in the properties panel, setting when
 * it shows, and deleting it; and what the preview and the saved frames then show.
 */
@RunWith(RobolectricTestRunner.class)
public class TextOverlayTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    @Test
    public void addTypeConfirmThenEditCopyCutPasteClear() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        View inputPanel = editor.activity.findViewById(R.id.inputTextSpace);
        EditText input = editor.activity.findViewById(R.id.inputText);

        // Confirming an empty new text adds nothing, but closes the panel.
        editor.click(R.id.buttonAddText);
        assertEquals(View.VISIBLE, inputPanel.getVisibility());
        editor.click(R.id.buttonEditTextReady);
        assertEquals(View.GONE, inputPanel.getVisibility());
        assertEquals(0, editor.activity.mTextManager.getListTextContainers().size());

        ContainerTextOnPhoto text = addText(editor, "Hello");
        assertEquals("Hello", text.getText());
        RelativeLayout workSpace = editor.activity.findViewById(R.id.workSpaceForText);
        assertEquals(workSpace, text.getView().getParent());
        assertEquals(View.GONE, inputPanel.getVisibility());
        // The list of texts under the preview shows it at once.
        assertEquals("Hello", ((TextView) row(editor, 0).findViewById(R.id.textView)).getText().toString());

        // The pencil handle opens the panel on the text.
        touch(text.getView().findViewById(R.id.buttonEdit), MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.VISIBLE, inputPanel.getVisibility());
        assertEquals("Hello", input.getText().toString());

        ClipboardManager clipboard = (ClipboardManager) editor.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        editor.click(R.id.buttonEditTextCopy);          // nothing selected: the whole field
        assertEquals("Hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        input.setSelection(1, 4);
        editor.click(R.id.buttonEditTextCut);
        assertEquals("Ho", input.getText().toString());
        assertEquals("ell", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        editor.click(R.id.buttonEditTextFromBuffer);   // no selection: it goes at the end
        assertEquals("Hoell", input.getText().toString());

        editor.click(R.id.buttonEditTextClear);
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", input.getText().toString());

        input.setText("World");
        editor.click(R.id.buttonEditTextReady);
        assertEquals("World", text.getText());
        assertEquals(1, editor.activity.mTextManager.getListTextContainers().size());
    }

    @Test
    public void moveScaleAndRotateByTouchAndTheSavedFrameFollows() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        ContainerTextOnPhoto text = addText(editor, "Hi");
        View frame = text.getView();
        View words = ((RelativeLayout) frame.findViewById(R.id.containerTxtView)).getChildAt(0);

        // Drag the words 100 px right and 80 px down; touching them opens the text's properties.
        float x0 = frame.getTranslationX(), y0 = frame.getTranslationY();
        touch(words, MotionEvent.ACTION_DOWN, 20, 20);
        touch(words, MotionEvent.ACTION_MOVE, 70, 60);
        touch(words, MotionEvent.ACTION_MOVE, 120, 100);
        touch(words, MotionEvent.ACTION_UP, 120, 100);
        assertEquals(x0 + 100, frame.getTranslationX(), 0.01);
        assertEquals(y0 + 80, frame.getTranslationY(), 0.01);
        assertTrue(editor.activity.findViewById(R.id.buttonTextFont) != null);

        // The scale handle: the finger goes from 40 to 60 px below the centre, 1.5 times as far.
        View scale = frame.findViewById(R.id.buttonScale);
        float centreX = frame.getX() + frame.getWidth() / 2f, centreY = frame.getY() + frame.getHeight() / 2f;
        touch(scale, MotionEvent.ACTION_DOWN, centreX, centreY + 40);
        touch(scale, MotionEvent.ACTION_MOVE, centreX, centreY + 60);
        touch(scale, MotionEvent.ACTION_UP, centreX, centreY + 60);
        assertEquals(1.5f, text.getScale(), 0.001);

        // The rotate handle: the finger turns a quarter round the centre (which, in raw screen
        // coordinates, lies the banner's height lower).
        View rotate = frame.findViewById(R.id.buttonRotate);
        float banner = editor.activity.getResources().getDimension(R.dimen.ad_height);
        touch(rotate, MotionEvent.ACTION_DOWN, centreX + 50, centreY + banner);
        touch(rotate, MotionEvent.ACTION_MOVE, centreX, centreY + banner + 50);
        touch(rotate, MotionEvent.ACTION_UP, centreX, centreY + banner + 50);
        assertEquals(90, text.getAngle(), 1);

        // In the saved frame the words lie where the screen shows them, turned and enlarged.
        Bitmap saved = savedFrame(editor, 0);
        Matrix toPicture = new Matrix();
        editor.activity.mFrameGenerator.getTransMatrix().invert(toPicture);
        float[] centre = {centreX, centreY};
        toPicture.mapPoints(centre);
        int[] box = whiteBox(saved);
        assertEquals(centre[0], (box[0] + box[2]) / 2f, 15);
        assertEquals(centre[1], (box[1] + box[3]) / 2f, 15);
        float scaleOnScreen = 1 / editor.activity.mFrameGenerator.getTransMatrix().mapRadius(1);
        float wordsWidth = text.getPaint().measureText(text.getText());
        assertTrue("turned: taller than wide", box[3] - box[1] > box[2] - box[0]);
        assertEquals(1.5f * wordsWidth * scaleOnScreen, box[3] - box[1], 0.25f * 1.5f * wordsWidth * scaleOnScreen);
    }

    @Test
    public void propertiesPanelSetsEachPropertyAndTheSavedFrameDrawsThem() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        ContainerTextOnPhoto text = addText(editor, "Hello");
        TextOnPhotoView words = (TextOnPhotoView) ((RelativeLayout) text.getView().findViewById(R.id.containerTxtView)).getChildAt(0);
        ContainerTextOnPhoto other = addText(editor, "Hi");
        // The first text's row: its buttons, then Edit opens the properties for this text.
        row(editor, 0).findViewById(R.id.changeMode1).performClick();
        row(editor, 0).findViewById(R.id.buttonEdit).performClick();
        EditorDriver.idle();

        // Font: the second of the list.
        editor.click(R.id.buttonTextFont);
        Typeface before = words.getTypeface();
        tapItem(editor, 1);
        assertEquals("dejavu_serif_italic.ttf", text.getFont().getName());
        assertNotEquals(before, words.getTypeface());
        editor.click(R.id.buttonBack);

        // Size 60 on the seekbar.
        editor.click(R.id.buttonTextSize);
        seek(editor, 60 - ListConstants.TEXTSIZE_MIN);
        assertEquals(60, text.getCurrentValue(ListConstants.PROPERTIES.TEXTSIZE));
        assertEquals(ListConstants.TEXTSIZE_DEFAULT, other.getCurrentValue(ListConstants.PROPERTIES.TEXTSIZE));
        assertEquals(60 * editor.activity.getResources().getDisplayMetrics().density, words.getTextSize(), 0.01);
        editor.click(R.id.buttonBack);

        // Alignment right.
        editor.click(R.id.buttonTextAlign);
        editor.click(R.id.buttonAlignRight);
        assertEquals(Gravity.RIGHT, words.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        editor.click(R.id.buttonBack);

        // Colour from the list, then from the picker; confirmed, the picked colour comes first.
        int yellow = Color.rgb(255, 255, 3);
        editor.click(R.id.buttonTextColor);
        tapColour(editor, ListConstants.PROPERTIES.COLOR_FILLING, yellow);
        assertEquals(yellow, words.getCurrentTextColor());
        editor.click(R.id.buttonYourColor);
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.colorPanel).getVisibility());
        ColorPickerView picker = editor.activity.findViewById(R.id.colorPicker);
        int picked = Color.rgb(200, 40, 160);
        picker.selectByHsvColor(picked);
        EditorDriver.idle();
        int shown = words.getCurrentTextColor();
        assertEquals(picked, shown);
        editor.click(R.id.buttonColorReady);
        assertEquals(View.GONE, editor.activity.findViewById(R.id.colorPanel).getVisibility());
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonTextColor);
        tapColour(editor, ListConstants.PROPERTIES.COLOR_FILLING, yellow);
        tapItem(editor, 0);
        assertEquals(shown, words.getCurrentTextColor());
        tapColour(editor, ListConstants.PROPERTIES.COLOR_FILLING, yellow);
        editor.click(R.id.buttonBack);

        // Transparency 200.
        editor.click(R.id.buttonTextTransparency);
        seek(editor, 200);
        assertEquals(200, Color.alpha(words.getCurrentTextColor()));
        assertEquals(yellow & 0xFFFFFF, words.getCurrentTextColor() & 0xFFFFFF);
        editor.click(R.id.buttonBack);

        // Background: a colour, its transparency, "no background", and the colour again.
        int green = Color.rgb(3, 255, 3);
        editor.click(R.id.buttonBck);
        tapColour(editor, ListConstants.PROPERTIES.BCK_COLOR, green);
        assertTrue(words.textWithBck());
        editor.click(R.id.buttonBckTransparency);
        seek(editor, 128);
        assertEquals(Color.argb(128, 3, 255, 3), text.getCurrentValue(ListConstants.PROPERTIES.BCK_COLOR));
        editor.click(R.id.buttonBckColor);
        tapItem(editor, 0);
        assertFalse(words.textWithBck());
        tapColour(editor, ListConstants.PROPERTIES.BCK_COLOR, green);
        assertEquals(Color.argb(128, 3, 255, 3), text.getCurrentValue(ListConstants.PROPERTIES.BCK_COLOR));
        editor.click(R.id.buttonBack);

        // Shadow: size 10, shift 8, a dark blue.
        int navy = Color.rgb(3, 3, 129);
        editor.click(R.id.buttonTextShadow);
        editor.click(R.id.buttonShadowSize);
        seek(editor, 10 - ListConstants.SHADOWSIZE_MIN);
        editor.click(R.id.buttonShadowShift);
        seek(editor, 8 - ListConstants.SHADOWSHIFT_MIN);
        editor.click(R.id.buttonShadowColor);
        tapColour(editor, ListConstants.PROPERTIES.SHADOW_COLOR, navy);
        assertEquals(10, words.getPaint().getShadowLayerRadius(), 0.01);
        assertEquals(8, words.getPaint().getShadowLayerDx(), 0.01);
        assertEquals(navy, words.getPaint().getShadowLayerColor());
        editor.click(R.id.buttonBack);

        // Stroke: size 4, red, transparency 255.
        int red = Color.rgb(255, 3, 3);
        editor.click(R.id.buttonTextStroke);
        editor.click(R.id.buttonStrokeSize);
        seek(editor, 4 - ListConstants.STROKESIZE_MIN);
        editor.click(R.id.buttonStrokeColor);
        tapColour(editor, ListConstants.PROPERTIES.STROKE_COLOR, red);
        editor.click(R.id.buttonStrokeTransparency);
        seek(editor, 255);
        assertEquals(4, text.getCurrentValue(ListConstants.PROPERTIES.STROKE_SIZE));
        assertEquals(red, text.getCurrentValue(ListConstants.PROPERTIES.STROKE_COLOR));
        assertEquals(255, text.getCurrentValue(ListConstants.PROPERTIES.STROKE_TRANSPARENCY));
        editor.click(R.id.buttonBack);

        // The saved frame holds the half-green background, the yellow letters and their red edges.
        Bitmap saved = savedFrame(editor, 0);
        int background = 0, letters = 0, edges = 0;
        for (int c : pixels(saved)) {
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (r < 40 && g > 100 && g < 160 && b > 100 && b < 160) background++;
                if (r > 180 && g > 180 && b < 120) letters++;
                if (r > 200 && g < 60 && b < 60) edges++;
        }
        assertTrue("background " + background, background > 500);
        assertTrue("letters " + letters, letters > 100);
        assertTrue("edges " + edges, edges > 100);
    }

    @Test
    public void timesFromRangeBarAndFieldsRulePreviewAndSavedFrames() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        ContainerTextOnPhoto text = addText(editor, "Hello");

        // The left pin dragged to about 10 %, then "30" typed into the second field.
        View row = row(editor, 0);
        RangeBar bar = row.findViewById(R.id.rangeBarView);
        float pin = editor.activity.getResources().getDisplayMetrics().density * 8;
        float barWidth = bar.getWidth() - 2 * pin;
        touchLocal(bar, MotionEvent.ACTION_DOWN, pin);
        touchLocal(bar, MotionEvent.ACTION_MOVE, pin + barWidth * 0.05f);
        touchLocal(bar, MotionEvent.ACTION_MOVE, pin + barWidth * 0.10f);
        touchLocal(bar, MotionEvent.ACTION_UP, pin + barWidth * 0.10f);
        float from = text.getTimeFromInPercent();
        assertEquals(10, from, 1);
        assertEquals(100, text.getTimeEndInPercent(), 0.001);
        assertEquals(String.valueOf(from), ((EditText) row.findViewById(R.id.text_from_second)).getText().toString());
        ((EditText) row.findViewById(R.id.text_to_second)).setText("30");
        assertEquals(30, text.getTimeEndInPercent(), 0.001);

        // Saved frames: drawn inside the span only (all three in the first photo's show).
        int frames = editor.activity.mFrameGenerator.getAllFrames();
        assertTrue(whiteCount(savedFrame(editor, frames * 20 / 100)) > 100);
        assertEquals(0, whiteCount(savedFrame(editor, frames * 5 / 100)));
        assertEquals(0, whiteCount(savedFrame(editor, frames * 35 / 100)));

        // Preview: hidden while playing outside the span, shown inside it, shown again on stop.
        // The host gives the song's length and creates the surface, which starts its drawing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        FrameSurfaceView surface = editor.activity.findViewById(R.id.frame_surface);
        surface.surfaceCreated(surface.getHolder());
        long common = (long) (editor.activity.getCommonTime() * 1000);
        long start = System.currentTimeMillis();
        editor.click(R.id.btnPlayOrPause);
        assertFalse(text.getVisibility());
        EditorDriver.waitUntil(text::getVisibility, 5000);
        long shownAt = System.currentTimeMillis() - start;
        EditorDriver.waitUntil(() -> !text.getVisibility(), 5000);
        long hiddenAt = System.currentTimeMillis() - start;
        assertTrue(shownAt >= from / 100 * common && shownAt < 0.30 * common);
        assertTrue(hiddenAt >= 0.30 * common && hiddenAt < common);
        surface.surfaceDestroyed(surface.getHolder());
        editor.click(R.id.frame_surface);
        assertTrue(text.getVisibility());
    }

    @Test
    public void aRowBoundToAnotherTextSetsOnlyThatTextsTimes() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        ContainerTextOnPhoto first = addText(editor, "One");
        ((EditText) row(editor, 0).findViewById(R.id.text_from_second)).setText("20");
        ContainerTextOnPhoto second = addText(editor, "Two");
        List<ContainerTextOnPhoto> texts = editor.activity.mTextManager.getListTextContainers();
        // Scrolling binds the first text's row holder to the second text.
        RecyclerView list = editor.activity.findViewById(R.id.recycler_view_text_times_and_prop);
        EditorDriver.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(texts.indexOf(first));
        list.getAdapter().onBindViewHolder(holder, texts.indexOf(second));
        ((EditText) holder.itemView.findViewById(R.id.text_to_second)).setText("60");
        assertEquals(20, first.getTimeFromInPercent(), 0.001);
        assertEquals(100, first.getTimeEndInPercent(), 0.001);
        assertEquals(60, second.getTimeEndInPercent(), 0.001);
    }

    @Test
    public void deleteAsksFirstThenRemovesTheText() throws Exception {
        EditorDriver editor = startWithTwoPhotos();
        editor.click(R.id.buttonText);
        ContainerTextOnPhoto text = addText(editor, "Hello");

        row(editor, 0).findViewById(R.id.changeMode1).performClick();
        row(editor, 0).findViewById(R.id.buttonDelete).performClick();
        EditorDriver.idle();
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, editor.activity.mTextManager.getListTextContainers().size());

        row(editor, 0).findViewById(R.id.buttonDelete).performClick();
        EditorDriver.idle();
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, editor.activity.mTextManager.getListTextContainers().size());
        assertEquals(0, text.getView().getChildCount());
        RecyclerView list = editor.activity.findViewById(R.id.recycler_view_text_times_and_prop);
        EditorDriver.idle();
        assertEquals(0, list.getChildCount());
    }

    // ---- helpers ----

    /** The editor on its main menu with two blue photos; hints are not this test's job. */
    private EditorDriver startWithTwoPhotos() throws Exception {
        EditorDriver.noHints();
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File a = editor.photo("a.jpg", Color.BLUE);
        File b = editor.photo("b.jpg", Color.BLUE);
        editor.pick(ListConstants.FILE_SELECT, a, b);
        editor.click(R.id.buttonChooseCropFinish);
        editor.click(R.id.buttonListMusicReady);
        editor.frame();
        return editor;
    }

    /** Adds a text through the text panel's + button, the input field and Ready. */
    private static ContainerTextOnPhoto addText(EditorDriver editor, String words) {
        editor.click(R.id.buttonAddText);
        ((EditText) editor.activity.findViewById(R.id.inputText)).setText(words);
        editor.click(R.id.buttonEditTextReady);
        return editor.activity.mTextManager.mCurrentTextContainer;
    }

    /** A one-finger touch event at raw screen coordinates, handed to the view as the window would. */
    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        EditorDriver.idle();
    }

    /** A touch at x in the view's own coordinates, half way down it. */
    private static void touchLocal(View view, int action, float x) {
        touch(view, action, x, view.getHeight() / 2f);
    }

    /** The row of the list of texts at position. */
    private static View row(EditorDriver editor, int position) {
        RecyclerView list = editor.activity.findViewById(R.id.recycler_view_text_times_and_prop);
        EditorDriver.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item at position of the horizontal list the panel shows now (fonts or colours). */
    private static void tapItem(EditorDriver editor, int position) {
        RecyclerView list = editor.activity.findViewById(R.id.horizontal_recycler_view);
        list.scrollToPosition(position);
        EditorDriver.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        EditorDriver.idle();
    }

    /** Taps a colour in the colour list the panel shows now for prop. */
    private static void tapColour(EditorDriver editor, ListConstants.PROPERTIES prop, int colour) {
        int position = utilsColors.getColors(editor.activity, prop).indexOf(colour);
        assertTrue(position >= 0);
        tapItem(editor, position);
    }

    /** Moves the panel's seekbar to progress, as the finger does. */
    private static void seek(EditorDriver editor, int progress) {
        ((SeekBar) editor.activity.findViewById(R.id.seekBar)).setProgress(progress);
        EditorDriver.idle();
    }

    /** The frame that saving writes at frameNumber (saving draws at scale 1, from photo 0). */
    private static Bitmap savedFrame(EditorDriver editor, int frameNumber) {
        editor.activity.mTextManager.clearCache();
        editor.activity.mFrameGenerator.setSavingScale(1.0f);
        editor.activity.mFrameGenerator.startPlay(true);
        final Bitmap[] frame = new Bitmap[1];
        EditorDriver.waitUntil(() -> (frame[0] = editor.activity.mFrameGenerator.getBmpFrame(true, frameNumber)) != null, 20000);
        return frame[0].copy(Bitmap.Config.ARGB_8888, false);
    }

    private static boolean isWhite(int c) {
        return Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static int whiteCount(Bitmap bitmap) {
        int count = 0;
        for (int c : pixels(bitmap))
            if (isWhite(c))
                count++;
        return count;
    }

    /** Left, top, right and bottom of the white pixels. */
    private static int[] whiteBox(Bitmap bitmap) {
        int[] box = {Integer.MAX_VALUE, Integer.MAX_VALUE, -1, -1};
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++)
            if (isWhite(pixels[i])) {
                int x = i % bitmap.getWidth(), y = i / bitmap.getWidth();
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
            }
        assertTrue("no white pixels", box[2] >= 0);
        return box;
    }
}
