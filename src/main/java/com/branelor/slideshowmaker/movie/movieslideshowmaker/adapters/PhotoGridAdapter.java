/*
 * Shows the selected photos as a reorderable grid, loading each thumbnail with Glide according to
 * the photo's crop type and the current aspect ratio. A single index, mSelectedNumber, is shared
 * by binding, touch handling and reordering. Touching a cell makes it the selection and starts a
 * drag through the OnStartDragListener. The drag helper then calls onItemMove, which shifts the
 * photo in the list and moves the index with it. The list given to the constructor is kept, not
 * copied, so reordering and removal change the caller's list.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.GlideApp;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.MainActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {

    private static final int TYPE_ITEM = 0;

    /**
     * Aspect ratio used only for CROP_PHOTO thumbnails, one of the ListConstants RATE values,
     * changed through setCropProp.
     */
    private int ratio = ListConstants.RATE_DEFAULT;

    /**
     * Index into mList of the selected photo, or -1 for none; set by touching a cell and carried
     * along by changePositions.
     */
    private int mSelectedNumber = -1;
    /**
     * When false the selection is not shown and every cell gets the active background.
     */
    private boolean maySelect = true;

    private List<SelectedPhoto> mList;
    private Context mContext;
    private final LayoutInflater mInflater;
    private final OnStartDragListener mDragStartListener;
    private OnItemClickListener mItemClickListener;

    public PhotoGridAdapter(Context context, List<SelectedPhoto> list,
                            OnStartDragListener dragStartListener) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mDragStartListener = dragStartListener;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;


        View view;
        // getItemViewType returns only TYPE_ITEM, so the default branch is reached only if that
        // method starts returning other types.
        switch (viewType) {
            case TYPE_ITEM:
                view = mInflater.inflate(R.layout.recycle_item_grid_photo, parent, false);
                vh = new VHItem(view);
                break;
            default:
                throw new RuntimeException("there is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    //сохраним индекс выбранной фотографии
    public void setSelectedNumber(int selectNumber) {
        mSelectedNumber = selectNumber;
    }

    public void setMaySelect(boolean maySelect) {
        this.maySelect = maySelect;
    }

    //вернем выбранную фотографию
    public SelectedPhoto getSelectedPhoto() {
        // Returns null both for -1 and for an index that now lies past the end, for example after
        // removeItem shrinks the list.
        if (mSelectedNumber >= 0 && mSelectedNumber < mList.size()) {
            return mList.get(mSelectedNumber);
        } else return null;
    }

    public int getSelectedNumber() {
        return mSelectedNumber;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VHItem) {
            final VHItem VHitem = (VHItem) holder;

            // Thumbnails are read straight from the photo's file path on disk.
            Uri uri = Uri.fromFile(new File(mList.get(position).getPath()));
            // A hand-crop load still running for the photo this holder showed before is cancelled,
            // so it cannot land on the view after this one.
            GlideApp.with(mContext).clear(VHitem.handyCropTarget);

            // Side of a grid cell in pixels, taken from the dimension resource and used as the
            // load size for every crop type.
            int globalSize = (int) VHitem.imageView.getContext().getResources()
                    .getDimension(R.dimen.recycle_item_width_in_grid);

            if (mList.get(position).getTypeCropPhoto() == ListConstants.CROP_PHOTO) {

                int height, width;
                width = globalSize;

                // Width stays at globalSize and height follows the ratio. For example, width 300
                // at RATE_16_9 gives 9*300/16 = 168.75, truncated to 168. Any other ratio,
                // including RATE_DEFAULT, gives a square.
                if (ratio == ListConstants.RATE_16_9) {
                    height = (int) (9 * width / 16f);
                } else if (ratio == ListConstants.RATE_9_16) {
                    height = (int) (16 * width / 9f);
                } else if (ratio == ListConstants.RATE_4_3) {
                    height = (int) (3 * width / 4f);
                } else if (ratio == ListConstants.RATE_3_4) {
                    height = (int) (4 * width / 3f);
                } else {
                    height = width;
                }

                // Glide scales the photo to width by height and crops the centre, so the cell
                // previews the chosen ratio.
                GlideApp.with(mContext)
                        .load(uri)
                        .override(width, height)
                        .centerCrop()
                        .into((VHitem).imageView);
            } else if (mList.get(position).getTypeCropPhoto() == ListConstants.HANDY_CROP_PHOTO) {
                // Hand-cropped photos load into a custom target at globalSize square instead of
                // into the view, because the stored crop parameters must be applied to the bitmap
                // first; the target is kept in the holder so the next bind can cancel it.
                VHitem.handyCropTarget = GlideApp.with(mContext).load(uri).into(new SimpleTarget<Drawable>(globalSize, globalSize) {

                    @Override
                    public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {

                        // The position captured at bind time is checked again, since the list can
                        // shrink while the load is still running.
                        if (position >= 0 && position < mList.size()) {
                            ParamsCropPhoto param = mList.get(position).getParamsCropPhoto();

                            Bitmap bitmap = FrameGenerator.drawableToBitmap(drawable);

                            // Without crop parameters the uncropped bitmap is shown.
                            if (param != null) {
                                bitmap = param.getCroppedBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
                                VHitem.imageView.setImageBitmap(bitmap);
                            } else {
                                VHitem.imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
            } else {
                // Any other crop type fits the whole photo inside a globalSize square without
                // cropping.
                GlideApp.with(mContext)
                        .load(uri)
                        .override(globalSize, globalSize)
                        .centerInside()
                        .into((VHitem).imageView);
            }

            // With a selection and maySelect set, the selected cell gets the active background and
            // the others light grey; otherwise every cell gets the active background.
            if (mSelectedNumber >= 0 && maySelect) {
                if (position == mSelectedNumber) {
                    VHitem.imageView.setBackgroundResource(R.drawable.bck_active);
                } else {
                    VHitem.imageView.setBackgroundColor(Color.LTGRAY);
                }
            } else {
                VHitem.imageView.setBackgroundResource(R.drawable.bck_active);
            }

            VHitem.imageView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {

                    // On touch down the cell becomes the selection, with all cells redrawn only if
                    // it changed, and the drag starts; touch up redraws again so the highlight
                    // matches the positions after a drag.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {

                        if (position != mSelectedNumber) {
                            mSelectedNumber = position;
                            notifyDataSetChanged();
                        }
                        mDragStartListener.onStartDrag(VHitem);
                    } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        notifyDataSetChanged();
                    }
                    // Return false if you wish to propagate the onTouchListener to your parent ViewGroup
                    return true;
                }
            });
        }
    }

    /**
     * Stores a new ratio and rebinds every cell so the CROP_PHOTO sizes are recomputed.
     */
    public void setCropProp(int ratio) {
        this.ratio = ratio;
        notifyDataSetChanged();
    }


    //количество фотографий
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onItemDismiss(int position) {
        notifyDataSetChanged();
    }


    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        changePositions(fromPosition, toPosition);
        return true;
    }

    public void changePositions(int fromPosition, int toPosition) {
        //проверим входные данные - нет отрицательных, нет за пределами
        if (fromPosition < mList.size() &&
                toPosition < mList.size() &&
                fromPosition >= 0 &&
                toPosition >= 0) {


            // Adjacent swaps carry the photo to toPosition and shift the ones between by one. For
            // [A,B,C,D] moving 0 to 2: swap 0,1 gives [B,A,C,D], then swap 1,2 gives [B,C,A,D].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mList, i, i - 1);
                }
            }

            // If the moved photo was selected the index follows it. If the target slot was
            // selected the index goes to fromPosition, which is where that photo lands in a
            // one-step move.
            if (fromPosition == mSelectedNumber) {
                mSelectedNumber = toPosition;
            } else if (toPosition == mSelectedNumber) {
                mSelectedNumber = fromPosition;
            }

            notifyDataSetChanged();
        }
    }

    /**
     * With no selection (-1), or at either end, the target index is out of range and
     * changePositions leaves everything as it is.
     */
    public void moveSelectPhotoRight() {
        changePositions(mSelectedNumber, mSelectedNumber + 1);
    }

    public void moveSelectPhotoLeft() {
        changePositions(mSelectedNumber, mSelectedNumber - 1);
    }

    /**
     * Removes the photo, redraws, and has the hosting activity recompute the total time; the
     * constructor's context must be a MainActivity or the cast throws ClassCastException.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < mList.size()) {
            mList.remove(position);
            notifyDataSetChanged();
            ((MainActivity) mContext).updateCommonTime();
        }

    }

    public class VHItem extends RecyclerView.ViewHolder implements View.OnClickListener,
            ItemTouchHelperViewHolder {

        private ImageView imageView;
        /**
         * Pending hand-crop load for this holder, cleared at the start of each bind.
         */
        private Target<Drawable> handyCropTarget;

        public VHItem(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            itemView.setOnClickListener(this);
        }

        /**
         * Clicks are passed on only when a listener is set, with the holder's current position.
         */
        public void onClick(View itemView) {
            if (mItemClickListener != null)
                mItemClickListener.onItemClick(itemView, this.getPosition());
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

}
