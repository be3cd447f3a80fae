package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.util.ArrayList;

/**
 * Horizontal strip of colour swatches for the text's colour properties. The value
 * ListConstants.EMPTY_COLOR (first in the background list) is not a colour but "no background",
 * so it is shown as a word instead of a swatch.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    private final ArrayList<Integer> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, Integer item);
    }

    public ColorAdapter(ArrayList<Integer> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_color, parent, false);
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

        private TextView mSwatchView;

        public ViewHolder(View itemView) {
            super(itemView);
            mSwatchView = (TextView) itemView.findViewById(R.id.colorSwatch);
        }

        public void bind(final Integer item, final OnItemClickListener listener, final int position) {
            // A recycled holder may have shown the other kind, so both branches set text and colour.
            if (item == ListConstants.EMPTY_COLOR) {
                mSwatchView.setText(R.string.text_no_background);
                mSwatchView.setBackgroundResource(R.color.colorFontBck);
            } else {
                mSwatchView.setText("");
                mSwatchView.setBackgroundColor(item);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(position, item);
                }
            });
        }
    }
}
