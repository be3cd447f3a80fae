/*
 * Robolectric tests that drive the editor through EditorDriver, open the ImagePickerActivity it
 * started for a result, tap through the picker's folder and photo lists, and hand the result back.
 * The tests then read the frame generator's file list, the first frame or the panels. openPicker
 * stores the request that returnResult later uses to route the result, so each returnResult must
 * follow an openPicker in the same test.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ImagePickerActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.testing.FakeMediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The photo picker's jobs as a person meets them in the editor: the photos picked at start become
 * the slideshow, one more is added from the photo panel, and an empty picker can be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotosTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * Set by openPicker and read by returnResult; the request's intent is what receiveResult uses
     * to match the pending request.
     */
    private ShadowActivity.IntentForResult mRequest;

    @Before
    public void noHints() {
        EditorDriver.noHints();
    }

    /** Opens the picker screen the editor asked for last, with requestCode. */
    private ImagePickerActivity openPicker(EditorDriver editor, int requestCode) {
        // Takes the activity the editor queued last with startActivityForResult; the assertion
        // checks that the editor used the expected request code (FILE_SELECT in the multi-photo
        // tests, ONE_FILE_SELECT for the photo panel's add button).
        mRequest = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(requestCode, mRequest.requestCode);
        // The picker is built from the editor's own intent, so any extras it reads match what the
        // editor sent; setup() runs the picker up to resumed before any tap.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, mRequest.intent).setup().get();
        EditorDriver.idle();
        return picker;
    }

    /** Hands the picker's result back to the editor, as the system does when the picker finishes. */
    private void returnResult(EditorDriver editor, ImagePickerActivity picker) {
        // The picker must already have finished (done menu, single-mode tap or Back), or its
        // result code and data would not be final.
        assertTrue(picker.isFinishing());
        // The result goes to the editor's onActivityResult with the picker's result code and data
        // intent.
        shadowOf(editor.activity).receiveResult(mRequest.intent, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        EditorDriver.idle();
    }

    /**
     * Paths come back in the frame generator's order, so the assertions check the order as well as
     * the contents.
     */
    private static List<String> slideshow(EditorDriver editor) {
        List<String> paths = new ArrayList<>();
        for (SelectedPhoto photo : editor.activity.mFrameGenerator.getFiles())
            paths.add(photo.getPath());
        return paths;
    }

    /**
     * Each of red, green and blue may differ by at most 15, and alpha is ignored; for example,
     * expected 0xFFFF0000 and actual 0xFFF00A05 pass (differences 15, 10 and 5).
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("%08x vs %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    @Test
    public void threePhotosPickedFromTwoFoldersBecomeTheSlideshowInPickingOrder() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File red = editor.photo("red.jpg", Color.RED);
        File green = editor.photo("green.jpg", Color.GREEN);
        File blue = editor.photo("blue.jpg", Color.BLUE);
        // Camera holds red then green, and Beach holds blue; the taps below expect Camera in row 0
        // and Beach in row 1.
        editor.store.addImage(red, "Camera");
        editor.store.addImage(green, "Camera");
        editor.store.addImage(blue, "Beach");

        ImagePickerActivity picker = openPicker(editor, ListConstants.FILE_SELECT);
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);   // folder Camera
        EditorDriver.tapItem(picker, R.id.recyclerView, 1);   // green
        // Inside a folder, Back returns to the folder list rather than finishing, since the next
        // tap opens Beach.
        picker.onBackPressed();
        EditorDriver.tapItem(picker, R.id.recyclerView, 1);   // folder Beach
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);   // blue
        picker.onBackPressed();
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);   // folder Camera
        // Red is in row 0 of Camera but is picked last, so it ends third in the slideshow.
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);   // red
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        returnResult(editor, picker);

        assertEquals(Arrays.asList(green.getPath(), blue.getPath(), red.getPath()), slideshow(editor));
        Bitmap frame = editor.frame();
        // The first frame shows the first photo picked, green, at its centre.
        assertColor(Color.GREEN, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
    }

    @Test
    public void onePhotoAddedFromThePhotoPanelIsAppended() throws Exception {
        // Set before start so the editor reads it when it starts.
        EditorDriver.cropSetting(ListConstants.DO_NOT_CROP_PHOTO);
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        File red = editor.photo("red.jpg", Color.RED);
        File green = editor.photo("green.jpg", Color.GREEN);
        editor.pick(ListConstants.FILE_SELECT, red, green);
        File yellow = editor.photo("yellow.jpg", Color.YELLOW);
        editor.store.addImage(yellow, "Downloads");

        editor.click(R.id.buttonPhoto);
        editor.click(R.id.buttonAddPhoto);
        ImagePickerActivity picker = openPicker(editor, ListConstants.ONE_FILE_SELECT);
        EditorDriver.tapItem(picker, R.id.recyclerView, 1);   // folder Downloads
        // No done menu is needed here; the picker finishes on this tap, and returnResult's
        // isFinishing check confirms that.
        EditorDriver.tapItem(picker, R.id.recyclerView, 0);   // yellow: single mode returns at once
        returnResult(editor, picker);

        assertEquals(Arrays.asList(red.getPath(), green.getPath(), yellow.getPath()), slideshow(editor));
        RecyclerView grid = editor.activity.findViewById(R.id.grid_recycler_view_photos);
        // The photo panel's grid shows the same three photos.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyPickerIsCancelledAndTheEditorStaysUsable() throws Exception {
        EditorDriver editor = EditorDriver.start(mDir.getRoot());
        // The store has a photo, but because the permission is denied below, the list stays empty
        // anyway.
        editor.store.addImage(editor.photo("red.jpg", Color.RED), "Camera");

        // At start the permission is refused: the picker lists nothing, and Back cancels it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ImagePickerActivity picker = openPicker(editor, ListConstants.FILE_SELECT);
        // Delivers the refusal as the system's permission reply would, under the request code the
        // picker uses for READ_MEDIA_IMAGES.
        picker.onRequestPermissionsResult(ListConstants.MY_PERMISSIONS_REQUEST_STORAGE_33,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        picker.onBackPressed();
        // Back with nothing picked gives RESULT_CANCELED, and the editor keeps no files.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(editor, picker);
        assertEquals(0, editor.activity.mFrameGenerator.getQuantityOfFiles());

        // The editor's panels still open; adding a photo from an empty media store cancels too.
        editor.click(R.id.buttonPhoto);
        assertEquals(View.VISIBLE, editor.activity.findViewById(R.id.all_photo_layout).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The picker opened after this lists no rows, as the assertion below checks, even with the
        // permission now granted.
        FakeMediaStore.install();
        editor.click(R.id.buttonAddPhoto);
        picker = openPicker(editor, ListConstants.ONE_FILE_SELECT);
        assertEquals(0, ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        picker.onBackPressed();
        returnResult(editor, picker);
        assertEquals(0, editor.activity.mFrameGenerator.getQuantityOfFiles());
        // Back leaves the photo panel; the transition panel must still fill its list while the
        // slideshow has no photos.
        editor.click(R.id.buttonBack);
        editor.click(R.id.buttonTransition);
        RecyclerView transitions = editor.activity.findViewById(R.id.horizontal_recycler_view);
        assertTrue(transitions.getAdapter().getItemCount() > 0);
    }
}
