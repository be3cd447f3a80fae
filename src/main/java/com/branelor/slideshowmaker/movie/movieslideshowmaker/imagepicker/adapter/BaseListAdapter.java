package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.imageloader.ImageLoader;

/**
 * Base of the picker's lists: keeps the inflater for the rows and the loader for the thumbnails.
 */
public abstract class BaseListAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final LayoutInflater mInflater;
    private final ImageLoader mImageLoader;

    public BaseListAdapter(Context context, ImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mImageLoader = imageLoader;
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    protected ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
