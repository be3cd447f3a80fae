/*
 * Drives BigOurAdActivity under Robolectric and checks only what the shadows record after clicks:
 * the next started intent, whether the activity is finishing, and the analytics events logged.
 * Each test builds its own activity through open(), so no view state carries over between tests.
 * The store views are expected to share one ACTION_VIEW link, and the close controls should both
 * finish the screen. The analytics test compares only the events added after it starts, in the
 * order show, then one click per store view.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.TextView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's own full-screen ad for the first promoted app. */
@RunWith(RobolectricTestRunner.class)
public class BigOurAdActivityTest {

    /**
     * The three views that should all lead to the same store link; both the link test and the
     * analytics test loop over this array, so adding an id here adds one expected click event.
     */
    private static final int[] STORE_VIEWS = {R.id.appPreviewView, R.id.appTitle, R.id.buttonGoToPlay};

    private BigOurAdActivity open() {
        // setup() takes the activity through create, start and resume, so its views exist and any
        // event logged while opening is already recorded.
        return Robolectric.buildActivity(BigOurAdActivity.class).setup().get();
    }

    @Test
    public void previewTitleAndStoreButtonOpenTheAppsLink() {
        BigOurAdActivity activity = open();
        assertEquals(activity.getString(R.string.app_maker_3),
                ((TextView) activity.findViewById(R.id.appTitle)).getText().toString());

        for (int id : STORE_VIEWS) {
            activity.findViewById(id).performClick();

            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(activity.getString(R.string.href_maker_3), started.getDataString());
        }
    }

    @Test
    public void bothCloseControlsClose() {
        for (int id : new int[] {R.id.btnCloseAd, R.id.buttonCrossCloseAd}) {
            // A new activity for each control, because the first click already finishes the one it
            // was made on.
            BigOurAdActivity activity = open();

            activity.findViewById(id).performClick();

            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void showAndClicksAreLogged() {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Events logged before this test are skipped by starting the comparison at this count.
        int before = analytics.getLoggedEvents().size();

        BigOurAdActivity activity = open();
        for (int id : STORE_VIEWS) {
            activity.findViewById(id).performClick();
        }

        List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
        events = events.subList(before, events.size());
        // Four events expected: one show when the screen opens, then one click for each entry in
        // STORE_VIEWS.
        String[] sources = {ListConstants.BIG_AD_SHOW, ListConstants.BIG_AD_CLICK,
                ListConstants.BIG_AD_CLICK, ListConstants.BIG_AD_CLICK};
        assertEquals(sources.length, events.size());
        for (int i = 0; i < sources.length; i++) {
            assertEquals("stat_other_apps", events.get(i).first);
            assertEquals("Maker3", events.get(i).second.getString("app_name"));
            assertEquals(sources[i], events.get(i).second.getString("source"));
        }
    }
}
