package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.GlideApp;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The horizontal photo strip: each photo as it will be cut for the movie, marked when selected,
 * and after every photo but the last the transition that follows it. Tapping a photo selects it
 * (MainActivity.selectPhoto), tapping a transition plays the movie from it; a long press drags a
 * photo to another place (EditItemTouchHelperCallback).
 */
public class PhotoDragAdapter extends RecyclerView.Adapter<PhotoDragAdapter.VHItem>
        implements ItemTouchHelperAdapter {

    private final Context mContext;
    private final ArrayList<SelectedPhoto> mList;
    /** The generator's live list (transition i runs after photo i); may be null. */
    private final ArrayList<Transition> mTransitions;
    private final LayoutInflater mInflater;

    /**
     * dragStartListener is taken for the callers' signature only: MainActivity passes drags to the
     * photo grid's helper alone, so the strip's drags are started by its own helper on a long
     * press.
     */
    public PhotoDragAdapter(Context context, ArrayList<SelectedPhoto> photos,
                            ArrayList<Transition> transitions, OnStartDragListener dragStartListener) {
        mContext = context;
        mList = photos;
        mTransitions = transitions;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public VHItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHItem(mInflater.inflate(R.layout.recycle_item_drag_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final VHItem holder, final int position) {
        SelectedPhoto photo = mList.get(position);
        loadThumbnail(holder, photo, position);

        // The selected photo gets the active background, the others none.
        if (photo.isSelect()) {
            holder.imageView.setBackgroundResource(R.drawable.bck_active);
        } else {
            holder.imageView.setBackground(null);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int number = holder.getAdapterPosition();
                if (number != RecyclerView.NO_POSITION) {
                    ((MainActivity) mContext).selectPhoto(number);
                }
            }
        });

        // Transitions run between neighbouring photos, so the last photo has none after it.
        if (mTransitions != null && position < mList.size() - 1 && position < mTransitions.size()) {
            Transition transition = mTransitions.get(position);
            holder.transitionLayout.setVisibility(View.VISIBLE);
            holder.transitionImage.setImageResource(transition.getImageResource());
            holder.transitionText.setText(transition.getRecourceString());
            holder.transitionLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int number = holder.getAdapterPosition();
                    if (number != RecyclerView.NO_POSITION) {
                        ((MainActivity) mContext).playFromTransition(number);
                    }
                }
            });
        } else {
            holder.transitionLayout.setVisibility(View.GONE);
            holder.transitionLayout.setOnClickListener(null);
        }
    }

    /**
     * Shapes the thumbnail as the photo will be in the movie, the same way as PhotoGridAdapter:
     * cut to the movie's ratio, the whole photo, or its hand crop. The strip has a fixed height,
     * so here the width follows the ratio.
     */
    private void loadThumbnail(final VHItem holder, SelectedPhoto photo, final int position) {
        Uri uri = Uri.fromFile(new File(photo.getPath()));
        int size = (int) mContext.getResources().getDimension(R.dimen.recycle_item_width);

        if (photo.getTypeCropPhoto() == ListConstants.CROP_PHOTO) {
            int rate = ((MainActivity) mContext).getRate();
            int width;
            if (rate == ListConstants.RATE_16_9) {
                width = (int) (16 * size / 9f);
            } else if (rate == ListConstants.RATE_9_16) {
                width = (int) (9 * size / 16f);
            } else if (rate == ListConstants.RATE_4_3) {
                width = (int) (4 * size / 3f);
            } else if (rate == ListConstants.RATE_3_4) {
                width = (int) (3 * size / 4f);
            } else {
                width = size;
            }
            GlideApp.with(mContext)
                    .load(uri)
                    .override(width, size)
                    .centerCrop()
                    .into(holder.imageView);
        } else if (photo.getTypeCropPhoto() == ListConstants.HANDY_CROP_PHOTO) {
            GlideApp.with(mContext).load(uri).into(new SimpleTarget<Drawable>(size, size) {
                @Override
                public void onResourceReady(Drawable drawable,
                                            com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                    // The holder may show another photo by the time the load finishes; that
                    // photo's own load fills it.
                    if (holder.getAdapterPosition() != position) {
                        Log.d(ListConstants.TAG, "PhotoDragAdapter: thumbnail " + position + " no longer shown");
                        return;
                    }
                    Bitmap bitmap = FrameGenerator.drawableToBitmap(drawable);
                    ParamsCropPhoto param = mList.get(position).getParamsCropPhoto();
                    if (param != null) {
                        bitmap = param.getCroppedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                    }
                    holder.imageView.setImageBitmap(bitmap);
                }
            });
        } else {
            GlideApp.with(mContext)
                    .load(uri)
                    .override(size, size)
                    .centerInside()
                    .into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Nothing is removed; rebinding puts a swiped item back.
        notifyDataSetChanged();
    }

    /**
     * Moves one photo by adjacent swaps, shifting the photos between, as
     * PhotoGridAdapter.changePositions does. The selection is kept in each SelectedPhoto, so it
     * moves with its photo. The strip is fully rebound when the photo is dropped.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < 0 || toPosition < 0
                || fromPosition >= mList.size() || toPosition >= mList.size()) {
            return false;
        }
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mList, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mList, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public class VHItem extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private final ImageView imageView;
        private final View transitionLayout;
        private final ImageView transitionImage;
        private final TextView transitionText;

        public VHItem(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.dragPhotoImage);
            transitionLayout = itemView.findViewById(R.id.dragTransitionLayout);
            transitionImage = itemView.findViewById(R.id.dragTransitionImage);
            transitionText = itemView.findViewById(R.id.dragTransitionText);
        }

        /** The picked-up photo is dimmed while it is dragged. */
        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.6f);
        }

        /**
         * On drop every item is rebound, so each photo again has the transition of its new place
         * and only the last has none, and the movie's total time is refreshed.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1.f);
            notifyDataSetChanged();
            ((MainActivity) mContext).updateCommonTime();
        }
    }
}
