package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.TextFont;

import java.util.ArrayList;

/**
 * Horizontal strip of fonts, each name drawn in its own typeface so the user sees the font
 * before choosing it.
 */
public class FontsAdapter extends RecyclerView.Adapter<FontsAdapter.ViewHolder> {

    private final ArrayList<TextFont> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, TextFont item, int scroll);
    }

    public FontsAdapter(ArrayList<TextFont> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_font, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            mNameView = (TextView) itemView.findViewById(R.id.fontNameView);
        }

        public void bind(final TextFont item, final OnItemClickListener listener, final int position) {
            mNameView.setText(item.getName());
            // getTypeFace returns null when the asset can't be read; the default typeface is used then.
            mNameView.setTypeface(item.getTypeFace(itemView.getContext()));

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Items are as wide as their names, so the scroll is this item's own width.
                    listener.onItemClick(position, item, itemView.getWidth());
                }
            });
        }
    }
}
