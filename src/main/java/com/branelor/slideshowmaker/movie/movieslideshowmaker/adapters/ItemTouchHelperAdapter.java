package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

/**
 * An adapter whose items can be dragged to another place (and swiped away), called by the
 * ItemTouchHelper callbacks of this package.
 */
public interface ItemTouchHelperAdapter {

    /**
     * The dragged item has passed over the item at toPosition.
     *
     * @return true if the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
