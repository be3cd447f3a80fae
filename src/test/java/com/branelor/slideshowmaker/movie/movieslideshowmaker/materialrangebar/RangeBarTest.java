package com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bar of the text rows: 0 to 100 by 0.1, as recycle_item_text_prop_and_time declares it. */
@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {

    private RangeBar bar;
    /** Each change the listener saw: "leftIndex rightIndex leftValue rightValue". */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mrb_tickStart, "0")
                .addAttribute(R.attr.mrb_tickEnd, "100")
                .addAttribute(R.attr.mrb_tickInterval, "0.1")
                .build();
        bar = new RangeBar(RuntimeEnvironment.getApplication(), attrs);
        bar.setFormatter(value -> value.concat(" %"));
        bar.setOnRangeBarChangeListener((rangeBar, left, right, leftValue, rightValue) ->
                changes.add(left + " " + right + " " + leftValue + " " + rightValue));
        // Pins are 8 px in radius at this density, so the bar's ticks run from x = 8 to x = 1008:
        // tick i is at x = 8 + i.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1016, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1016, 60);
    }

    private void touch(int action, int tick) {
        bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 8 + tick, 50, 0));
    }

    private String last() {
        return changes.get(changes.size() - 1);
    }

    @Test
    public void touchMovesTheNearerPinAndPinsNeverCross() {
        touch(MotionEvent.ACTION_DOWN, 750);
        assertEquals("0 750 0 % 75 %", last());
        touch(MotionEvent.ACTION_MOVE, 200);
        assertEquals("0 200 0 % 20 %", last());
        touch(MotionEvent.ACTION_UP, 200);

        // The left pin is nearer; dragged past the right one it stops on it.
        touch(MotionEvent.ACTION_DOWN, 50);
        assertEquals("50 200 5 % 20 %", last());
        touch(MotionEvent.ACTION_MOVE, 900);
        assertEquals("200 200 20 % 20 %", last());
        touch(MotionEvent.ACTION_UP, 900);

        // Pins on one tick: a touch to the right pulls the right pin out.
        touch(MotionEvent.ACTION_DOWN, 300);
        assertEquals("200 300 20 % 30 %", last());
    }

    @Test
    public void pinsSetByValueReportIndicesThatGiveThePercentBack() {
        bar.setRangePinsByValue(25f, 75.5f);
        assertEquals("250 755 25 % 75.5 %", last());
        // TextTimeAndPropAdapter stores index × 0.1 as the percent.
        assertEquals(25f, 250 * .1f, 1e-4);
        assertEquals(75.5f, 755 * .1f, 1e-4);

        // A right value below the left one can't put the pins across each other.
        bar.setRangePinsByValue(60f, 40f);
        assertEquals("600 600 60 % 60 %", last());
    }
}
