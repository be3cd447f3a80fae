package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

/**
 * A view holder that is told when it is picked up for a drag and when it is dropped.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
