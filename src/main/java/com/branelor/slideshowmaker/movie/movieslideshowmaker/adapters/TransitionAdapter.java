/*
 * Shows the available transitions as cells with an image and a label, and outlines the cell whose
 * id matches the selected transition. A tap reports the position, the transition and the cell's
 * width to the listener. Picking a transition is left to the caller, which passes its choice back
 * through setSelectTranstion.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;

import java.util.ArrayList;

public class TransitionAdapter extends RecyclerView.Adapter<TransitionAdapter.ViewHolder> {

    private final ArrayList<Transition> items;
    private final OnItemClickListener listener;

    /**
     * Matched by id in bind; null gives every cell the plain border.
     */
    private Transition mSelectTranstion;

    public interface OnItemClickListener {
        void onItemClick(int position, Transition item, int width);
    }

    public TransitionAdapter(ArrayList<Transition> items, Transition selectTransition, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
        mSelectTranstion = selectTransition;
    }

    /**
     * Only stores the value; borders change when cells are next bound, so the caller has to redraw
     * the list.
     */
    public void  setSelectTranstion(Transition selectTransition){
        mSelectTranstion = selectTransition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_transition, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(items.get(position), listener, mSelectTranstion, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageViewView;
        private TextView mTextView;
        private RelativeLayout mContainerView;

        public ViewHolder(View itemView) {
            super(itemView);
            mImageViewView = (ImageView)itemView.findViewById(R.id.imgView);
            mTextView = (TextView)itemView.findViewById(R.id.txtView);
            mContainerView = (RelativeLayout)itemView.findViewById(R.id.container);
        }

        /**
         * Selection is compared by id, not by reference, so another Transition object with the
         * same id is outlined as well.
         */
        public void bind(final Transition item, final OnItemClickListener listener, Transition selectedTransition, int position) {
            mImageViewView.setImageResource(item.getImageResource());
            if (selectedTransition != null) {
                if (item.getId() == selectedTransition.getId()) {
                    mContainerView.setBackgroundResource(R.drawable.bck_active);
                } else {
                    mContainerView.setBackgroundResource(R.drawable.view_one_border);
                }
            } else {
                mContainerView.setBackgroundResource(R.drawable.view_one_border);
            }
            mTextView.setText(item.getRecourceString());

            // The click listener is replaced on every bind, so it always reports the item and
            // position that this holder now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(position, item, mContainerView.getWidth());
                }
            });
        }
    }
}
