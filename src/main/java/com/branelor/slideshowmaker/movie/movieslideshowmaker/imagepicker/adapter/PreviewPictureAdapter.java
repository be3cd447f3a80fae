/*
 * Lists picked images as square thumbnails and reports which one was tapped, by position and
 * image. It holds its own copy of the images. updateList replaces them all, and removeItem drops
 * one, and both then rebind every row. Each row sizes its thumbnail from the current display and
 * loads the file through Glide.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PreviewPictureAdapter extends RecyclerView.Adapter<PreviewPictureAdapter.ViewHolder> {

    /**
     * The list is copied from the caller's list, so later changes to that list do not reach the
     * adapter unless updateList is called.
     */
    private List<Image> items = new ArrayList<>();
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Image item);
    }

    /**
     * Both items and listener must be non-null: addAll needs a list, and every tap calls the
     * listener without a check.
     */
    public PreviewPictureAdapter(List<Image> items, OnItemClickListener listener) {
        this.items.addAll(items);
        this.listener = listener;
    }

    public void updateList(List<Image> items){

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    public void removeItem(Image item){

        // remove(Object) drops only the first element equal to item and does nothing if there is
        // none. Equality comes from Image.equals.
        this.items.remove(item);
        // Rebinding everything refreshes the positions captured in each row's click handler, which
        // shift after a removal.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycle_selected_picture, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position is captured at bind time, and the click handler reports it later.
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imView;

        public ViewHolder(View itemView) {
            super(itemView);
            imView = itemView.findViewById(R.id.imageView);
        }

        public void bind(final Image item, final OnItemClickListener listener, final int position) {

            // Fallback size in pixels, used only when no window manager is available.
            int gridSize = 150;

            WindowManager wm = (WindowManager) itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // The size is 20% of the shorter screen side, so a 1080x1920 display gives 216 px
                // whether it is in portrait or landscape.
                gridSize = (int) (Math.min(size.x, size.y) * 0.2f);
            }


            Uri imageUri = Uri.fromFile(new File(item.getPath()));

            // The image is loaded from a file path, decoded to gridSize square and center-cropped
            // to fill the view.
            Glide.with(itemView.getContext()).load(imageUri)
                    .apply(new RequestOptions().override(gridSize, gridSize).centerCrop())
                    .into(imView);

            // A new handler is set on every bind, replacing the one left by the row's previous
            // item.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position, item);
                }
            });
        }
    }

}
