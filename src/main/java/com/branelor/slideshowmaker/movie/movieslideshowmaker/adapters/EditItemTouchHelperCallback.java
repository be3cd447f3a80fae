/*
 * Lets ItemTouchHelper drag items of an ItemTouchHelperAdapter. getMovementFlags sets the allowed
 * directions, and onMove passes each step's adapter positions to onItemMove. onSelectedChanged and
 * clearView tell a holder that implements ItemTouchHelperViewHolder when it is picked up and when
 * it is dropped.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-and-drop for the horizontal photo strip: items are dragged left and right and never
 * swiped. The drag starts on a long press: MainActivity's OnStartDragListener serves only the
 * photo grid, so the strip starts its own drags.
 */
public class EditItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    public EditItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, so no swipe direction is allowed, in line with
        // isItemViewSwipeEnabled.
        return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // ItemTouchHelper treats the result as whether the item moved. PhotoDragAdapter returns
        // false for an out-of-range position, such as NO_POSITION (-1) while the list relayouts.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The instanceof check also rejects the null holder that ItemTouchHelper passes when it
        // goes idle; the drop is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base first resets the dragged view's translation and elevation; onItemClear runs
        // after it, for example PhotoDragAdapter restoring alpha 1 and rebinding every row.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
    }
}
