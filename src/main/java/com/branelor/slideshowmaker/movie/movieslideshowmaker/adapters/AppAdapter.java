/*
 * Shows each AnotherApp as a row inflated from recycle_item_app, with its preview drawable and its
 * name. onBindViewHolder hands the holder the app at that position, the shared listener and the
 * position, and the holder wires the row's click to report both back.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps.AnotherApp;

import java.util.ArrayList;

/**
 * Rows of the promoted apps list: each app's preview and name. A tap on a row hands the app to
 * the listener.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Kept as the caller passed it, so later changes to that list appear only after the caller
     * notifies this adapter.
     */
    private final ArrayList<AnotherApp> mItems;
    private final OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position, AnotherApp item);
    }

    public AppAdapter(Context context, ArrayList<AnotherApp> items, OnItemClickListener listener) {
        this.mContext = context;
        this.mItems = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView attaches rows itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position given here is the one a later tap reports, together with the app itself.
        holder.bind(mItems.get(position), mListener, position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mPreviewView;
        private TextView mNameView;

        public ViewHolder(View itemView) {
            super(itemView);
            mPreviewView = (ImageView) itemView.findViewById(R.id.appItemPreview);
            mNameView = (TextView) itemView.findViewById(R.id.appItemName);
        }

        public void bind(final AnotherApp item, final OnItemClickListener listener, final int position) {
            mPreviewView.setImageResource(item.getIdPreview());
            mNameView.setText(item.getName());

            // Each bind sets a new listener that replaces the old one, so a recycled row never
            // reports the app it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(position, item);
                }
            });
        }
    }
}
