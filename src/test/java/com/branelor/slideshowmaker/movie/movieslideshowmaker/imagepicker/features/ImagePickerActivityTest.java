/*
 * Drives ImagePickerActivity the way a caller does. A plain host activity builds a request with
 * the ImagePicker builder and calls start(2). The Intent it records is replayed into a
 * Robolectric-built picker, and the tests tap the folder grid, image grid and selected strip
 * through their RecyclerViews. Each test installs a fresh FakeMediaStore filled with small JPEG
 * files it writes itself. Results are read back from the finishing picker with
 * ImagePicker.getImages. The main looper is idled after opening and after every tap, so posted
 * loads and adapter updates land before views are looked up.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The picker driven as MainActivity drives it: started through ImagePicker from a host activity,
 * over a media store the test fills with real JPEG files.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {

    /**
     * Holds the JPEG files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    private FakeMediaStore mStore;

    @Before
    public void setUp() {
        mStore = FakeMediaStore.install();
    }

    private File photo(String name) throws IOException {
        File file = mDir.newFile(name);
        // A 16×16 red bitmap compressed as JPEG at quality 90 gives a small real image file on
        // disk for the store row to point at.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void grantReadImages() {
        // Tests that expect images call this before opening the picker; the permission test calls
        // it afterwards, to show the empty state first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Starts the picker from a plain host activity and opens the screen with the Intent it sent. */
    private static ImagePickerActivity open(Consumer<Activity> start) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(host);
        // Robolectric does not launch the picker itself. The host's shadow records the
        // intent-for-result, and its request code must match the 2 passed to start.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        // Lets the load the picker starts during setup finish before the test reads its lists.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    /** The multi-mode request MainActivity makes for the first pick. */
    private static ImagePickerActivity openMulti() {
        return open(host -> ImagePicker.create(host).folderMode(true).toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select").multi().showCamera(false).includeVideo(false).start(2));
    }

    private static RecyclerView list(Activity picker, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return picker.findViewById(id);
    }

    /** Taps the row at position of the folder/image grid (or of the strip, by id). */
    private static void tap(Activity picker, int id, int position) {
        // The row at that position must already be laid out, or findViewHolderForAdapterPosition
        // returns null and the tap throws.
        list(picker, id).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> pickedPaths(ImagePickerActivity picker) {
        // Done must finish the picker with RESULT_OK; the paths come back in the order getImages
        // returns them.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<Image> images = ImagePicker.getImages(shadowOf(picker).getResultIntent());
        String[] paths = new String[images.size()];
        for (int i = 0; i < paths.length; i++)
            paths[i] = images.get(i).getPath();
        return Arrays.asList(paths);
    }

    @Test
    public void limitCapsTheSelectionAndTheStripUnselects() throws IOException {
        File a = photo("a.jpg"), b = photo("b.jpg"), c = photo("c.jpg");
        mStore.addImage(a, "Camera");
        mStore.addImage(b, "Camera");
        mStore.addImage(c, "Camera");
        grantReadImages();
        ImagePickerActivity picker = open(host -> ImagePicker.create(host).folderMode(true).multi().limit(2).start(2));

        // In folder mode the first tap opens the only folder, "Camera". The next taps pick a and
        // b, and the tap on c is refused by limit 2, so the strip holds 2.
        tap(picker, R.id.recyclerView, 0);
        tap(picker, R.id.recyclerView, 0);
        tap(picker, R.id.recyclerView, 1);
        tap(picker, R.id.recyclerView, 2);
        assertEquals(2, list(picker, R.id.selectedRecycler).getAdapter().getItemCount());

        // A tap in the strip unselects that photo, which frees a place.
        tap(picker, R.id.selectedRecycler, 0);
        // With a unselected from the strip, a place is free, so c is now taken and the result is b
        // then c.
        tap(picker, R.id.recyclerView, 2);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertEquals(Arrays.asList(b.getPath(), c.getPath()), pickedPaths(picker));
    }

    @Test
    public void grantingThePermissionListsTheFolders() throws IOException {
        mStore.addImage(photo("a.jpg"), "Camera");
        ImagePickerActivity picker = openMulti();
        // Read permission has not been granted yet, so the folder grid is empty.
        assertEquals(0, list(picker, R.id.recyclerView).getAdapter().getItemCount());

        grantReadImages();
        // The grant goes to the shadow first, then the callback is delivered with the request code
        // the picker uses for this permission; after the reload the grid shows the single "Camera"
        // folder.
        picker.onRequestPermissionsResult(ListConstants.MY_PERMISSIONS_REQUEST_STORAGE_33,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list(picker, R.id.recyclerView).getAdapter().getItemCount());
    }
}
