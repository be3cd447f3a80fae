package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ImagePickerActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo jobs of the editor, run as a person does: in the photo panel a photo is selected,
 * moved, deleted, added, dragged, cropped or not, the movie's ratio is changed and a photo is
 * cropped by hand; in the transition panel a photo is picked in the strip and the movie plays
 * from a transition. What each job changes is read where a person sees it: the grid, the still
 * preview (shown again when the photo panel is left) and the photo list the movie is made of.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private EditorDriver editor;

    /** Starts the editor, picks the photos and goes past the first crop and music screens to the main menu. */
    private void startInMainMenu(PhotoMaker... photos) throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        // Hints are not these jobs: help is turned off before the start.
        EditorDriver.noHints();
        editor = EditorDriver.start(folder.getRoot());
        File[] files = new File[photos.length];
        for (int i = 0; i < photos.length; i++)
            files[i] = photos[i].make("p" + i + ".jpg");
        editor.pick(ListConstants.FILE_SELECT, files);
        // Photos kept whole skip the first crop screen and the song list.
        if (editor.activity.findViewById(R.id.buttonChooseCropFinish) == null)
            return;
        editor.click(R.id.buttonChooseCropFinish);
        editor.click(R.id.buttonListMusicReady);
    }

    /** Makes one photo file of the test. */
    private interface PhotoMaker {
        File make(String name) throws IOException;
    }

    /** A 640×480 photo of one colour. */
    private PhotoMaker plain(int color) {
        return name -> editor.photo(name, color);
    }

    /** A photo of the size in four coloured quarters: red, green / blue, yellow. */
    private PhotoMaker quarters(int width, int height) {
        return name -> save(EditorDriver.quarters(width, height), name);
    }

    /** A 480×480 photo of one colour. */
    private PhotoMaker square(int color) {
        return name -> {
            Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            return save(bitmap, name);
        };
    }

    private File save(Bitmap bitmap, String name) throws IOException {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private void startPhotoPanel(PhotoMaker... photos) throws IOException {
        startInMainMenu(photos);
        editor.click(R.id.buttonPhoto);
    }

    /** The file names of the movie's photos, in order. */
    private List<String> order() {
        List<String> names = new ArrayList<>();
        for (SelectedPhoto photo : editor.activity.mFrameGenerator.getFiles())
            names.add(new File(photo.getPath()).getName());
        return names;
    }

    private RecyclerView grid() {
        return editor.activity.findViewById(R.id.grid_recycler_view_photos);
    }

    /** A tap on the photo at position of the grid: pressed and let go in place. */
    private void tapPhoto(int position) {
        pressAndDrag(position, position);
    }

    /**
     * A finger pressed on the photo at position of the grid, moved onto the photo at toPosition a
     * little past its middle (where a dragged photo takes another's place) and lifted.
     */
    private void pressAndDrag(int position, int toPosition) {
        RecyclerView grid = grid();
        EditorDriver.idle();
        View from = grid.findViewHolderForAdapterPosition(position).itemView;
        View to = grid.findViewHolderForAdapterPosition(toPosition).itemView;
        float x = from.getLeft() + from.getWidth() / 2f;
        float y = from.getTop() + from.getHeight() / 2f;
        float toX = to.getLeft() + to.getWidth() / 2f + Math.signum(to.getLeft() - from.getLeft()) * from.getWidth() / 4f;
        float toY = to.getTop() + to.getHeight() / 2f + Math.signum(to.getTop() - from.getTop()) * from.getHeight() / 4f;
        long time = SystemClock.uptimeMillis();
        touch(grid, time, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++)
            touch(grid, time, MotionEvent.ACTION_MOVE, x + (toX - x) * step / 4, y + (toY - y) * step / 4);
        touch(grid, time, MotionEvent.ACTION_UP, toX, toY);
        // The photo let go glides into its place, drawn frame by frame as on a screen: the grid's
        // touch helper forgets a finished glide only when the grid is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawn(grid);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        EditorDriver.idle();
    }

    private static ImageView image(RecyclerView list, int position, int imageId) {
        EditorDriver.idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView.findViewById(imageId);
    }

    /** The bitmap the photo at position of the grid shows once it is loaded and no longer old. */
    private Bitmap thumbnail(int position, Drawable old) {
        final Bitmap[] bitmap = new Bitmap[1];
        EditorDriver.waitUntil(() -> {
            ImageView view = image(grid(), position, R.id.imageView);
            Drawable drawable = view == null ? null : view.getDrawable();
            if (!(drawable instanceof BitmapDrawable) || drawable == old)
                return false;
            bitmap[0] = ((BitmapDrawable) drawable).getBitmap();
            return true;
        }, 10000);
        return bitmap[0];
    }

    private Drawable thumbnailNow(int position) {
        ImageView view = image(grid(), position, R.id.imageView);
        return view == null ? null : view.getDrawable();
    }

    /** Leaves the photo panel for the main menu and returns the frame the still preview shows. */
    private Bitmap previewAfterBack() {
        editor.click(R.id.buttonBack);
        return editor.frame();
    }

    /** The message of the dialog shown last. */
    /** The view as it shows now. */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour nearest to the pixel at the fractions fx, fy, among red, green, blue, yellow, black and white. */
    private static int colorAt(Bitmap bitmap, float fx, float fy) {
        int pixel = bitmap.getPixel(Math.round(fx * (bitmap.getWidth() - 1)), Math.round(fy * (bitmap.getHeight() - 1)));
        return EditorDriver.nearest(pixel, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.BLACK, Color.WHITE);
    }

    @Test
    public void selectedPhotoMovesLeftAndRight() throws IOException {
        startPhotoPanel(plain(Color.RED), plain(Color.GREEN), plain(Color.BLUE));

        // Without a selection a move asks for a photo first.
        editor.click(R.id.buttonMovePhotoToRight);
        assertEquals(editor.activity.getString(R.string.message_choose_photo), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("p0.jpg", "p1.jpg", "p2.jpg"), order());

        tapPhoto(0);
        editor.click(R.id.buttonMovePhotoToRight);
        assertEquals(Arrays.asList("p1.jpg", "p0.jpg", "p2.jpg"), order());
        // The selection goes with the photo, which stops at the end.
        editor.click(R.id.buttonMovePhotoToRight);
        editor.click(R.id.buttonMovePhotoToRight);
        assertEquals(Arrays.asList("p1.jpg", "p2.jpg", "p0.jpg"), order());
        editor.click(R.id.buttonMovePhotoToLeft);
        assertEquals(Arrays.asList("p1.jpg", "p0.jpg", "p2.jpg"), order());
        assertEquals(Color.GREEN, colorAt(previewAfterBack(), 0.5f, 0.5f));
    }

    @Test
    public void selectedPhotoIsDeletedOnlyAfterConfirmation() throws IOException {
        startPhotoPanel(plain(Color.RED), plain(Color.GREEN), plain(Color.BLUE));
        tapPhoto(0);

        editor.click(R.id.buttonDeletePhoto);
        assertEquals(editor.activity.getString(R.string.confirm_delete_photo), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, order().size());

        editor.click(R.id.buttonDeletePhoto);
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("p1.jpg", "p2.jpg"), order());
        EditorDriver.idle();
        assertEquals(2, grid().getChildCount());
        assertEquals(Color.GREEN, colorAt(previewAfterBack(), 0.5f, 0.5f));
    }

    @Test
    public void photoIsAddedFromThePickerInSingleMode() throws IOException {
        startPhotoPanel(plain(Color.RED), plain(Color.GREEN));
        File added = editor.photo("added.jpg", Color.BLUE);

        editor.click(R.id.buttonAddPhoto);
        ShadowActivity.IntentForResult request = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(3, request.requestCode);
        // The picker's folder lists its photos in the order they came: the new one is the third.
        editor.store.addImage(added, "Camera");
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);
        EditorDriver.tapItem(picker, R.id.recyclerView, 2);
        assertTrue("single mode answers on the first tap", picker.isFinishing());
        shadowOf(editor.activity).receiveResult(request.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        EditorDriver.idle();

        assertEquals(Arrays.asList("p0.jpg", "p1.jpg", "added.jpg"), order());
        assertEquals(Color.BLUE, colorAt(thumbnail(2, null), 0.5f, 0.5f));
    }

    @Test
    public void photoIsDraggedInTheGrid() throws IOException {
        startPhotoPanel(plain(Color.RED), plain(Color.GREEN), plain(Color.BLUE));
        // The first press selects the photo and redraws the grid, which ends that press; a press
        // on the selected photo drags it. The grid has two columns: the third photo is below the
        // first.
        tapPhoto(0);
        pressAndDrag(0, 2);
        assertEquals(Arrays.asList("p1.jpg", "p2.jpg", "p0.jpg"), order());
        assertEquals(Color.RED, colorAt(thumbnail(2, null), 0.5f, 0.5f));
    }

    @Test
    public void onePhotoOrAllAreCroppedOrNot() throws IOException {
        startPhotoPanel(square(Color.RED), square(Color.GREEN));
        List<SelectedPhoto> photos = editor.activity.mFrameGenerator.getFiles();

        // One photo not cropped: the square shows whole, in the grid and in the 4:3 movie with
        // bars beside it.
        tapPhoto(0);
        Drawable old = thumbnailNow(0);
        editor.click(R.id.buttonDoNotCropPhoto);
        assertEquals(ListConstants.DO_NOT_CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(ListConstants.CROP_PHOTO, photos.get(1).getTypeCropPhoto());
        Bitmap whole = thumbnail(0, old);
        assertEquals(whole.getWidth(), whole.getHeight());
        Bitmap frame = previewAfterBack();
        assertEquals(Color.BLACK, colorAt(frame, 0.02f, 0.5f));
        assertEquals(Color.RED, colorAt(frame, 0.5f, 0.5f));

        // Cropped again, it fills the picture.
        editor.click(R.id.buttonPhoto);
        tapPhoto(0);
        editor.click(R.id.buttonCropPhoto);
        assertEquals(ListConstants.CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(Color.RED, colorAt(previewAfterBack(), 0.02f, 0.5f));

        // All photos: not cropping asks nothing, cropping asks between AI and the centre.
        editor.click(R.id.buttonPhoto);
        editor.click(R.id.buttonPropDoNotCropPhoto);
        assertEquals(ListConstants.DO_NOT_CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(ListConstants.DO_NOT_CROP_PHOTO, photos.get(1).getTypeCropPhoto());
        tapPhoto(1);
        editor.click(R.id.btnAllPhotos);
        editor.click(R.id.buttonCropPhoto);
        assertEquals(editor.activity.getString(R.string.choose_type_of_cut), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(ListConstants.CROP_PHOTO, photos.get(0).getTypeCropPhoto());
        assertEquals(ListConstants.CROP_PHOTO, photos.get(1).getTypeCropPhoto());
    }

    @Test
    public void ratioShapesThePreviewAndTheGrid() throws IOException {
        startPhotoPanel(plain(Color.RED), plain(Color.GREEN));
        tapPhoto(0);
        editor.click(R.id.buttonDoNotCropPhoto);

        int[] buttons = {R.id.buttonCropRate1To1, R.id.buttonCropRate4To3, R.id.buttonCropRate3To4,
                R.id.buttonCropRate16To9, R.id.buttonCropRate9To16};
        int[] names = {R.string.rate_1_1, R.string.rate_4_3, R.string.rate_3_4, R.string.rate_16_9, R.string.rate_9_16};
        float[] ratios = {1, 4 / 3f, 3 / 4f, 16 / 9f, 9 / 16f};
        for (int i = 0; i < buttons.length; i++) {
            editor.click(R.id.buttonRatioCrop);
            Drawable old = thumbnailNow(0);
            editor.click(buttons[i]);
            // A new shape crops every photo again, by AI or at the centre.
            assertEquals(editor.activity.getString(R.string.choose_type_of_cut), EditorDriver.dialogMessage());
            EditorDriver.answer(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(ListConstants.CROP_PHOTO, editor.activity.mFrameGenerator.getFiles().get(0).getTypeCropPhoto());

            Bitmap frame = editor.frame();
            assertEquals(ratios[i], frame.getWidth() / (float) frame.getHeight(), 0.02);
            Bitmap shown = thumbnail(0, old);
            assertEquals(ratios[i], shown.getWidth() / (float) shown.getHeight(), 0.02);
            editor.click(R.id.buttonBack);
            assertEquals(editor.activity.getString(names[i]),
                    ((Button) editor.activity.findViewById(R.id.buttonRatioCrop)).getText().toString());
        }
    }

    @Test
    public void handCropShowsInTheGridAndThePreview() throws IOException, InterruptedException {
        // Photos kept whole: the white one's thumbnail is the same in any movie shape.
        EditorDriver.cropSetting(ListConstants.DO_NOT_CROP_PHOTO);
        startPhotoPanel(quarters(640, 480), plain(Color.WHITE));

        editor.click(R.id.buttonHandyCropPhoto);
        assertEquals(editor.activity.getString(R.string.message_choose_photo), EditorDriver.dialogMessage());
        EditorDriver.answer(DialogInterface.BUTTON_POSITIVE);

        tapPhoto(0);
        editor.click(R.id.buttonHandyCropPhoto);
        View cropView = editor.activity.findViewById(R.id.cropImageViewMain);
        // The photo arrives from Glide a moment later.
        EditorDriver.waitUntil(() -> cropView.isShown() && colorAt(drawn(cropView), 0.5f, 0.5f) != Color.BLACK, 10000);
        // Turned a quarter counter-clockwise the picture stands upright (green, yellow / red,
        // blue); the 4:3 frame across its middle is pushed up to its top.
        editor.click(R.id.buttonRotateCCW);
        float x = cropView.getWidth() / 2f;
        float y = cropView.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        touch(cropView, time, MotionEvent.ACTION_DOWN, x, y);
        touch(cropView, time, MotionEvent.ACTION_MOVE, x, y - 5000);
        touch(cropView, time, MotionEvent.ACTION_UP, x, y - 5000);
        Drawable old = thumbnailNow(0);
        editor.activity.findViewById(R.id.buttonReadyHandyCrop).performClick();
        // The new grid is laid out and starts loading the cut photo. Before Glide hands it over,
        // the first row's holder is bound to the white photo, as scrolling does, and keeps it.
        RecyclerView grid = grid();
        EditorDriver.layout(grid);
        RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(0);
        grid.getAdapter().onBindViewHolder(row, 1);
        Thread.sleep(1000);
        EditorDriver.idle();
        ImageView rowImage = row.itemView.findViewById(R.id.imageView);
        assertEquals(Color.WHITE, colorAt(((BitmapDrawable) rowImage.getDrawable()).getBitmap(), 0.5f, 0.5f));
        old = rowImage.getDrawable();
        grid.getAdapter().onBindViewHolder(row, 0);

        assertEquals(View.GONE, editor.activity.findViewById(R.id.handyCropPhotoView).getVisibility());
        // The photo rows come back naming the movie's shape.
        assertEquals(editor.activity.getString(R.string.rate_4_3),
                ((Button) editor.activity.findViewById(R.id.buttonRatioCrop)).getText().toString());
        assertEquals(ListConstants.HANDY_CROP_PHOTO, editor.activity.mFrameGenerator.getFiles().get(0).getTypeCropPhoto());
        Bitmap shown = thumbnail(0, old);
        Bitmap frame = previewAfterBack();
        for (Bitmap cut : new Bitmap[]{shown, frame}) {
            assertEquals(4 / 3f, cut.getWidth() / (float) cut.getHeight(), 0.05);
            assertEquals(Color.GREEN, colorAt(cut, 0.1f, 0.1f));
            assertEquals(Color.YELLOW, colorAt(cut, 0.9f, 0.1f));
            assertEquals(Color.RED, colorAt(cut, 0.1f, 0.95f));
            assertEquals(Color.BLUE, colorAt(cut, 0.9f, 0.95f));
        }
    }

    @Test
    public void stripPicksAPhotoAndPlaysFromATransition() throws IOException {
        startInMainMenu(plain(Color.RED), plain(Color.GREEN), plain(Color.BLUE));
        editor.click(R.id.buttonTransition);
        RecyclerView strip = editor.activity.findViewById(R.id.horizontal_recycler_view_photos);
        List<SelectedPhoto> photos = editor.activity.mFrameGenerator.getFiles();

        image(strip, 1, R.id.dragPhotoImage).performClick();
        assertTrue(photos.get(1).isSelect());
        assertFalse(photos.get(0).isSelect() || photos.get(2).isSelect());
        assertNotNull(image(strip, 1, R.id.dragPhotoImage).getBackground());
        assertNull(image(strip, 0, R.id.dragPhotoImage).getBackground());
        // The last photo has no transition after it.
        EditorDriver.idle();
        assertEquals(View.GONE, strip.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.dragTransitionLayout).getVisibility());

        // The transition after the second photo plays into the third, without the first.
        strip.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dragTransitionLayout).performClick();
        assertTrue(editor.activity.mFrameGenerator.isPlay());
        assertEquals(View.INVISIBLE, editor.activity.findViewById(R.id.btnPlayOrPause).getVisibility());
        final boolean[] sawFirst = {false};
        EditorDriver.waitUntil(() -> {
            Bitmap frame = editor.activity.mFrameGenerator.getBmpFrame(false, 0);
            if (frame == null)
                return false;
            sawFirst[0] |= colorAt(frame, 0.5f, 0.5f) == Color.RED;
            return colorAt(frame, 0.5f, 0.5f) == Color.BLUE;
        }, 10000);
        assertFalse(sawFirst[0]);
    }
}
