/*
 * Shows a list of images in a grid: setData copies the list, and each bind loads the cell's
 * thumbnail through the base class's loader and sets its highlight from the shared selection list.
 * Taps only report the image; the highlights change only when the owner edits that list and then
 * notifies this adapter.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.imageloader.ImageLoader;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid of one folder's images. A tap is passed to the listener, which decides the selection;
 * the selected images are drawn on the highlight background.
 */
public class ImagePickerAdapter extends BaseListAdapter<ImagePickerAdapter.ImageViewHolder> {

    /**
     * Gets the tapped Image itself, not its position.
     */
    public interface OnImageClickListener {
        void onImageClick(Image image);
    }

    private final List<Image> mImages = new ArrayList<>();
    /** The picker's own selection list, read at bind time, so a refresh shows its current state. */
    private final List<Image> mSelected;
    private final OnImageClickListener mListener;

    public ImagePickerAdapter(Context context, ImageLoader imageLoader, List<Image> selected,
                              OnImageClickListener listener) {
        super(context, imageLoader);
        mSelected = selected;
        mListener = listener;
    }

    public void setData(List<Image> images) {
        // The images are copied into the adapter's own list, so later changes to the caller's list
        // only show after another setData.
        mImages.clear();
        mImages.addAll(images);
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.ef_imagepicker_item_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        final Image image = mImages.get(position);
        getImageLoader().loadImage(image.getPath(), holder.image);

        // contains uses Image.equals, which compares file paths, so a copy of a selected photo is
        // highlighted too. Both branches set the background because holders are reused; without
        // the null branch a recycled cell would keep an old highlight.
        if (mSelected.contains(image))
            holder.container.setBackgroundResource(R.drawable.bck_active);
        else
            holder.container.setBackground(null);

        // The lambda captures the image bound now, and it is replaced on each rebind, so a tap
        // reports the photo the cell currently shows.
        holder.itemView.setOnClickListener(view -> mListener.onImageClick(image));
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final View container;

        /**
         * Both views are looked up once per inflated cell and reused on every bind.
         */
        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            container = itemView.findViewById(R.id.containerImageItem);
        }
    }
}
