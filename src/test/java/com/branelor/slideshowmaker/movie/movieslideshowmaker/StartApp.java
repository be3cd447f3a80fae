package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.view.View;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ImagePickerActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.testing.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command (see README): starts the app as Android would, with Robolectric as the device.
 * The launcher intent's activity is created, started, resumed and shown; its start opens the photo
 * picker. The photos of the folder given as -Dphotos=... (and its subfolders) are the device's media
 * store, as one album; they are picked in name order (with none, the picker is cancelled). Pictures of the picker and of the
 * editor are saved as target/screen-picker.png and target/screen-editor.png, and the screen on
 * top is printed. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class StartApp {

    @Test
    public void start() throws IOException {
        FakeMediaStore store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WAKE_LOCK);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        String folder = System.getProperty("photos", "");
        List<File> photos = photos(folder);
        for (File photo : photos)
            store.addImage(photo, new File(folder).getName());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        EditorDriver.idle();

        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        EditorDriver.idle();
        save(picker, null, "screen-picker.png");
        if (photos.isEmpty()) {
            picker.onBackPressed();
        } else {
            EditorDriver.tapItem(picker, R.id.recyclerView, 0);
            for (int i = 0; i < photos.size() && !picker.isFinishing(); i++)
                EditorDriver.tapItem(picker, R.id.recyclerView, i);
            if (!picker.isFinishing())
                shadowOf(picker).clickMenuItem(R.id.menu_done);
        }
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        EditorDriver.idle();

        // The preview's first frame, once its photos are loaded.
        long end = System.currentTimeMillis() + 20000;
        Bitmap frame = null;
        while (!photos.isEmpty() && frame == null && System.currentTimeMillis() < end) {
            EditorDriver.idle();
            frame = editor.mFrameGenerator.getBmpFrame(false, 0);
        }
        save(editor, frame, "screen-editor.png");

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("On top: " + editor.getClass().getSimpleName() + " with "
                + editor.mFrameGenerator.getQuantityOfFiles() + " photos"
                + (dialog != null && dialog.isShowing() ? ", showing a dialog" : ""));
    }

    /** The image files of the folder (and its subfolders), in name order. */
    private static List<File> photos(String folder) {
        List<File> photos = new ArrayList<>();
        if (folder.isEmpty())
            return photos;
        File[] files = new File(folder).listFiles();
        if (files == null)
            return photos;
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory())
                photos.addAll(photos(file.getPath()));
            else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png|webp)"))
                photos.add(file);
        }
        return photos;
    }

    /**
     * Draws the activity's window as the screen shows it: its views, the frame on the preview
     * surface (a surface is composed by the device, not drawn by its view) and a dialog on top.
     */
    private static void save(Activity activity, Bitmap frame, String name) throws IOException {
        // Lets Glide put the thumbnails in first.
        for (int i = 0; i < 50; i++) {
            EditorDriver.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        View surface = activity.findViewById(R.id.frame_surface);
        if (frame != null && surface != null && surface.isShown()) {
            int[] at = new int[2];
            surface.getLocationInWindow(at);
            float scale = Math.min(surface.getWidth() * 1f / frame.getWidth(), surface.getHeight() * 1f / frame.getHeight());
            float left = at[0] + (surface.getWidth() - frame.getWidth() * scale) / 2;
            float top = at[1] + (surface.getHeight() - frame.getHeight() * scale) / 2;
            canvas.drawBitmap(frame, null, new RectF(left, top, left + frame.getWidth() * scale, top + frame.getHeight() * scale), null);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        File file = new File("target", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
