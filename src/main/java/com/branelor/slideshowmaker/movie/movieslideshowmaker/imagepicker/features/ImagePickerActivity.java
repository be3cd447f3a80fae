package com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter.FolderPickerAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter.ImagePickerAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.adapter.PreviewPictureAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.imageloader.ImageLoader;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Folder;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker screen. After the permission to read images it lists the media store's photos: in
 * folder mode the folders first, then the grid of the tapped folder. Taps select and unselect
 * images; the selection shows in the strip at the bottom, in picking order, and the Done action
 * returns it. Back from a folder's grid goes to the folders; Back from the folders cancels.
 */
public class ImagePickerActivity extends AppCompatActivity {

    private boolean mFolderMode;
    private String mFolderTitle;
    private String mImageTitle;
    private boolean mSingle;
    private int mLimit;
    private ReturnMode mReturnMode;

    private RecyclerView mRecyclerView;
    private FolderPickerAdapter mFolderAdapter;
    private ImagePickerAdapter mImageAdapter;
    private PreviewPictureAdapter mPreviewAdapter;

    /** The picked images in picking order; the grid adapter reads it to highlight them. */
    private final ArrayList<Image> mSelected = new ArrayList<>();
    /** Whether the grid of images is shown (rather than the folders). */
    private boolean mShowingImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ef_activity_image_picker);

        Intent intent = getIntent();
        mFolderMode = intent.getBooleanExtra(ImagePicker.EXTRA_FOLDER_MODE, false);
        mFolderTitle = intent.getStringExtra(ImagePicker.EXTRA_FOLDER_TITLE);
        mImageTitle = intent.getStringExtra(ImagePicker.EXTRA_IMAGE_TITLE);
        mSingle = intent.getBooleanExtra(ImagePicker.EXTRA_SINGLE, false);
        mLimit = intent.getIntExtra(ImagePicker.EXTRA_LIMIT, Integer.MAX_VALUE);
        mReturnMode = (ReturnMode) intent.getSerializableExtra(ImagePicker.EXTRA_RETURN_MODE);

        // Folder thumbnails and image cells share one size, so one grid serves both lists.
        int gridSize = getResources().getDimensionPixelSize(R.dimen.media_grid_size);
        ImageLoader imageLoader = (path, imageView) -> Glide.with(this).load(Uri.fromFile(new File(path)))
                .apply(new RequestOptions().override(gridSize, gridSize).centerCrop())
                .into(imageView);

        mFolderAdapter = new FolderPickerAdapter(this, imageLoader, folder -> showImages(folder.getImages()));
        mImageAdapter = new ImagePickerAdapter(this, imageLoader, mSelected, this::onImageClick);
        mPreviewAdapter = new PreviewPictureAdapter(mSelected, (position, item) -> {
            mSelected.remove(item);
            mPreviewAdapter.removeItem(item);
            onSelectionChanged();
        });

        int spanCount = Math.max(1, getResources().getDisplayMetrics().widthPixels / gridSize);
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        RecyclerView selectedRecycler = findViewById(R.id.selectedRecycler);
        selectedRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedRecycler.setAdapter(mPreviewAdapter);

        // Until the photos are read the screen shows an empty list, which Back cancels.
        if (mFolderMode)
            showFolders();
        else
            showImages(new ArrayList<>());
        requestImages();
    }

    /**
     * Reads the photos once the permission to read images is granted (READ_MEDIA_IMAGES from
     * Android 13, READ_EXTERNAL_STORAGE before); otherwise asks for it first.
     */
    private void requestImages() {
        boolean media33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        String permission = media33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission},
                    media33 ? ListConstants.MY_PERMISSIONS_REQUEST_STORAGE_33 : ListConstants.MY_PERMISSIONS_REQUEST_STORAGE);
        }
    }

    /** A refusal leaves the list empty; the user can only cancel. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ListConstants.MY_PERMISSIONS_REQUEST_STORAGE_33
                || requestCode == ListConstants.MY_PERMISSIONS_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                loadImages();
            else
                Log.d(ListConstants.TAG, "ImagePickerActivity permission to read images refused");
        }
    }

    /** Folder mode lists the folders; otherwise all photos, folder after folder, in one grid. */
    private void loadImages() {
        List<Folder> folders = ImageFileLoader.loadFolders(this);
        if (mFolderMode) {
            mFolderAdapter.setData(folders);
        } else {
            List<Image> images = new ArrayList<>();
            for (Folder folder : folders)
                images.addAll(folder.getImages());
            showImages(images);
        }
    }

    private void showFolders() {
        mShowingImages = false;
        if (mFolderTitle != null)
            setTitle(mFolderTitle);
        mRecyclerView.setAdapter(mFolderAdapter);
    }

    private void showImages(List<Image> images) {
        mShowingImages = true;
        if (mImageTitle != null)
            setTitle(mImageTitle);
        mImageAdapter.setData(images);
        mRecyclerView.setAdapter(mImageAdapter);
    }

    /**
     * A selected image is unselected. Single mode replaces the selection, and with ReturnMode.ALL
     * returns it at once. Multi mode adds the image unless the limit is reached.
     */
    private void onImageClick(Image image) {
        if (mSelected.contains(image)) {
            mSelected.remove(image);
        } else if (mSingle) {
            mSelected.clear();
            mSelected.add(image);
            if (mReturnMode == ReturnMode.ALL) {
                finishPicking();
                return;
            }
        } else if (mSelected.size() >= mLimit) {
            Toast.makeText(this, getString(R.string.ef_msg_limit_images, mLimit), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(image);
        }
        mPreviewAdapter.updateList(mSelected);
        onSelectionChanged();
    }

    /** Redraws the highlights and shows the Done action only while something is selected. */
    private void onSelectionChanged() {
        mImageAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void finishPicking() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, mSelected);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ef_image_picker_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_done).setVisible(!mSelected.isEmpty());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            finishPicking();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back from a folder's images returns to the folders; otherwise it cancels the picker. */
    @Override
    public void onBackPressed() {
        if (mFolderMode && mShowingImages)
            showFolders();
        else
            super.onBackPressed();
    }
}
