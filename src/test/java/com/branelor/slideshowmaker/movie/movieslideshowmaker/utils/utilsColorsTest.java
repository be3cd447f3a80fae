/*
 * Robolectric tests of the colour store, driven only through utilsColors: each test writes colours
 * for one property with writeColorToDB, then reads them back with getColors or getUserColors and
 * checks their order, count and separation by property. The database helper is shared across the
 * process, so the @Before method empties the colours table before each test. Tests that depend on
 * order sleep between writes, so that each write gets its own stored second.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Color;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD.FeedReaderContract;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.workWithBD.FeedReaderDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The recent-colours store: what writeColorToDB keeps is what getColors shows first. */
@RunWith(RobolectricTestRunner.class)
public class utilsColorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The database helper is one per process: each test starts from an empty table. */
    @Before
    public void emptyTable() {
        FeedReaderDbHelper.getInstance(context).getWritableDatabase()
                .delete(FeedReaderContract.UserColors.TABLE_NAME, null, null);
    }

    private void write(int color, ListConstants.PROPERTIES prop) {
        utilsColors.writeColorToDB(context, color, prop.toString());
    }

    /** The store keeps dates in whole seconds. */
    private static void nextSecond() throws InterruptedException {
        // A margin over 1000 ms ensures the next write lands in a later whole second even if the
        // first write came near the end of one.
        Thread.sleep(1100);
    }

    @Test
    public void writtenColourComesFirstAfterTheNoBackgroundValue() {
        write(0xFF123456, ListConstants.PROPERTIES.BCK_COLOR);

        ArrayList<Integer> colors = utilsColors.getColors(context, ListConstants.PROPERTIES.BCK_COLOR);
        assertEquals(ListConstants.EMPTY_COLOR, (int) colors.get(0));
        assertEquals(0xFF123456, (int) colors.get(1));
        assertEquals(Color.WHITE, (int) colors.get(2));
        // The two entries ahead of the 125 others are the no-background value and the one colour
        // written.
        assertEquals(2 + 125, colors.size());
        // Another property doesn't see it.
        assertEquals(Color.WHITE, (int) utilsColors.getColors(context, ListConstants.PROPERTIES.STROKE_COLOR).get(0));
    }

    @Test
    public void colourWrittenAgainMovesToTheFrontWithoutNewRow() throws InterruptedException {
        write(Color.RED, ListConstants.PROPERTIES.COLOR_FILLING);
        nextSecond();
        write(Color.GREEN, ListConstants.PROPERTIES.COLOR_FILLING);
        nextSecond();
        // RED is written again after GREEN, so it must move back to the front while the count
        // stays at two.
        write(Color.RED, ListConstants.PROPERTIES.COLOR_FILLING);

        ArrayList<Integer> user = utilsColors.getUserColors(context, ListConstants.PROPERTIES.COLOR_FILLING);
        assertEquals(2, user.size());
        assertEquals(Color.RED, (int) user.get(0));
        assertEquals(Color.GREEN, (int) user.get(1));
    }

    /** A store left by another version of the app opens again, made anew. */
    @Test
    public void aStoreOfAnotherVersionOpens() {
        write(Color.RED, ListConstants.PROPERTIES.STROKE_COLOR);
        FeedReaderDbHelper helper = FeedReaderDbHelper.getInstance(context);
        // The stored version is set one above the helper's version, and close makes the next write
        // reopen the database and meet that mismatch; the old RED row is expected to be gone.
        helper.getWritableDatabase().setVersion(FeedReaderDbHelper.DATABASE_VERSION + 1);
        helper.close();

        write(Color.BLUE, ListConstants.PROPERTIES.STROKE_COLOR);
        ArrayList<Integer> user = utilsColors.getUserColors(context, ListConstants.PROPERTIES.STROKE_COLOR);
        assertEquals(1, user.size());
        assertEquals(Color.BLUE, (int) user.get(0));
    }

    @Test
    public void pastTwentyColoursTheOldestIsReplaced() throws InterruptedException {
        write(Color.rgb(0, 0, 0), ListConstants.PROPERTIES.SHADOW_COLOR);
        nextSecond();
        // Colours 1 to 19 are written without sleeps, after colour 0's second, so colour 0 alone
        // holds the earliest date.
        for (int i = 1; i < 20; i++) {
            write(Color.rgb(i, 0, 0), ListConstants.PROPERTIES.SHADOW_COLOR);
        }
        nextSecond();
        write(Color.rgb(20, 0, 0), ListConstants.PROPERTIES.SHADOW_COLOR);
        ArrayList<Integer> user = utilsColors.getUserColors(context, ListConstants.PROPERTIES.SHADOW_COLOR);
        assertEquals(20, user.size());
        assertEquals(Color.rgb(20, 0, 0), (int) user.get(0));
        // 21 distinct colours went in and 20 stay; the one dropped is colour 0, the single oldest.
        assertFalse(user.contains(Color.rgb(0, 0, 0)));
    }
}
