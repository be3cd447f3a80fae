/*
 * Small replacement for the FilePicker library's builder (droidninja.filepicker.FilePickerBuilder),
 * which is not served here. Only the members the app calls: it opens this package's
 * FilePickerActivity, which lists the files with the added extensions under external storage and
 * returns the picked paths under request code 234 with the String-ArrayList extra "SELECTED_DOCS",
 * as the library does. Documents and the camera are not offered, so their switches change nothing.
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class FilePickerBuilder {

    /** The library's request code for picked documents */
    static final int REQUEST_CODE_DOC = 234;

    private int mMaxCount = 1;
    private ArrayList<String> mSelectedFiles = new ArrayList<>();
    private String mTitle;
    private ArrayList<String> mExtensions = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    /** The picker returns once this many files are picked */
    public FilePickerBuilder setMaxCount(int maxCount) {
        mMaxCount = maxCount;
        return this;
    }

    /** Paths counted as picked already; they come back with the new ones */
    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        mSelectedFiles = selectedFiles;
        return this;
    }

    /** title is the picker's title; extensions are name endings such as ".mp3", any case */
    public FilePickerBuilder addFileSupport(String title, String[] extensions) {
        mTitle = title;
        for (String extension : extensions)
            mExtensions.add(extension);
        return this;
    }

    public FilePickerBuilder enableDocSupport(boolean enable) {
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enable) {
        return this;
    }

    public void pickFile(Activity context) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.EXTRA_TITLE, mTitle);
        intent.putStringArrayListExtra(FilePickerActivity.EXTRA_EXTENSIONS, mExtensions);
        intent.putStringArrayListExtra(FilePickerActivity.KEY_SELECTED_DOCS, mSelectedFiles);
        intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, mMaxCount);
        context.startActivityForResult(intent, REQUEST_CODE_DOC);
    }
}
