package com.branelor.slideshowmaker.movie.movieslideshowmaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The three kinds of message the editor shows the user. */
@RunWith(RobolectricTestRunner.class)
public class utilsMessagesTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertShowsTheMessageWithOkOnly() {
        utilsMessages.alert(activity, "Choose a photo first.");

        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Choose a photo first.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void okRunsTheListenerAndCancelDoesNot() {
        final int[] runs = {0};
        DialogInterface.OnClickListener ok = (dialog, which) -> runs[0]++;

        utilsMessages.showMessageOKCancel(activity, "Allow the microphone?", ok);
        AlertDialog first = latestDialog();
        assertEquals("Allow the microphone?", ((TextView) first.findViewById(android.R.id.message)).getText().toString());
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertEquals(0, runs[0]);

        utilsMessages.showMessageOKCancel(activity, "Allow the microphone?", ok);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);
    }

    @Test
    public void snackMessageAppearsOnTheScreenOfTheGivenView() {
        FrameLayout screen = new FrameLayout(activity);
        View anchor = new View(activity);
        screen.addView(anchor);
        activity.setContentView(screen);

        utilsMessages.showSnackMessage(anchor, "Your music is chosen");
        shadowOf(Looper.getMainLooper()).idle();

        Snackbar.SnackbarLayout bar = findSnackbar((ViewGroup) activity.getWindow().getDecorView());
        assertNotNull(bar);
        TextView text = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Your music is chosen", text.getText().toString());
    }

    private static Snackbar.SnackbarLayout findSnackbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Snackbar.SnackbarLayout)
                return (Snackbar.SnackbarLayout) child;
            if (child instanceof ViewGroup) {
                Snackbar.SnackbarLayout found = findSnackbar((ViewGroup) child);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
