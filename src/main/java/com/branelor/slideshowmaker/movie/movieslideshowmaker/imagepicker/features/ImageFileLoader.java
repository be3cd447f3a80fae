package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Folder;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the photos of the media store and groups them into folders.
 */
public class ImageFileLoader {

    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    /**
     * The folders in the order their newest photo comes, each with its photos newest first. The
     * query reads only four short columns, so it runs on the calling (main) thread. Rows without a
     * file path are skipped: the slideshow reads its photos by path.
     */
    public static List<Folder> loadFolders(Context context) {
        Map<String, Folder> folders = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver gives null when there is no media store to ask.
        if (cursor == null)
            return new ArrayList<>();

        try {
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String path = cursor.getString(pathColumn);
                if (path == null)
                    continue;
                String bucket = cursor.getString(bucketColumn);
                Folder folder = folders.get(bucket);
                if (folder == null) {
                    folder = new Folder(bucket);
                    folders.put(bucket, folder);
                }
                folder.getImages().add(new Image(cursor.getLong(idColumn), cursor.getString(nameColumn), path));
            }
        } finally {
            cursor.close();
        }
        Log.d(ListConstants.TAG, "ImageFileLoader folders found: " + folders.size());
        return new ArrayList<>(folders.values());
    }
}
