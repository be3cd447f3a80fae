package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.materialrangebar.RangeBar;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.TouchableImageButton;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The editor's panels: each one inflates and draws in a row, every button shows a word, and every
 * click reaches the handler the Java expects for that id.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorLayoutsTest {

    /** Stands in for MainActivity's three XML click handlers and records which one each click reaches. */
    public static class HandlerActivity extends AppCompatActivity {
        final List<String> calls = new ArrayList<>();

        public void onClickButton(View v) {
            calls.add("onClickButton " + name(v));
        }

        public void onClick(View v) {
            calls.add("onClick " + name(v));
        }

        public void onClickMenu(View v) {
            calls.add("onClickMenu " + name(v));
        }

        String name(View v) {
            return getResources().getResourceEntryName(v.getId());
        }
    }

    /** Ids that MainActivity.onClick and onClickMenu handle; PanelOfProperties.onClickButton takes every other. */
    private static final List<String> ON_CLICK = Arrays.asList("buttonAddText", "btnSaveFaster", "btnSaveQuality",
            "buttonEditTextCopy", "buttonEditTextCut", "buttonEditTextFromBuffer", "buttonEditTextClear",
            "buttonEditTextReady");

    private static final int[] PANELS = {R.layout.main_menu_first_row, R.layout.main_menu_second_row,
            R.layout.submenu_back, R.layout.submenu_align, R.layout.submenu_bck, R.layout.submenu_drag_photos,
            R.layout.submenu_empty, R.layout.submenu_empty_without_height, R.layout.submenu_filling_colors,
            R.layout.submenu_fonts, R.layout.submenu_handy_crop_row1, R.layout.submenu_handy_crop_row2,
            R.layout.submenu_photo_params_row1, R.layout.submenu_photo_params_row2, R.layout.submenu_prop_row1,
            R.layout.submenu_prop_row2, R.layout.submenu_prop_transition, R.layout.submenu_ratio_crop,
            R.layout.submenu_ratio_first, R.layout.submenu_seekbar, R.layout.submenu_shadow_row1,
            R.layout.submenu_stroke, R.layout.submenu_text_params_row1, R.layout.submenu_text_params_row2,
            R.layout.submenu_text_row1, R.layout.submenu_text_row2, R.layout.submenu_time_for_one_photo,
            R.layout.submenu_time_transition, R.layout.submenu_times, R.layout.submenu_transition,
            R.layout.custom_view_dialog_saving};

    private final HandlerActivity activity = Robolectric.buildActivity(HandlerActivity.class).setup().get();

    @Test
    public void panelsDrawWithWordsAndReachTheirHandlers() {
        int width = (int) (360 * activity.getResources().getDisplayMetrics().density);
        int rowHeight = (int) activity.getResources().getDimension(R.dimen.row_height);
        for (int layout : PANELS) {
            String layoutName = activity.getResources().getResourceEntryName(layout);
            FrameLayout row = new FrameLayout(activity);
            View panel = LayoutInflater.from(activity).inflate(layout, row, false);
            row.addView(panel);
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
            row.layout(0, 0, width, rowHeight);
            row.draw(new Canvas(Bitmap.createBitmap(width, rowHeight, Bitmap.Config.ARGB_8888)));

            for (View view : allViews(panel)) {
                if (view instanceof Button)
                    assertFalse(layoutName + ": a button without a word",
                            ((Button) view).getText().toString().trim().isEmpty());
                if (view instanceof ImageView && view.hasOnClickListeners())
                    assertNotNull(layoutName + ": an image button without a description", view.getContentDescription());
                if (view instanceof Button || view.hasOnClickListeners()) {
                    String id = activity.name(view);
                    String handler = ON_CLICK.contains(id) ? "onClick" : id.equals("generate") ? "onClickMenu" : "onClickButton";
                    view.performClick();
                    assertEquals(layoutName, handler + " " + id, activity.calls.get(activity.calls.size() - 1));
                }
            }
        }
    }

    @Test
    public void itemsHoldTheViewTypesTheirAdaptersCast() {
        ViewGroup parent = new FrameLayout(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);

        View transition = inflater.inflate(R.layout.recycler_item_transition, parent, false);
        assertTrue(transition.findViewById(R.id.container) instanceof RelativeLayout);
        assertTrue(transition.findViewById(R.id.imgView) instanceof ImageView);

        View text = inflater.inflate(R.layout.recycle_item_text_prop_and_time, parent, false);
        assertTrue(text.findViewById(R.id.containerView) instanceof RelativeLayout);
        assertTrue(text.findViewById(R.id.rangeBarView) instanceof RangeBar);
        assertTrue(text.findViewById(R.id.text_from_second) instanceof TextInputEditText);
        assertTrue(text.findViewById(R.id.text_to_second) instanceof TextInputEditText);
        // Only the time pane shows at first, matching the adapter's starting mode.
        assertEquals(View.VISIBLE, text.findViewById(R.id.recycle_container_time).getVisibility());
        assertEquals(View.INVISIBLE, text.findViewById(R.id.recycle_container_prop).getVisibility());

        View container = inflater.inflate(R.layout.container_text_on_photo, new RelativeLayout(activity), false);
        assertTrue(container instanceof FrameLayout);
        assertTrue(container.findViewById(R.id.containerTxtView) instanceof RelativeLayout);
        for (int id : new int[]{R.id.buttonRotate, R.id.buttonEdit, R.id.buttonSize, R.id.buttonDragTextSize, R.id.buttonScale})
            assertTrue(container.findViewById(id) instanceof TouchableImageButton);

        assertTrue(inflater.inflate(R.layout.recycle_item_grid_photo, parent, false).findViewById(R.id.imageView) instanceof ImageView);
    }

    private static List<View> allViews(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
        return views;
    }
}
