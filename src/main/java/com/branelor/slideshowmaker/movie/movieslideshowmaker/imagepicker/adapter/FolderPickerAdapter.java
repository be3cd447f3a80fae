/*
 * Feeds a RecyclerView with one row per image folder: a thumbnail of the folder's first image, its
 * name, and a highlighted background for the folder last tapped. setData copies a list into the
 * adapter's own list. A tap stores that folder as selected, tells the listener, and then redraws
 * every row so the old highlight clears. Thumbnails are loaded with Glide directly and are cropped
 * to a square of the grid dimension.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.imageloader.ImageLoader;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.listeners.OnFolderClickListener;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Folder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPickerAdapter extends BaseListAdapter<FolderPickerAdapter.FolderViewHolder> {

  /**
   * This list is created once. setData replaces its contents, never the reference.
   */
  private List<Folder> folders;
  private final OnFolderClickListener folderClickListener;

  /**
   * Null means no row is highlighted. Selection is compared by reference, so after setData with
   * new Folder objects no row matches until another tap.
   */
  private Folder selectedFolder = null;

  public FolderPickerAdapter(Context context, ImageLoader imageLoader, OnFolderClickListener folderClickListener) {
    super(context, imageLoader);
    this.folders = new ArrayList<>();
    this.folderClickListener = folderClickListener;
  }

  @Override public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = getInflater().inflate(R.layout.ef_imagepicker_item_folder, parent, false);
    return new FolderViewHolder(view);
  }

  @Override public void onBindViewHolder(FolderViewHolder holder, final int position) {

    final Folder folder = folders.get(position);
    // getDimension returns pixels, and the thumbnail is decoded at that square size rather than at
    // full resolution.
    int gridSize = (int) holder.itemView.getContext().getResources().getDimension(R.dimen.media_grid_size);

    // The thumbnail is the folder's first image. An empty folder starts no load and clears
    // whatever the row showed before.
    if (folder.getImages().size() > 0) {
      Uri imageUri = Uri.fromFile(new File(folder.getImages().get(0).getPath()));
      Glide.with(holder.itemView.getContext()).load(imageUri)
              .apply(new RequestOptions().override(gridSize, gridSize).centerCrop())
              .into(holder.image);
    } else {
      Glide.with(holder.itemView.getContext()).clear(holder.image);
    }

    if (folder == selectedFolder)
      holder.container.setBackgroundResource(R.drawable.bck_active);
    else
      holder.container.setBackgroundResource(R.drawable.bck_folder_no_active);

    holder.name.setText(folders.get(position).getFolderName());

    // With no listener, a tap does nothing at all, so the selection does not change either.
    holder.itemView.setOnClickListener(view -> {
      if (folderClickListener != null) {
        selectedFolder = folder;
        folderClickListener.onFolderClick(folder);
        // A full refresh is needed so that both the newly selected row and the row that held the
        // old highlight get rebound.
        notifyDataSetChanged();
      }
    });
  }

  /**
   * A null list keeps the current rows but still refreshes. An empty list clears them.
   */
  public void setData(List<Folder> folders) {
    if (folders != null) {
      this.folders.clear();
      this.folders.addAll(folders);
    }
    notifyDataSetChanged();
  }


    @Override public int getItemCount() {
    return folders.size();
  }

  /**
   * Looks up each row's views once, so binding does not search the layout again.
   */
  static class FolderViewHolder extends RecyclerView.ViewHolder {

    private ImageView image;
    private TextView name;
    private TextView number;
    private LinearLayout container;

    FolderViewHolder(View itemView) {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.image);
      name = (TextView) itemView.findViewById(R.id.tv_name);
      number = (TextView) itemView.findViewById(R.id.tv_number);
      container = (LinearLayout) itemView.findViewById(R.id.containerAlbumItem);
    }
  }
}
