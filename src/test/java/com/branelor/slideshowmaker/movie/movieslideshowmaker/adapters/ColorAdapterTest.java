/*
 * Exercises ColorAdapter with a two-entry list: the ListConstants.EMPTY_COLOR marker, then red.
 * Each position is bound into its own holder, and the test checks the swatch TextView. The marker
 * must show the no-background string. A real colour must show no text and a ColorDrawable
 * background. A click on the bound row must give the listener both the position and the colour
 * int.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ColorAdapterTest {

    @Test
    public void noBackgroundValueShowsAsWordAndTapReportsPositionAndColour() {
        Context context = RuntimeEnvironment.getApplication();
        // Slot 0 records the tapped position and slot 1 the colour, because the lambda can only
        // capture an effectively final local.
        final int[] tapped = new int[2];
        // Index 0 holds the empty marker and index 1 red, so the binds below at positions 0 and 1
        // rely on this order.
        ColorAdapter adapter = new ColorAdapter(new ArrayList<>(Arrays.asList(ListConstants.EMPTY_COLOR, Color.RED)),
                (position, item) -> {
                    tapped[0] = position;
                    tapped[1] = item;
                });
        FrameLayout parent = new FrameLayout(context);

        ColorAdapter.ViewHolder none = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(none, 0);
        assertEquals(context.getString(R.string.text_no_background),
                ((TextView) none.itemView.findViewById(R.id.colorSwatch)).getText().toString());

        ColorAdapter.ViewHolder red = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(red, 1);
        TextView swatch = red.itemView.findViewById(R.id.colorSwatch);
        // A real colour is shown only by the background, so the swatch text has to be empty.
        assertEquals("", swatch.getText().toString());
        assertEquals(Color.RED, ((ColorDrawable) swatch.getBackground()).getColor());

        // The click goes on the whole item view, not the swatch; position 1 was bound, so the
        // listener should see (1, RED).
        red.itemView.performClick();
        assertEquals(1, tapped[0]);
        assertEquals(Color.RED, tapped[1]);
    }
}
