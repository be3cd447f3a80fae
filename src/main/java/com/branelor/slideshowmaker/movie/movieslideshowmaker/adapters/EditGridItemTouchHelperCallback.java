package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-and-drop for the photo grid: as for the strip, but items are dragged in all four
 * directions. A long press doesn't start a drag here; the adapter starts it through its
 * OnStartDragListener as soon as a photo is pressed.
 */
public class EditGridItemTouchHelperCallback extends EditItemTouchHelperCallback {

    public EditGridItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }
}
