package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ImagePickerActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.testing.FakeMediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * Drives the editor as a person and the device would: starts MainActivity from the launcher
 * intent, answers its photo picker through the real picker screen over the test's media store,
 * taps views and dialog buttons, and waits for the app's worker threads while idling the main
 * looper (Glide delivers there).
 */
public class EditorDriver {

    public final FakeMediaStore store;
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final File mDir;

    private EditorDriver(File dir) {
        mDir = dir;
        store = FakeMediaStore.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.WAKE_LOCK);
        // Robolectric keeps the public folders outside external storage; on a device they are in it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle();
    }

    /** Starts the editor; photos made by {@link #photo} go into dir. */
    public static EditorDriver start(File dir) {
        return new EditorDriver(dir);
    }

    /** Hints off, as "Disable help" leaves them: most tests look at other things. */
    public static void noHints() {
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putInt(ListConstants.DISABLE_HELP, 1).commit();
    }

    /** The crop mode the settings screen stores, used at the next pick. */
    public static void cropSetting(int cropMode) {
        RuntimeEnvironment.getApplication().getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putInt(ListConstants.SETTING_CROPPING, cropMode).commit();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A 640×480 JPEG of one colour with a white square at (left, top), 120 px wide. */
    public File photo(String name, int color, int left, int top) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        new Canvas(bitmap).drawRect(left, top, left + 120, top + 120, paint);
        File file = new File(mDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A width×height picture in four coloured quarters: red, green / blue, yellow. */
    public static Bitmap quarters(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            float left = (i % 2) * width / 2f;
            float top = (i / 2) * height / 2f;
            canvas.drawRect(left, top, left + width / 2f, top + height / 2f, paint);
        }
        return bitmap;
    }

    /** A plain photo of one colour. */
    public File photo(String name, int color) throws IOException {
        File file = photo(name, color, 0, 0);
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * Answers the picker the editor opened last (request code 2 at start, 3 to add a photo): the
     * photos are put in the media store in one folder, and the person opens the folder, taps them in
     * order and, in multi mode, presses Done.
     */
    public void pick(int requestCode, File... photos) {
        for (File photo : photos)
            store.addImage(photo, "Camera");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, request.intent).setup().get();
        idle();
        tapItem(picker, R.id.recyclerView, 0);
        for (int i = 0; i < photos.length && !picker.isFinishing(); i++)
            tapItem(picker, R.id.recyclerView, i);
        if (!picker.isFinishing())
            shadowOf(picker).clickMenuItem(R.id.menu_done);
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Taps the item at position of a RecyclerView of the activity. */
    public static void tapItem(Activity activity, int recyclerId, int position) {
        idle();
        RecyclerView list = activity.findViewById(recyclerId);
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Measures and lays the view out at the screen's width, as the window does before drawing. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /** Clicks a view of the editor by id (its onClick handler runs as on a tap). */
    public void click(int id) {
        View view = activity.findViewById(id);
        assertTrue("view not shown: " + activity.getResources().getResourceEntryName(id), view != null);
        view.performClick();
        idle();
    }

    /** The dialog shown last (AppCompat's AlertDialog). */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Of the given colours, the one nearest to the pixel (the first of equally near ones). */
    public static int nearest(int pixel, int... colors) {
        int best = 0;
        long bestDistance = Long.MAX_VALUE;
        for (int color : colors) {
            long dr = Color.red(pixel) - Color.red(color), dg = Color.green(pixel) - Color.green(color),
                    db = Color.blue(pixel) - Color.blue(color);
            long distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = color;
            }
        }
        return best;
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void answer(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** The frame the preview shows now, once the photos it needs are loaded. */
    public Bitmap frame() {
        final Bitmap[] frame = new Bitmap[1];
        waitUntil(() -> (frame[0] = activity.mFrameGenerator.getBmpFrame(false, 0)) != null, 20000);
        return frame[0];
    }
}
