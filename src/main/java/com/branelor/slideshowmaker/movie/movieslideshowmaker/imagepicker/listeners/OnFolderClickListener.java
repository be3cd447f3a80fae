package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.listeners;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Folder;

/**
 * Told which folder was tapped in the folder list.
 */
public interface OnFolderClickListener {
    void onFolderClick(Folder folder);
}
