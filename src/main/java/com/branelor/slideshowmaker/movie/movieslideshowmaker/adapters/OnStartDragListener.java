package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by an adapter when the user presses an item that should be dragged; the listener hands the
 * holder to the list's ItemTouchHelper.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
