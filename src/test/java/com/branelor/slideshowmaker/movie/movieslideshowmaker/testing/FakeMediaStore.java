package com.branelor.slideshowmaker.movie.movieslideshowmaker.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's media store for tests: a provider for the {@code media} authority that answers
 * MediaStore.Images and MediaStore.Audio queries from rows the test adds, and opens a row's file
 * for its content Uri ({@code .../media/<id>}). Selection and sort order are ignored: rows come in
 * the order they were added. Columns not filled here come back as null.
 */
public class FakeMediaStore extends ContentProvider {

    private final List<Map<String, Object>> mImages = new ArrayList<>();
    private final List<Map<String, Object>> mAudio = new ArrayList<>();
    private long mNextId = 1;

    /** Registers a new, empty store for the {@code media} authority and returns it. */
    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a photo in the folder (bucket) folderName; returns its content Uri. */
    public Uri addImage(File file, String folderName) {
        Map<String, Object> row = newRow(file);
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folderName);
        mImages.add(row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, (Long) row.get(MediaStore.MediaColumns._ID));
    }

    /** Adds a song (IS_MUSIC 1); returns its content Uri. */
    public Uri addAudio(String title, String artist, int durationMs, File file) {
        Map<String, Object> row = newRow(file);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, durationMs);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        mAudio.add(row);
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) row.get(MediaStore.MediaColumns._ID));
    }

    /** One id counter for both tables, as in the real store, so an id alone finds its file. */
    private Map<String, Object> newRow(File file) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns._ID, mNextId++);
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        return row;
    }

    /** The rows of the table the Uri names, or just the one row when it ends with an id. */
    private List<Map<String, Object>> rowsFor(Uri uri) {
        List<String> segments = uri.getPathSegments();
        List<Map<String, Object>> table = segments.contains("images") ? mImages
                : segments.contains("audio") ? mAudio : new ArrayList<>();
        String last = uri.getLastPathSegment();
        if (last == null || !last.matches("\\d+"))
            return table;
        List<Map<String, Object>> one = new ArrayList<>();
        for (Map<String, Object> row : table)
            if (row.get(MediaStore.MediaColumns._ID).equals(Long.parseLong(last)))
                one.add(row);
        return one;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Map<String, Object>> rows = rowsFor(uri);
        if (projection == null)
            projection = rows.isEmpty() ? new String[]{MediaStore.MediaColumns._ID}
                    : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<Map<String, Object>> rows = rowsFor(uri);
        if (rows.size() != 1)
            throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) rows.get(0).get(MediaStore.MediaColumns.DATA)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
