package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The automatic crop with the crop setting "crop": after the pick the editor asks "AI or centre".
 * AI crops each photo around its subject at the movie's ratio (4:3 by default), behind the busy
 * overlay; centre keeps the centre crop. The photos are portrait 480×640 pictures with a white
 * 120-px square on a plain background, so a 4:3 crop (480×360) has room to move up and down.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoCropTest {

    private static final int BACKGROUND = Color.rgb(20, 40, 120);

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    @Before
    public void cropSettingAndNoHints() {
        EditorDriver.cropSetting(ListConstants.CROP_PHOTO);
        EditorDriver.noHints();
    }

    /** A 480×640 JPEG on the plain background with the white square at (180, top); none if top < 0. */
    private File portrait(String name, int top) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACKGROUND);
        if (top >= 0) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            new Canvas(bitmap).drawRect(180, top, 300, top + 120, paint);
        }
        File file = new File(mDir.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Whether the pixel at the fractions (x, y) of the bitmap is white (else the background). */
    private static boolean whiteAt(Bitmap bitmap, float x, float y) {
        int pixel = bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
        boolean white = Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
        boolean background = Math.abs(Color.red(pixel) - Color.red(BACKGROUND)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(BACKGROUND)) < 24;
        assertTrue(String.format("neither white nor background: %08x", pixel), white || background);
        return white;
    }

    /** The first frame as saving composes it: from photo 0, with the slots loaded afresh. */
    private static Bitmap savedFirstFrame(EditorDriver editor) {
        editor.activity.mFrameGenerator.startPlay(true);
        final Bitmap[] frame = new Bitmap[1];
        EditorDriver.waitUntil(() -> (frame[0] = editor.activity.mFrameGenerator.getBmpFrame(true, 0)) != null, 20000);
        return frame[0];
    }

    /** The picture the photo grid of the photo panel shows for a photo, once Glide has delivered it. */
    private static Bitmap gridPicture(EditorDriver editor, int position) {
        RecyclerView grid = editor.activity.findViewById(R.id.grid_recycler_view_photos);
        EditorDriver.layout(grid);
        ImageView image = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView);
        EditorDriver.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable, 20000);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertRatio4To3(Bitmap bitmap) {
        assertEquals(4f / 3f, bitmap.getWidth() * 1f / bitmap.getHeight(), 0.03f);
    }

    @Test
    public void aiCropsEachPhotoAroundItsSubjectBehindTheBusyOverlay() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File high = portrait("high.jpg", 100);   // subject 100..220: the crop takes rows 0..360
        File low = portrait("low.jpg", 420);     // subject 420..540: the crop takes rows 280..640
        File plain = portrait("plain.jpg", -1);
        editor.pick(ListConstants.FILE_SELECT, high, low, plain);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.choose_type_of_cut),
                EditorDriver.dialogMessage());
        View overlay = editor.activity.findViewById(R.id.savingScreen);
        EditorDriver.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The answer reaches the app through the dialog's handler; run tasks one by one to see the
        // overlay before the worker thread's end can hide it.
        while (overlay.getVisibility() != View.VISIBLE) {
            assertTrue("the overlay never showed", !shadowOf(Looper.getMainLooper()).isIdle());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cut_working),
                ((TextView) editor.activity.findViewById(R.id.textOnSavingScreen)).getText().toString());
        EditorDriver.waitUntil(() -> overlay.getVisibility() == View.GONE, 20000);

        List<SelectedPhoto> photos = editor.activity.mFrameGenerator.getFiles();
        assertEquals(ListConstants.HANDY_CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(ListConstants.HANDY_CROP_PHOTO, photos.get(1).getTypeCropPhoto());
        // Nothing stands out in the plain photo: it keeps the centre crop.
        assertEquals(ListConstants.CROP_PHOTO, photos.get(2).getTypeCropPhoto());
        assertNull(photos.get(2).getParamsCropPhoto());

        // In the preview and in the saved movie the first photo's subject stands at rows 100..220 of 360.
        Bitmap preview = editor.frame();
        assertTrue(whiteAt(preview, 0.5f, 160 / 360f));
        assertFalse(whiteAt(preview, 0.5f, 300 / 360f));
        Bitmap frame = savedFirstFrame(editor);
        assertTrue(whiteAt(frame, 0.5f, 160 / 360f));
        assertFalse(whiteAt(frame, 0.5f, 300 / 360f));

        editor.click(R.id.buttonPhoto);
        Bitmap first = gridPicture(editor, 0);
        assertRatio4To3(first);
        assertTrue(whiteAt(first, 0.5f, 160 / 360f));
        assertFalse(whiteAt(first, 0.5f, 300 / 360f));
        Bitmap second = gridPicture(editor, 1);
        assertRatio4To3(second);
        assertTrue(whiteAt(second, 0.5f, 200 / 360f));
        assertFalse(whiteAt(second, 0.5f, 60 / 360f));
    }

    @Test
    public void centreKeepsTheCentreCrop() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        editor.pick(ListConstants.FILE_SELECT, portrait("high.jpg", 100));
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(View.GONE, editor.activity.findViewById(R.id.savingScreen).getVisibility());
        SelectedPhoto photo = editor.activity.mFrameGenerator.getFiles().get(0);
        assertEquals(ListConstants.CROP_PHOTO, photo.getTypeCropPhoto());
        assertNull(photo.getParamsCropPhoto());
        // The centre crop takes rows 140..500: only the subject's lower part, at its top.
        Bitmap frame = savedFirstFrame(editor);
        assertTrue(whiteAt(frame, 0.5f, 40 / 360f));
        assertFalse(whiteAt(frame, 0.5f, 160 / 360f));
    }

    @Test
    public void aPhotoThatCannotBeReadIsSkippedAndTheOverlayStillHides() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File broken = new File(mDir.getRoot(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a photo".getBytes());
        }
        editor.pick(ListConstants.FILE_SELECT, broken, portrait("high.jpg", 100));
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        EditorDriver.waitUntil(() -> editor.activity.findViewById(R.id.savingScreen).getVisibility() == View.GONE, 20000);

        List<SelectedPhoto> photos = editor.activity.mFrameGenerator.getFiles();
        assertEquals(ListConstants.CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(ListConstants.HANDY_CROP_PHOTO, photos.get(1).getTypeCropPhoto());
    }
}
