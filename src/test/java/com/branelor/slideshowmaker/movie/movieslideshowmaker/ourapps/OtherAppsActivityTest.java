/*
 * Opens OtherAppsActivity, lets the main looper run so its RecyclerView has rows, and checks the
 * row names and the flow that follows a tap. A tap is expected to show an AlertDialog and start
 * nothing; only the dialog's positive button starts the ACTION_VIEW intent for that app's link.
 * The tapSecondApp helper shares the activity field with the tests, which read intents and strings
 * from it after the helper returns. The analytics test looks only at events added after it begins
 * and expects one show and one click, both for the second app.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The list of promoted apps: its rows, the question before leaving, the link and Back. */
@RunWith(RobolectricTestRunner.class)
public class OtherAppsActivityTest {

    /**
     * Set by open() and read by each test afterwards; it holds the activity of the current test
     * only.
     */
    private OtherAppsActivity activity;

    /** Opens the screen and lets its list lay out its rows. */
    private RecyclerView open() {
        activity = Robolectric.buildActivity(OtherAppsActivity.class).setup().get();
        // Without running the queued work first, the list may have no children yet and getChildAt
        // below would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.apps_recycler_view);
    }

    /** Taps the row of the second app (the first one is also the big ad's) and returns the question. */
    private AlertDialog tapSecondApp() {
        // Child index 1 is the second row; by the order checked in listsTheFourApps that is the
        // Maker2 app, whose link and name the later tests expect.
        open().getChildAt(1).performClick();
        // Lets the click's work run so the dialog is already shown when the latest dialog is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // The cast holds only if the row tap builds an androidx AlertDialog; any other dialog type
        // fails here with a ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheFourApps() {
        RecyclerView list = open();

        String[] names = {activity.getString(R.string.app_maker_3), activity.getString(R.string.app_maker_2),
                activity.getString(R.string.app_photo_collage), activity.getString(R.string.app_text_on_photo2)};
        // Exactly four children, and row i must carry names[i], so both the count and the order of
        // the apps are fixed by this test.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.appItemName)).getText().toString());
        }
    }

    @Test
    public void tapAsksBeforeLeaving() {
        AlertDialog dialog = tapSecondApp();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.now_you_will_go_to_play),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Null shows that the tap alone starts nothing; leaving for the store must wait for the
        // dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void okOpensTheAppsLink() {
        AlertDialog dialog = tapSecondApp();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(activity.getString(R.string.href_maker_2), started.getDataString());
    }

    @Test
    public void showAndClickAreLogged() {
        List<Pair<String, Bundle>> before = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents();
        AlertDialog dialog = tapSecondApp();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        events = events.subList(before.size(), events.size());
        // Exactly two new events: the show for the tapped app and the click from the positive
        // button, in that order.
        assertEquals(2, events.size());
        String[] sources = {ListConstants.OUR_APPS_SHOW, ListConstants.OUR_APPS_CLICK};
        for (int i = 0; i < sources.length; i++) {
            assertEquals("stat_other_apps", events.get(i).first);
            assertEquals("Maker2", events.get(i).second.getString("app_name"));
            assertEquals(sources[i], events.get(i).second.getString("source"));
        }
    }

    @Test
    public void backCloses() {
        open();

        // Back is expected to finish the screen directly, with no dialog first.
        activity.findViewById(R.id.btnBack).performClick();

        assertTrue(activity.isFinishing());
    }
}
