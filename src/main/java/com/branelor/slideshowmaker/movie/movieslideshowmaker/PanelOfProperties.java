/*
 * Drives the editor's two-row property panel, its photo strip and grid, and the full-screen song,
 * record and crop views, all in response to clicks that onClickButton dispatches by view id.
 * listProperties works as a navigation stack whose top names the property being edited.
 * getCurrentValue and setCurrentValue read and write that property through MainActivity, and Back
 * in backEvents pops the stack and redraws the entry beneath it. Seek bars map their progress onto
 * a property range kept in minValForSeekBar and maxValForSeekBar. Each panel switch replaces the
 * contents of its row containers through changeView, so views are looked up again after every
 * switch.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.ColorAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.EditGridItemTouchHelperCallback;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.EditItemTouchHelperCallback;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.FontsAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.PhotoDragAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.PhotoGridAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.SongAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.TextTimeAndPropAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.TransitionAdapter;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.audio.Song;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.audio.SongList;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.data.TransitionsData;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.TextFont;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.fontsFromAsset;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.hint.MessageHint;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.SelectedPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.cropper.CropImageView;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.ContainerTextOnPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.utils.utilsColors;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.utils.utilsMessages;
import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Panel with menu and properties
 */
public class PanelOfProperties implements SeekBar.OnSeekBarChangeListener {
    /**
     * Views are found through this activity, and property values are read and written through its
     * getCurrentVal and setCurrentVal rather than held in the panel.
     */
    private MainActivity mainActivity;
    /**
     * Current properties, for example Align, TimeForPhoto etc
     */
    private ArrayList<ListConstants.PROPERTIES> listProperties = new ArrayList<>();

    /**
     * Last clicked position in whichever list is on screen; the song, font, colour and transition
     * lists share it. showSongs, showFontsChoice and showColorChoice reset it to 0. A click at a
     * higher position scrolls forward by the item's scroll amount, a click at a lower position
     * scrolls back, and a click on the same position does not scroll.
     */
    private int oldPosition = 0;
    /** For recieve drag events */
    private ItemTouchHelper mItemTouchHelperGridPhotos = null, mItemTouchHelperList = null;
    /**
     * Kept so that the next search can detach this watcher before it attaches a new one.
     */
    private TextWatcher mSearchWatcher;
    /** For drag and drop photo in main all */
    private PhotoDragAdapter mPhotoDragAdapter = null;
    /** For drag and drop photo in grid screen */
    private PhotoGridAdapter mPhotoGridAdapter = null;
    /** For showing scroll common of all transitions*/
    private TransitionAdapter mTransitionAdapter = null;
    /**
     * Menu button last highlighted by changeBckProperty; it is painted back to the panel colour
     * when another menu button is clicked.
     */
    private View oldClickedView = null;
    /** Properties changed by the two seekbars of the time panel */
    private ArrayList<ListConstants.PROPERTIES> mLastProps = new ArrayList<>();
    /**
     * Ranges of the seek bars on screen, in property units. Index 0 belongs to the single seek bar
     * of seekBarSetVal or to seekBar1 of the time panel, and index 1 belongs to seekBar2. A bar's
     * progress is always the value minus its min entry.
     */
    private ArrayList<Integer> minValForSeekBar = new ArrayList<>(), maxValForSeekBar = new ArrayList<>();
    /** Number of the photo the changes apply to, or APPLY_TO_ALL for all photos */
    private int mApply = ListConstants.APPLY_TO_ALL;
    /** Can open photos for edit */
    private boolean canSelectPhoto = false;
    /**
     * Sub-transition directions active for the current transition. In APPLY_TO_ALL mode it can
     * hold several and is filled by setPropTransition; for one photo it holds at most one, in slot
     * 0. changeSubTransitionView hands the whole list to MainActivity.setSubTransition.
     */
    ArrayList<ListConstants.TYPE_SUB_TRANSITION> type_sub_transitions = new ArrayList<>();

    /**
     * Only stores the activity; no view is touched until a panel is shown.
     */
    public PanelOfProperties(MainActivity ma) {
        mainActivity = ma;
    }

    /**
     * Buttons that open a sub-panel push their property onto listProperties before calling
     * showPanel, so later value buttons change that property through getCurrentProp. Buttons that
     * switch between sibling sub-properties call changeLastProp instead, so a single Back still
     * leaves the group.
     */
    public void onClickButton(View view) {
        switch (view.getId()) {
            case R.id.checkBoxRepeatMusic:
            case R.id.imgRepeatMusic:
                // The loop flag is toggled first because showTimes reads it: with loop on, the
                // music label shows the clip length.
                changeRepeat();
                showTimes();
                break;
            case R.id.buttonMicrophoneRecord:
                // Music stops before the record layout replaces the full-screen song list.
                mainActivity.managerMedia.stopMusic();
                changeView(R.id.include_fullscreen, R.layout.include_record);
                break;
            case R.id.buttonRecordMusicCancel:
                // A running recording is stopped first, then any preview playback, before the song
                // list is inflated again in place of the record layout.
                if (mainActivity.managerMedia.isRecording())
                    mainActivity.stopRecord(true, false);
                if (mainActivity.managerMedia.isPlaying()) {
                    mainActivity.managerMedia.stopMusic();
                }
                changeView(R.id.include_fullscreen, R.layout.songs_list);
                // The list is reloaded from storage. The current song is shown in the title row;
                // if there is none, the first song in the list becomes current.
                ArrayList<Song> songs2 = SongList.showSongListFromStorage(mainActivity);
                showSongs(songs2);
                Song currSong = mainActivity.managerMedia.getCurrentSong();
                if (currSong != null)
                    showSong(currSong);
                else {
                    mainActivity.managerMedia.setCurrentSong(songs2.get(0));
                    showSong(songs2.get(0));
                }
                // The new list's bar seeks the song as the one showMusicScreen builds.
                ((SeekBar) mainActivity.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(onSeekBarChangeMusicListener);
                break;
            case R.id.buttonAddPhoto:
                mainActivity.addOneFile();
                break;
            case R.id.buttonBack:
                backEvents();
                break;
            case R.id.frame_surface:
                mainActivity.playOrStop();
                break;
            case R.id.buttonRecordMusic:
                mainActivity.stopMusic();
                // Playback stops before RECORD_MUSIC is pushed; Back from that panel stops
                // recording and music again in backEvents.
                listProperties.add(ListConstants.PROPERTIES.RECORD_MUSIC);
                showPanel(ListConstants.PROPERTIES.RECORD_MUSIC, view);
                // Runs after showPanel has inflated the record rows.
                mainActivity.checkRecordButtons();
                break;
            case R.id.buttonListenRecord:
                mainActivity.listeningRecord();
                break;
            case R.id.buttonFinishRecord:
                // While recording, Finish stops the recording; when nothing is recording it plays
                // the recording back instead.
                if (mainActivity.managerMedia.isRecording()) {
                    mainActivity.stopRecord(true, true);
                } else
                    mainActivity.listeningRecord();
                break;
            case R.id.buttonNewRecord:
                mainActivity.startNewRecord();
                break;
            case R.id.buttonStartRecord:
                // The same button starts and stops. While a recording runs, it stops it, changes
                // its label to the rewrite text and reveals the listen button.
                if (!mainActivity.managerMedia.isRecording()) {
                    mainActivity.startNewMusicRecord();
                } else {
                    Button startRecordButton = (Button) mainActivity.findViewById(R.id.buttonStartRecord);
                    Button listenRecordButton = (Button) mainActivity.findViewById(R.id.buttonListenRecord);
                    mainActivity.stopRecord(true, true);
                    startRecordButton.setText(R.string.prop_rewrite_record);
                    listenRecordButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.buttonStopRecord:
                mainActivity.stopRecord(true, true);
                break;
            case R.id.buttonRecordMusicReady:
                // Recording and playback are both stopped before processAudioFile runs, and the
                // main menu then replaces the record screen.
                if (mainActivity.managerMedia.isRecording())
                    mainActivity.stopRecord(true, true);
                if (mainActivity.managerMedia.isPlaying()) {
                    mainActivity.managerMedia.stopMusic();
                }
                mainActivity.managerMedia.processAudioFile();
                showMainScreen();
                break;
            case R.id.buttonProperties:
                listProperties.add(ListConstants.PROPERTIES.PROPS);
                showPanel(ListConstants.PROPERTIES.PROPS, view);
                break;
            case R.id.buttonMusic:
                listProperties.add(ListConstants.PROPERTIES.MUSIC);
                showPanel(ListConstants.PROPERTIES.MUSIC, view);
                // The music hint is requested each time the music panel opens.
                MessageHint.ShowHint(mainActivity, ListConstants.MUSIC_HELP);
                break;
            case R.id.buttonDefaultMusic:
                mainActivity.setDefaultMusic();
                break;
            case R.id.buttonWithoutMusic:
                mainActivity.setWithoutMusic();
                break;
            case R.id.buttonPhoto:
                // Video playback stops before the grid opens; showPanel for PHOTO also hides the
                // preview surface and the strip.
                mainActivity.stopIfPlay();
                listProperties.add(ListConstants.PROPERTIES.PHOTO);
                showPanel(ListConstants.PROPERTIES.PHOTO, view);
                break;
            case R.id.buttonPropCropPhoto:
                if (mPhotoGridAdapter != null) {
                    // Passes -1 rather than the grid's selected number, then redraws the grid so
                    // each cell shows the new crop setting.
                    mainActivity.setCropProp(-1, ListConstants.CROP_PHOTO);
                    mPhotoGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.buttonPropDoNotCropPhoto:
                if (mPhotoGridAdapter != null) {
                    mainActivity.setCropProp(-1, ListConstants.DO_NOT_CROP_PHOTO);
                    mPhotoGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.buttonRatioCrop:
                // Pushed so that Back, which backEvents handles separately for this entry, returns
                // to the photo rows without rebuilding the grid.
                listProperties.add(ListConstants.PROPERTIES.RATIO_PROP);
                showPanel(ListConstants.PROPERTIES.RATIO_PROP, view);
                break;
            case R.id.buttonTransition:
                // Transition edits start in apply-to-all mode. The strip is built as selectable
                // before the chooser, so tapping a photo through setPhotoAndShowProps switches
                // edits to that photo alone.
                mApply = ListConstants.APPLY_TO_ALL;
                listProperties.add(ListConstants.PROPERTIES.TRANSITION);
                showDragPhotos(mainActivity.mFrameGenerator.getFiles(), true);
                showPanel(ListConstants.PROPERTIES.TRANSITION, view);
                MessageHint.ShowHint(mainActivity, ListConstants.TRANSITION_HELP);
                break;
            case R.id.buttonText:
                listProperties.add(ListConstants.PROPERTIES.TEXT);
                showPanel(ListConstants.PROPERTIES.TEXT, view);
                break;
            case R.id.buttonRate1To1:
                // The rate is written under RATE explicitly, whatever property is on top of the
                // stack; setCurrentValue does not refresh the time labels for it.
                setCurrentValue(ListConstants.PROPERTIES.RATE, ListConstants.RATE_1_1);
                break;
            case R.id.buttonRate4To3:
                setCurrentValue(ListConstants.PROPERTIES.RATE, ListConstants.RATE_4_3);
                break;
            case R.id.buttonRate3To4:
                setCurrentValue(ListConstants.PROPERTIES.RATE, ListConstants.RATE_3_4);
                break;
            case R.id.buttonRate16To9:
                setCurrentValue(ListConstants.PROPERTIES.RATE, ListConstants.RATE_16_9);
                break;
            case R.id.buttonRate9To16:
                setCurrentValue(ListConstants.PROPERTIES.RATE, ListConstants.RATE_9_16);
                break;
            case R.id.buttonTime:
                listProperties.add(ListConstants.PROPERTIES.TIME);
                showPanel(ListConstants.PROPERTIES.TIME, view);
                break;
            case R.id.buttonTextColor:
                listProperties.add(ListConstants.PROPERTIES.COLOR_FILLING);
                showPanel(ListConstants.PROPERTIES.COLOR_FILLING, view);
                break;
            // BCK itself is not pushed; showPanel for BCK pushes BCK_COLOR and shows its colour
            // list at once.
            case R.id.buttonBck:
                showPanel(ListConstants.PROPERTIES.BCK, view);
                break;
            case R.id.buttonBckColor:
                // Replaces the top entry instead of pushing, so moving between background colour
                // and transparency keeps the stack depth and one Back leaves both.
                changeLastProp(ListConstants.PROPERTIES.BCK_COLOR);
                showPanel(ListConstants.PROPERTIES.BCK_COLOR, view);
                break;
            case R.id.buttonColorCancel:
                // Writes back the colour saved by showColorPicker, because the picker changed the
                // value live, and then falls through to close the picker.
                setCurrentValue(lastColor);
            case R.id.buttonColorReady:
                // Only Ready keeps the picked colour, so it comes first in that property's colour
                // list from now on; Cancel, falling through, stores nothing.
                if (view.getId() == R.id.buttonColorReady)
                    utilsColors.writeColorToDB(mainActivity, getCurrentValue(), getCurrentProp().toString());
                hideColorPicker();
                break;
            case R.id.buttonBckColorTransition:
                // Pushed only when not already on top, so reopening the picker does not stack a
                // second BCK_COLOR_TRANSITION entry.
                if (getCurrentProp() != ListConstants.PROPERTIES.BCK_COLOR_TRANSITION)
                    listProperties.add(ListConstants.PROPERTIES.BCK_COLOR_TRANSITION);
                showColorPicker();
                break;
            case R.id.buttonYourColor:
                // While this flag is set, Back only closes the picker and leaves the stack
                // unchanged; the property being coloured stays on top.
                yourColor = true;
                showColorPicker();
                break;
            case R.id.buttonBckTransparency:
                changeLastProp(ListConstants.PROPERTIES.BCK_TRANSPARENCY);
                showPanel(ListConstants.PROPERTIES.BCK_TRANSPARENCY, view);
                break;
            case R.id.buttonStrokeSize:
                // Stroke and shadow sub-buttons follow the same replace-the-top rule, so size,
                // colour and transparency of one effect share one stack level.
                changeLastProp(ListConstants.PROPERTIES.STROKE_SIZE);
                showPanel(ListConstants.PROPERTIES.STROKE_SIZE, view);
                break;
            case R.id.buttonStrokeColor:
                changeLastProp(ListConstants.PROPERTIES.STROKE_COLOR);
                showPanel(ListConstants.PROPERTIES.STROKE_COLOR, view);
                break;
            case R.id.buttonStrokeTransparency:
                changeLastProp(ListConstants.PROPERTIES.STROKE_TRANSPARENCY);
                showPanel(ListConstants.PROPERTIES.STROKE_TRANSPARENCY, view);
                break;
            case R.id.buttonShadowSize:
                changeLastProp(ListConstants.PROPERTIES.SHADOW_SIZE);
                showPanel(ListConstants.PROPERTIES.SHADOW_SIZE, view);
                break;
            case R.id.buttonShadowShift:
                changeLastProp(ListConstants.PROPERTIES.SHADOW_SHIFT);
                showPanel(ListConstants.PROPERTIES.SHADOW_SHIFT, view);
                break;
            case R.id.buttonShadowColor:
                changeLastProp(ListConstants.PROPERTIES.SHADOW_COLOR);
                showPanel(ListConstants.PROPERTIES.SHADOW_COLOR, view);
                break;
            case R.id.buttonTextFont:
                listProperties.add(ListConstants.PROPERTIES.FONT);
                showPanel(ListConstants.PROPERTIES.FONT, view);
                break;
            case R.id.buttonTextSize:
                listProperties.add(ListConstants.PROPERTIES.TEXTSIZE);
                showPanel(ListConstants.PROPERTIES.TEXTSIZE, view);
                break;
            case R.id.buttonTextAlign:
                listProperties.add(ListConstants.PROPERTIES.ALIGN);
                showPanel(ListConstants.PROPERTIES.ALIGN, view);
                break;
            case R.id.buttonTextTransparency:
                listProperties.add(ListConstants.PROPERTIES.TEXT_TRANSPARENCY);
                showPanel(ListConstants.PROPERTIES.TEXT_TRANSPARENCY, view);
                break;
            case R.id.buttonTextShadow:
                listProperties.add(ListConstants.PROPERTIES.SHADOW);
                showPanel(ListConstants.PROPERTIES.SHADOW, view);
                break;
            case R.id.buttonTextStroke:
                listProperties.add(ListConstants.PROPERTIES.STROKE);
                showPanel(ListConstants.PROPERTIES.STROKE, view);
                break;
            // Align values: 0 - left, 1 - center, 2 - right
            case R.id.buttonAlignCenter:
                setCurrentValue(1);
                break;
            case R.id.buttonAlignLeft:
                setCurrentValue(0);
                break;
            case R.id.buttonAlignRight:
                setCurrentValue(2);
                break;
            case R.id.btnPlayOrPause:
                mainActivity.playOrStop();
                break;
            case R.id.closeSearchWindowButton:
                // Hides the search window only; the text watcher stays attached to the field.
                LinearLayout searchWindow = (LinearLayout) mainActivity.findViewById(R.id.searchWindow);
                searchWindow.setVisibility(LinearLayout.GONE);
                break;
            case R.id.searchButton:
                // Held in a one-element array so the anonymous watcher can replace the list,
                // because captured locals must be effectively final.
                final ArrayList<Song>[] songs = new ArrayList[]{SongList.showSongListFromStorage(mainActivity)};
                LinearLayout searchWindow1 = (LinearLayout) mainActivity.findViewById(R.id.searchWindow);
                searchWindow1.setVisibility(LinearLayout.VISIBLE);
                EditText editText = (EditText) mainActivity.findViewById(R.id.searchMusicText);
                // The watcher of an earlier search is replaced, so one keystroke reloads once.
                editText.removeTextChangedListener(mSearchWatcher);
                editText.addTextChangedListener(mSearchWatcher = new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Non-empty text loads only the matching songs from storage, and an empty
                        // field loads the full list again. Either list is handed to the song
                        // adapter.
                        if (editText.getText().toString().length() > 0)
                            songs[0] = SongList.showSongListFromStorage(mainActivity,
                                    editText.getText().toString());
                        else
                            songs[0] = SongList.showSongListFromStorage(mainActivity);
                        mSongAdapter.updateSongs(songs[0]);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                break;
            case R.id.buttonChooseCropFinish:
                // The song screen follows the first crop step; FIRST_CROP stays on the stack until
                // showMainScreen clears it.
                showMusicScreen();
                break;
            case R.id.aboutMusic:
                mainActivity.showAboutMusic();
                break;
            case R.id.buttonSelectMusic:
                showMusicScreen();
                break;
            case R.id.buttonMusicFromFile:
                mainActivity.showSelectMusic();
                break;
            case R.id.buttonTransitionLeft:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.TO_LEFT);
                break;
            case R.id.buttonTransitionUp:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.TO_TOP);
                break;
            case R.id.buttonTransitionDown:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM);
                break;
            case R.id.buttonTransitioRight:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT);
                break;
            case R.id.buttonTransitionAppear:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.APPEAR);
                break;
            case R.id.buttonTransitionDisAppear:
                changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION.DISAPPEAR);
                break;
            case R.id.buttonAllPhotos:
                // Returns to apply-to-all mode: every photo is marked selected, the strip is
                // redrawn and the direction buttons are hidden until a transition is picked again.
                mApply = ListConstants.APPLY_TO_ALL;
                mainActivity.selectAllPhoto();
                mPhotoDragAdapter.notifyDataSetChanged();
                hidePropButtonTransition();
                break;
            case R.id.btnAllPhotos:
                if (mPhotoGridAdapter != null) {
                    // -1 clears the grid's single-photo selection, so the crop buttons below then
                    // pass -1 as the photo number.
                    mPhotoGridAdapter.setSelectedNumber(-1);
                    mPhotoGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.buttonCropPhoto:
                if (mPhotoGridAdapter != null) {
                    // Sets the crop mode of the photo selected in the grid, or passes -1 when none
                    // is selected, and redraws the grid.
                    mainActivity.setCropProp(mPhotoGridAdapter.getSelectedNumber(), ListConstants.CROP_PHOTO);
                    mPhotoGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.buttonDoNotCropPhoto:
                if (mPhotoGridAdapter != null) {
                    mainActivity.setCropProp(mPhotoGridAdapter.getSelectedNumber(), ListConstants.DO_NOT_CROP_PHOTO);
                    mPhotoGridAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.buttonCropRate1To1:
                showPhotosWithRatio(ListConstants.RATE_1_1);
                break;
            case R.id.buttonCropRate4To3:
                showPhotosWithRatio(ListConstants.RATE_4_3);
                break;
            case R.id.buttonCropRate3To4:
                showPhotosWithRatio(ListConstants.RATE_3_4);
                break;
            case R.id.buttonCropRate16To9:
                showPhotosWithRatio(ListConstants.RATE_16_9);
                break;
            case R.id.buttonCropRate9To16:
                showPhotosWithRatio(ListConstants.RATE_9_16);
                break;
            case R.id.buttonHandyCropPhoto:
                if (mPhotoGridAdapter != null) {
                    // Needs one selected photo. The crop view is cleared and shown, and the photo
                    // file is loaded through Glide, bounded to IMAGE_SIZE on both sides and with
                    // disk caching off. The image arrives asynchronously in onResourceReady.
                    if (mPhotoGridAdapter.getSelectedPhoto() == null) {
                        utilsMessages.alert(mainActivity, mainActivity.getString(R.string.message_choose_photo));
                    } else {
                        mainActivity.findViewById(R.id.handyCropPhotoView).setVisibility(View.VISIBLE);
                        CropImageView imageViewCropPhoto = mainActivity.findViewById(R.id.cropImageViewMain);
                        imageViewCropPhoto.clearImage();
                        File f = new File(mPhotoGridAdapter.getSelectedPhoto().getPath());
                        Uri contentUri = Uri.fromFile(f);

                        GlideApp.with(mainActivity)
                                .load(contentUri)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .apply(new RequestOptions().override(ListConstants.IMAGE_SIZE,
                                        ListConstants.IMAGE_SIZE)).into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                Log.d("TAG3", "onResourceReady");
                                // The drawable becomes a bitmap for the crop view, auto zoom is
                                // turned off and the frame is locked to the movie rate; for
                                // example RATE_16_9 gives a 16:9 frame. A rate that matches none
                                // of the five leaves the view's own ratio.
                                Bitmap b = FrameGenerator.drawableToBitmap(resource);
                                imageViewCropPhoto.setImageBitmap(b);
                                imageViewCropPhoto.setAutoZoomEnabled(false);
                                int rate = mainActivity.getRate();
                                if (rate == ListConstants.RATE_1_1)
                                    imageViewCropPhoto.setAspectRatio(1, 1);
                                else if (rate == ListConstants.RATE_4_3)
                                    imageViewCropPhoto.setAspectRatio(4, 3);
                                else if (rate == ListConstants.RATE_3_4)
                                    imageViewCropPhoto.setAspectRatio(3, 4);
                                else if (rate == ListConstants.RATE_9_16)
                                    imageViewCropPhoto.setAspectRatio(9, 16);
                                else if (rate == ListConstants.RATE_16_9)
                                    imageViewCropPhoto.setAspectRatio(16, 9);
                                // The crop result is kept to at least 600 by 450.
                                imageViewCropPhoto.setMinCropResultSize(600, 450);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // On failure only a log line is written, and the crop view stays
                                // cleared.
                                Log.d("TAG3", "onLoadFailed");

                            }
                        });
                        // HANDYCROP is pushed at once, before the image arrives, so the crop rows
                        // are shown while it loads.
                        listProperties.add(ListConstants.PROPERTIES.HANDYCROP);
                        showPanel(ListConstants.PROPERTIES.HANDYCROP, view);
                    }
                }
                break;
            case R.id.buttonReadyHandyCrop:
                CropImageView imageViewCropPhoto2 = mainActivity.findViewById(R.id.cropImageViewMain);
                // The crop view's parameters are stored for the selected grid photo. The photo
                // rows and rate label are rebuilt, and HANDYCROP is popped so that PHOTO is on top
                // again.
                mainActivity.setCropParams(mPhotoGridAdapter.getSelectedNumber(), imageViewCropPhoto2.getCroppedParams());
                mainActivity.findViewById(R.id.handyCropPhotoView).setVisibility(View.GONE);
                showInFirstRow(R.layout.submenu_photo_params_row1);
                showInSecondRow(R.layout.submenu_photo_params_row2);
                showUserRate();
                deleteLastProp();
                mPhotoGridAdapter.notifyDataSetChanged();
                break;
            case R.id.buttonRotateCCW2:
            case R.id.buttonRotateCCW:
                // Both button pairs turn the crop image a quarter turn, 90 for the CCW ids and -90
                // for the CW ids; nothing happens when the crop view is not found.
                CropImageView imageViewCropPhoto3 = mainActivity.findViewById(R.id.cropImageViewMain);
                if (imageViewCropPhoto3 != null) {
                    imageViewCropPhoto3.rotateImage(90);
                }
                break;
            case R.id.buttonRotateCW2:
            case R.id.buttonRotateCW:
                CropImageView imageViewCropPhoto4 = mainActivity.findViewById(R.id.cropImageViewMain);
                if (imageViewCropPhoto4 != null) {
                    imageViewCropPhoto4.rotateImage(-90);
                }
                break;
            case R.id.buttonMovePhotoToLeft:
                if (mPhotoGridAdapter != null) {
                    if (mPhotoGridAdapter.getSelectedPhoto() == null) {
                        utilsMessages.alert(mainActivity, mainActivity.getString(R.string.message_choose_photo));
                    } else {
                        // Moving needs a selected photo; without one the user is asked to choose
                        // one.
                        mPhotoGridAdapter.moveSelectPhotoLeft();
                    }
                }
                break;
            case R.id.buttonMovePhotoToRight:
                if (mPhotoGridAdapter != null) {
                    if (mPhotoGridAdapter.getSelectedPhoto() == null) {
                        utilsMessages.alert(mainActivity, mainActivity.getString(R.string.message_choose_photo));
                    } else {
                        mPhotoGridAdapter.moveSelectPhotoRight();
                    }
                }
                break;
            case R.id.buttonDeletePhoto:
                if (mPhotoGridAdapter.getSelectedPhoto() == null) {
                    utilsMessages.alert(mainActivity, mainActivity.getString(R.string.message_choose_photo));
                } else {
                    // Deletion asks for confirmation first. Only OK removes the photo at the
                    // selected grid position, and Cancel just closes the dialog.
                    new AlertDialog.Builder(mainActivity).setMessage(R.string.confirm_delete_photo)
                            .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    mPhotoGridAdapter.removeItem(mPhotoGridAdapter.getSelectedNumber());
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null).create().show();
                }
                break;
            case R.id.buttonListMusicReady:
                showMainScreen();

                break;
            case R.id.seekBarPlayFrom:
                // Toggles the current song. When stopped, it plays from position 0 through
                // playBottomSeekbar. When playing, it clears every row's playing mark, stops the
                // music and shows the play icon.
                SeekBar seekBar = (SeekBar) mainActivity.findViewById(R.id.seekBar);
                if (seekBar != null) {
                    Log.d("TAG1","seekBarPlayFrom click");
                    Song currentSong1 = mainActivity.managerMedia.getCurrentSong();
                    if (currentSong1 != null) {
                        Log.d("TAG1","currentSong "+currentSong1.getTitle()+" isPlaying "+currentSong1.isPlaying);
                        if (!currentSong1.isPlaying) {
                            playBottomSeekbar(currentSong1, seekBar, 0);
                        } else {
                            if (mSongAdapter != null) {
                                Log.d("TAG1","stopAllItems");
                                mSongAdapter.stopAllItems();
                            }
                            currentSong1.isPlaying = false;
                            mainActivity.managerMedia.stopMusic();
                            ((ImageView) mainActivity.findViewById(R.id.seekBarPlayFrom)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        }
                    }
                }
                break;
            case R.id.seekBar_minus:
                // Ignored until a range exists. The bar moves one unit down and its listener
                // writes the value: with min 10 and value 25, progress becomes 14, which stores
                // 24. At the minimum only a toast appears.
                if (minValForSeekBar.size() == 0)
                    break;
                int curValMinus = getCurrentValue();
                if (curValMinus <= minValForSeekBar.get(0))
                    Toast.makeText(mainActivity, R.string.is_min, Toast.LENGTH_SHORT).show();
                else {
                    SeekBar seekBar2 = (SeekBar) mainActivity.findViewById(R.id.seekBar);
                    seekBar2.setProgress(curValMinus - 1 - minValForSeekBar.get(0));
                }
                break;
            case R.id.seekBar_plus:
                // Checks the max entry, moves the bar one unit up and writes the new value
                // directly as well. With min 10, max 50 and value 49, progress becomes 40 and the
                // value 50; a second press only shows a toast.
                if (minValForSeekBar.size() == 0)
                    break;
                int curValPlus = getCurrentValue();
                if (curValPlus >= maxValForSeekBar.get(0))
                    Toast.makeText(mainActivity, R.string.is_max, Toast.LENGTH_SHORT).show();
                else {
                    SeekBar seekBar2 = (SeekBar) mainActivity.findViewById(R.id.seekBar);
                    seekBar2.setProgress(curValPlus + 1 - minValForSeekBar.get(0));
                    setCurrentValue(curValPlus + 1);
                }
                break;
        }
    }

    /**
     * Stop music and return to main menu
     */
    public void showMainScreen() {
        // Preview music stops before the menu is redrawn so that no song keeps playing behind the
        // main screen.
        if (mainActivity.managerMedia.isPlaying()) {
            mainActivity.managerMedia.stopMusic();
        }
        // Emptying the stack makes getCurrentProp null, so value buttons write nothing until a
        // sub-panel is pushed again.
        listProperties.clear();
        hideCropPhotos();
        mainActivity.findViewById(R.id.include_fullscreen).setVisibility(View.GONE);
        // The main-screen hint is requested only the first time this panel instance shows the main
        // screen.
        if (showFirstTime) {
            MessageHint.ShowHint(mainActivity, ListConstants.MAIN_HELP);
            showFirstTime = false;
        }
        showPanel(ListConstants.PROPERTIES.MAIN, null);
    }

    /**
     * Show full screen list of songs for choosing music
     */
    public void showMusicScreen() {
        // Stops video playback, hides the photo grid and fills the full-screen area with the song
        // list. The current song, or else the first song, is shown in the title row.
        mainActivity.stopIfPlay();
        mainActivity.findViewById(R.id.all_photo_layout).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.include_fullscreen).setVisibility(View.VISIBLE);
        changeView(R.id.include_fullscreen, R.layout.songs_list);
        ArrayList<Song> songs = SongList.showSongListFromStorage(mainActivity);
        showSongs(songs);
        Song currentSong = mainActivity.managerMedia.getCurrentSong();
        if (currentSong != null)
            showSong(currentSong);
        else {
            mainActivity.managerMedia.setCurrentSong(songs.get(0));
            showSong(songs.get(0));
        }
        // The song seek bar is bound after the song list layout has been inflated, because
        // changeView has just created it.
        SeekBar seekBar = (SeekBar) mainActivity.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeMusicListener);
    }

    /**
     * Reacts only to user drags. Progress is treated as a percentage of the song's duration,
     * multiplied before dividing so integer division keeps precision; for example 25 with a
     * duration of 200000 seeks to 50000.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeMusicListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            if (fromUser) {
                Log.d("TAG1","progress "+progress);
                Song currentSong = mainActivity.managerMedia.getCurrentSong();
                if (currentSong != null) {
                    playBottomSeekbar(currentSong, arg0, progress * currentSong.getDuration() / 100);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    };

    /**
     * Plays the song from the given position, choosing the built-in track or the user's music by
     * its type. Only a song not yet playing is marked playing, gets its seek bar tracked by the
     * media manager and switches the icon to stop, so a drag during playback only seeks.
     */
    private void playBottomSeekbar(Song song, SeekBar seekBar, int progress) {
        Log.d("TAG1","playBottomSeekbar "+progress);
        if (song.getType() == ListConstants.TYPE_MUSIC.DEFAULT)
            mainActivity.managerMedia.playDefaultMusic(progress);
        else
            mainActivity.managerMedia.playMusic(progress);
        if (!song.isPlaying) {
            song.setPlaying(true);
            mainActivity.managerMedia.playSeekBar(seekBar);
            ((ImageView) mainActivity.findViewById(R.id.seekBarPlayFrom)).setImageResource(R.drawable.ic_stop_black_24dp);
        }
    }

    /**
     * List of all songs
     */
    private SongAdapter mSongAdapter = null;

    /**
     * Builds a new vertical list and adapter on each call and resets oldPosition, because the list
     * starts at its top.
     */
    private void showSongs(final ArrayList<Song> songs) {
        oldPosition = 0;
        final RecyclerView songs_recycler_view = (RecyclerView) mainActivity.findViewById(R.id.songs_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        songs_recycler_view.setLayoutManager(manager);
        manager.isSmoothScrollbarEnabled();
        mSongAdapter = new SongAdapter(mainActivity, songs, new SongAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Song song, int scroll) {
                // Showing a song reveals the bottom controls and its title. A song that is not
                // playing becomes the only one marked playing and starts from 0; clicking the
                // playing song stops it. Either way the song becomes current and the project's
                // music source, default or its uri.
                showWithMusic();
                showSong(song);
                if (!song.isPlaying) {
                    for (Song otherSong : songs) {
                        otherSong.isPlaying = false;
                    }
                    song.setPlaying(true);
                    if (song.getType() == ListConstants.TYPE_MUSIC.DEFAULT) {
                        mainActivity.managerMedia.playDefaultMusic(0);
                    } else {
                        mainActivity.managerMedia.playMusic(song.getUri(), 0);
                    }
                    SeekBar seekBar = (SeekBar) mainActivity.findViewById(R.id.seekBar);
                    if (seekBar != null) {
                        mainActivity.managerMedia.playSeekBar(seekBar);
                    }
                    ((ImageView) mainActivity.findViewById(R.id.seekBarPlayFrom)).setImageResource(R.drawable.ic_stop_black_24dp);
                } else {
                    mainActivity.managerMedia.stopMusic();
                    song.isPlaying = false;
                    ((ImageView) mainActivity.findViewById(R.id.seekBarPlayFrom)).setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
                mainActivity.managerMedia.setCurrentSong(song);
                if (song.getType() == ListConstants.TYPE_MUSIC.DEFAULT)
                    mainActivity.managerMedia.setDefaultMusic();
                else
                    mainActivity.managerMedia.setUserMusic(song.getUri());
                // Scrolls the list by the adapter-given amount in the direction of the click
                // relative to the last clicked row.
                if (position > oldPosition) {
                    songs_recycler_view.smoothScrollBy(0, scroll);
                } else if (position < oldPosition) {
                    songs_recycler_view.smoothScrollBy(0, -scroll);
                }
                oldPosition = position;
            }
        });
        songs_recycler_view.setAdapter(mSongAdapter);
    }

    /**
     * Show name and finish of song on first row of song list
     */
    private void showSong(Song song) {
        // For example, title Rain with artist Band shows Rain (Band); a null or empty artist
        // leaves the title alone. The null checks let this run when the song list layout is not on
        // screen.
        TextView title = (TextView) mainActivity.findViewById(R.id.titleSong);
        if (title != null) {
            String text = song.getTitle();
            String delim = " (";
            if (song.getArtist() != null && song.getArtist().length() > 0)
                text += delim + song.getArtist() + ")";
            title.setText(text);
        }
        TextView endTime = (TextView) mainActivity.findViewById(R.id.endSongTime);
        if (endTime != null) {
            endTime.setText(song.getStringDuration());
        }
    }

    /**
     * On bottom of screen showing all control for music, if before this it was invisible
     */
    private void showWithMusic() {
        // Reveals the bottom music controls and hides the without-music label, but only when the
        // controls were hidden and the layout is present.
        LinearLayout layoutWithSeekbar = (LinearLayout) mainActivity.findViewById(R.id.layoutWithSeekbar);
        if (layoutWithSeekbar != null) {
            if (layoutWithSeekbar.getVisibility() == View.GONE) {
                layoutWithSeekbar.setVisibility(View.VISIBLE);
                TextView withoutMusic = (TextView) mainActivity.findViewById(R.id.textViewWithoutMusic);
                withoutMusic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the rate under RATE and passes it to the grid so that its cells show the crop for
     * that ratio.
     */
    private void showPhotosWithRatio(int ratio){
        setCurrentValue(ListConstants.PROPERTIES.RATE, ratio);
        if (mPhotoGridAdapter != null) {
            mPhotoGridAdapter.setCropProp(ratio);
        }
    }

    /**
     * Replaces the top of the stack; on an empty stack it does nothing.
     */
    private void changeLastProp(ListConstants.PROPERTIES property) {
        if (listProperties.size() > 0) {
            listProperties.set(listProperties.size() - 1, property);
        }
    }

    /**
     * In apply-to-all mode each button toggles its direction in or out of the set, but the last
     * direction cannot be removed: with only TO_LEFT active, tapping Left returns unchanged. For
     * one photo the buttons act as a radio group, where slot 0 is replaced and the old button is
     * greyed. The set is then sent with mApply.
     */
    private void changeSubTransitionView(ListConstants.TYPE_SUB_TRANSITION typeSubTransition) {
        if (mApply == ListConstants.APPLY_TO_ALL) {
            if (type_sub_transitions.contains(typeSubTransition)) {
                if (type_sub_transitions.size() <= 1) {
                    return;
                }
                mainActivity.findViewById(idButtonFromTypeSubTransition(typeSubTransition)).setBackgroundColor(Color.LTGRAY);
                type_sub_transitions.remove(typeSubTransition);
            } else {
                mainActivity.findViewById(idButtonFromTypeSubTransition(typeSubTransition)).setBackgroundResource(R.drawable.bck_active);
                type_sub_transitions.add(typeSubTransition);
            }
        } else {
            if (type_sub_transitions.size() > 0) {
                mainActivity.findViewById(idButtonFromTypeSubTransition(type_sub_transitions.get(0))).setBackgroundColor(Color.LTGRAY);
                type_sub_transitions.set(0,typeSubTransition);
            } else {
                type_sub_transitions.add(0,typeSubTransition);
            }
            mainActivity.findViewById(idButtonFromTypeSubTransition(typeSubTransition)).setBackgroundResource(R.drawable.bck_active);
        }
        mainActivity.setSubTransition(type_sub_transitions, mApply);
    }

    /** Which photo selected now and for it general-common transition presented */
    public void setPhotoAndShowProps(int number) {
        // Ignored unless showDragPhotos opened the strip as selectable. Switches mApply to this
        // photo, greys and hides the direction buttons, and highlights the photo's transition in
        // the chooser.
        if (canSelectPhoto) {
            hidePropButtonTransition();
            mApply = number;
            mainActivity.setActivePhoto(number);
            setActiveTransition(mainActivity.getTransitionByNumber(number));

            mPhotoDragAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Select in all transitions active transitions
     */
    public void setActiveTransition(com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition transitionToFind) {
        // A null transition leaves the chooser unchanged; otherwise the adapter marks the given
        // transition and redraws.
        if (transitionToFind == null)
            return;
        mTransitionAdapter.setSelectTranstion(transitionToFind);
        mTransitionAdapter.notifyDataSetChanged();
    }

    /**
     * Labels the ratio button with the current rate. An unmatched rate leaves the label unchanged,
     * and nothing happens when the button is not in the current rows.
     */
    private void showUserRate() {
        Button btn = (Button) mainActivity.findViewById(R.id.buttonRatioCrop);
        if (btn != null) {
            int curRate = getCurrentValue(ListConstants.PROPERTIES.RATE);
            if (curRate == ListConstants.RATE_1_1)
                btn.setText(R.string.rate_1_1);
            else if (curRate == ListConstants.RATE_3_4)
                btn.setText(R.string.rate_3_4);
            else if (curRate == ListConstants.RATE_4_3)
                btn.setText(R.string.rate_4_3);
            else if (curRate == ListConstants.RATE_16_9)
                btn.setText(R.string.rate_16_9);
            else if (curRate == ListConstants.RATE_9_16)
                btn.setText(R.string.rate_9_16);
        }
    }

    /**
     * True while the picker was opened by buttonYourColor; backEvents checks it before anything
     * else.
     */
    private boolean yourColor = false;
    /**
     * Colour saved by showColorPicker when the picker opens; Cancel writes it back.
     */
    private int lastColor = Color.BLACK;

    /**
     * Closes the colour picker alone if it is open. Otherwise it undoes the side effects of the
     * current property, pops it and shows the property beneath.
     */
    private void backEvents() {
        if (yourColor) {
            hideColorPicker();
            return;
        }
        // Leaving the first crop step closes the grid and shows the main-screen hint.
        if (getCurrentProp() == ListConstants.PROPERTIES.FIRST_CROP) {
            hideCropPhotos();
            MessageHint.ShowHint(mainActivity, ListConstants.MAIN_HELP);
        } else if (getCurrentProp() == ListConstants.PROPERTIES.MUSIC) {
            mainActivity.stopMusicIfNotPlayingVideo();
        } else if (getCurrentProp() == ListConstants.PROPERTIES.BCK_COLOR_TRANSITION) {
            hideColorPicker();
        } else if (getCurrentProp() == ListConstants.PROPERTIES.RECORD_MUSIC) {
            mainActivity.stopRecord(true, false);
            mainActivity.stopMusic();
        } else if (getCurrentProp() == ListConstants.PROPERTIES.TRANSITION) {
            // Leaving transition, text or time editing keeps the strip but makes it unselectable,
            // which unselects every photo.
            showDragPhotos(mainActivity.mFrameGenerator.getFiles(), false);
        } else if (getCurrentProp() == ListConstants.PROPERTIES.TEXT) {
            showDragPhotos(mainActivity.mFrameGenerator.getFiles(), false);
        } else if (getCurrentProp() == ListConstants.PROPERTIES.TIME) {
            showDragPhotos(mainActivity.mFrameGenerator.getFiles(), false);
        } else if (getCurrentProp() == ListConstants.PROPERTIES.PHOTO) {
            // Restores the preview: the strip and surface become visible again and the grid layout
            // is hidden.
            mainActivity.findViewById(R.id.photosRecycle).setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.all_photo_layout).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.frame_surface).setVisibility(View.VISIBLE);
            // The still preview shows the first photo again as the grid left it: moved, deleted,
            // added or cropped.
            mainActivity.mFrameGenerator.showFirstBmp();

            // The strip is redrawn because the grid may have reordered, removed or cropped photos.
            if (mPhotoDragAdapter != null)
                mPhotoDragAdapter.notifyDataSetChanged();

        } else if (getCurrentProp() == ListConstants.PROPERTIES.HANDYCROP) {
            mainActivity.findViewById(R.id.handyCropPhotoView).setVisibility(View.GONE);
        } else if (getCurrentProp() == ListConstants.PROPERTIES.RATIO_PROP) {
            // Pops only RATIO_PROP and redraws the photo rows, returning early so that the PHOTO
            // panel is not re-entered, since that would rebuild the grid and stop playback again.
            listProperties.remove(listProperties.size() - 1);
            showInFirstRow(R.layout.submenu_photo_params_row1);
            showInSecondRow(R.layout.submenu_photo_params_row2);
            showUserRate();
            return;
        }
        // Pops the current entry and shows the one beneath it, or the main menu when the stack is
        // empty. For example, [PHOTO, TRANSITION] becomes [PHOTO] and the photo panel is rebuilt.
        if (listProperties.size() > 0)
            listProperties.remove(listProperties.size() - 1);
        if (listProperties.size() > 0)
            showPanel(listProperties.get(listProperties.size() - 1), null);
        else
            showPanel(ListConstants.PROPERTIES.MAIN, null);
    }

    /**
     * For example, min 1, max 10 and value 4 give max 9 and progress 3. It appends to the range
     * lists rather than replacing them, so the order of calls fixes which listener index owns
     * which range.
     */
    private void setParamsForSeekBar(SeekBar sk, int min, int max, int value) {
        sk.setMax(max - min);
        sk.setProgress(value - min);
        minValForSeekBar.add(min);
        maxValForSeekBar.add(max);
    }

    /**
     * Paints the clicked button with the active background and the previous one back with the
     * panel colour.
     */
    private void changeBckProperty(ListConstants.PROPERTIES prop, View view) {
        if (oldClickedView != null)
            oldClickedView.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorOfPanel));
        view.setBackgroundColor(mainActivity.getResources().getColor(R.color.colorFontBck));
        oldClickedView = view;
    }

    /**
     * Show panel in panel of properties
     */
    public void showPanel(ListConstants.PROPERTIES prop, View view) {
        // Redraws the rows for one property without changing the stack; only BCK pushes an entry,
        // BCK_COLOR. Callers push before calling. A non-null view is highlighted as the active
        // menu button.
        if (view != null)
            changeBckProperty(prop, view);
        if (prop == ListConstants.PROPERTIES.MAIN) {
            showInFirstRow(R.layout.main_menu_first_row);
            showInSecondRow(R.layout.main_menu_second_row);
        } else if (prop == ListConstants.PROPERTIES.PHOTO) {
            // Stops and pauses the preview, and swaps the surface and strip for the full photo
            // grid with its buttons.
            mainActivity.stopIfPlay();
            mainActivity.setRunning(false);
            mainActivity.findViewById(R.id.frame_surface).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.photosRecycle).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.all_photo_layout).setVisibility(View.VISIBLE);
            mainActivity.findViewById(R.id.layoutWithPhotoButtons).setVisibility(View.VISIBLE);
            showInFirstRow(R.layout.submenu_photo_params_row1);
            showInSecondRow(R.layout.submenu_photo_params_row2);
            showUserRate();
            // The grid is built as selectable here, unlike in showCropPhotos.
            showDragPhotosInGrid(mainActivity.mFrameGenerator.getFiles(), true);
        } else if (prop == ListConstants.PROPERTIES.HANDYCROP) {
            showInFirstRow(R.layout.submenu_handy_crop_row1);
            showInSecondRow(R.layout.submenu_handy_crop_row2);
        } else if (prop == ListConstants.PROPERTIES.MUSIC) {
            showInFirstRow(R.layout.submenu_music);
            showInSecondRow(R.layout.submenu_music_second_row);
        } else if (prop == ListConstants.PROPERTIES.RECORD_MUSIC) {
            showInFirstRow(R.layout.submenu_record_music);
            showInSecondRow(R.layout.submenu_new_record);
        } else if (prop == ListConstants.PROPERTIES.VISUALIZATION) {
            showInFirstRow(R.layout.submenu_visualization);
            showInSecondRow(R.layout.submenu_empty_without_height);
        } else if (prop == ListConstants.PROPERTIES.TRANSITION) {
            showTransitionChoicer(TransitionsData.getTransitions(), null);
        } else if (prop == ListConstants.PROPERTIES.TEXT) {
            // Nulled because the recycle row is replaced next, taking the old strip with it; the
            // next showDragPhotos call then inflates a new strip instead of reusing the old
            // adapter.
            mPhotoDragAdapter = null;
            showInRecycleRow(R.layout.submenu_text_row1);
            showTextTimesAndProp(mainActivity.getTextContaners());
        } else if (prop == ListConstants.PROPERTIES.TEXTPROPS) {
            showDragPhotos(mainActivity.mFrameGenerator.getFiles(), false);
            showInFirstRow(R.layout.submenu_text_params_row1);
            showInSecondRow(R.layout.submenu_text_params_row2);
        } else if (prop == ListConstants.PROPERTIES.TIME) {
            mPhotoDragAdapter = null;
            showInRecycleRow(R.layout.submenu_times);
            showTimes();
            showInFirstRow(R.layout.submenu_time_for_one_photo);
            showInSecondRow(R.layout.submenu_time_transition);
            // The two time properties are stored in the order the listeners read them: index 0 for
            // seekBar1 and index 1 for seekBar2. They match the min entries added below after the
            // list is cleared.
            mLastProps.clear();
            mLastProps.add(ListConstants.PROPERTIES.TIME_FOR_PHOTO);
            mLastProps.add(ListConstants.PROPERTIES.TIME_OF_TRANSITION);
            minValForSeekBar.clear();

            // Each bar's range and position are set before its listener is attached, so
            // positioning the bar does not write a value back.
            SeekBar sk1 = (SeekBar) mainActivity.findViewById(R.id.seekBar1);
            setParamsForSeekBar(sk1, ListConstants.TIME_FOR_ONE_PHOTO_MIN,
                    ListConstants.TIME_FOR_ONE_PHOTO_MAX, getCurrentValue(ListConstants.PROPERTIES.TIME_FOR_PHOTO));
            sk1.setOnSeekBarChangeListener(onSeekBarChangeListener1);

            SeekBar sk2 = (SeekBar) mainActivity.findViewById(R.id.seekBar2);
            setParamsForSeekBar(sk2, ListConstants.TIME_FOR_ONE_TRANSITION_MIN,
                    ListConstants.TIME_FOR_ONE_TRANSITION_MAX, getCurrentValue(ListConstants.PROPERTIES.TIME_OF_TRANSITION));
            sk2.setOnSeekBarChangeListener(onSeekBarChangeListener2);
        } else if (prop == ListConstants.PROPERTIES.COLOR_FILLING) {
            showInFirstRow(R.layout.submenu_back);
            showColorChoice(utilsColors.getColors(mainActivity, ListConstants.PROPERTIES.COLOR_FILLING));
        } else if (prop == ListConstants.PROPERTIES.BCK) {
            showInFirstRow(R.layout.submenu_bck);
            // Pushes BCK_COLOR and recurses, so the background colour list appears straight away.
            listProperties.add(ListConstants.PROPERTIES.BCK_COLOR);
            showPanel(ListConstants.PROPERTIES.BCK_COLOR, view);
        } else if (prop == ListConstants.PROPERTIES.BCK_COLOR) {
            showColorChoice(utilsColors.getColors(mainActivity, ListConstants.PROPERTIES.BCK_COLOR));
        } else if (prop == ListConstants.PROPERTIES.ALIGN) {
            showInFirstRow(R.layout.submenu_back);
            showInFirstRow(R.layout.submenu_align);
            showInSecondRow(R.layout.submenu_empty);
        } else if (prop == ListConstants.PROPERTIES.FONT) {
            showInFirstRow(R.layout.submenu_back);
            // Font files are collected from the assets into a fresh list for the second row.
            ArrayList<TextFont> files = new ArrayList<>();
            files = fontsFromAsset.getFilesFonts(mainActivity, files);
            showFontsChoice(files);
        } else if (prop == ListConstants.PROPERTIES.TEXTSIZE) {
            showInFirstRow(R.layout.submenu_back);
            // Size, transparency, stroke and shadow seek bars start at the stored value of the
            // property on top, within that property's range.
            showSeekBar(ListConstants.TEXTSIZE_MIN, ListConstants.TEXTSIZE_MAX, getCurrentValue());
        } else if (prop == ListConstants.PROPERTIES.TEXT_TRANSPARENCY) {
            showInFirstRow(R.layout.submenu_back);
            showSeekBar(ListConstants.TRANSPARENCY_MIN, ListConstants.TRANSPARENCY_MAX, getCurrentValue());
        } else if (prop == ListConstants.PROPERTIES.BCK_TRANSPARENCY) {
            showSeekBar(ListConstants.TRANSPARENCY_MIN, ListConstants.TRANSPARENCY_MAX, getCurrentValue());
        } else if (prop == ListConstants.PROPERTIES.PROPS) {
            showInFirstRow(R.layout.submenu_prop_row1);
            showInSecondRow(R.layout.submenu_prop_row2);
        } else if (prop == ListConstants.PROPERTIES.RATIO_PROP) {
            showInFirstRow(R.layout.submenu_back);
            showInSecondRow(R.layout.submenu_ratio_crop);
        } else if (prop == ListConstants.PROPERTIES.STROKE) {
            showInFirstRow(R.layout.submenu_stroke);
            showInSecondRow(R.layout.submenu_empty);
        } else if (prop == ListConstants.PROPERTIES.STROKE_SIZE) {
            showSeekBar(ListConstants.STROKESIZE_MIN, ListConstants.STROKESIZE_MAX, getCurrentValue());
        }else if (prop == ListConstants.PROPERTIES.STROKE_COLOR) {
            showColorChoice(utilsColors.getColors(mainActivity, ListConstants.PROPERTIES.STROKE_COLOR));
        }else if (prop == ListConstants.PROPERTIES.STROKE_TRANSPARENCY) {
            showSeekBar(ListConstants.TRANSPARENCY_MIN, ListConstants.TRANSPARENCY_MAX, getCurrentValue());
        }else if (prop == ListConstants.PROPERTIES.SHADOW) {
            showInFirstRow(R.layout.submenu_shadow_row1);
            showInSecondRow(R.layout.submenu_empty);
        }else if (prop == ListConstants.PROPERTIES.SHADOW_SIZE) {
            showSeekBar(ListConstants.SHADOWSIZE_MIN, ListConstants.SHADOWSIZE_MAX, getCurrentValue());
        }else if (prop == ListConstants.PROPERTIES.SHADOW_SHIFT) {
            showSeekBar(ListConstants.SHADOWSHIFT_MIN, ListConstants.SHADOWSHIFT_MAX, getCurrentValue());
        }else if (prop == ListConstants.PROPERTIES.SHADOW_COLOR) {
            showColorChoice(utilsColors.getColors(mainActivity, ListConstants.PROPERTIES.SHADOW_COLOR));
        }
    }

    /**
     * Cleared by showMainScreen after it first requests the main hint.
     */
    private boolean showFirstTime = true;

    /**
     * Change view of Repeat music cheked
     */
    private void changeRepeat() {
        // Flips the loop flag in the activity and mirrors it on the checkbox when the checkbox is
        // on screen.
        boolean needSet = !mainActivity.isLoop();
        mainActivity.setLoop(needSet);
        CheckBox box = mainActivity.findViewById(R.id.checkBoxRepeatMusic);
        if (box != null)
            box.setChecked(needSet);
    }

    /**
     * Show duration of clip and music in panel in second row between play button and musics choosing
     */
    private void showTimes() {
        // With loop on, both labels show the clip length because the music repeats to fill it; for
        // example, a clip of 30 and music of 120 show 30 and 30, and with loop off they show 30
        // and 120.
        boolean loop = mainActivity.isLoop();
        float videoDuration = mainActivity.getCommonTime();
        TextView videoTime = mainActivity.findViewById(R.id.videoTime);
        if (videoTime != null) {
            videoTime.setText(mainActivity.timeToString(videoDuration));
        }
        float musicTime = mainActivity.getMusicDuration();
        TextView musTime = mainActivity.findViewById(R.id.musicTime);
        if (musTime != null) {
            if (loop)
                musTime.setText(mainActivity.timeToString(videoDuration));
            else
                musTime.setText(mainActivity.timeToString(musicTime));
        }
        CheckBox box = mainActivity.findViewById(R.id.checkBoxRepeatMusic);
        if (box != null)
            box.setChecked(loop);
    }

    /**
     * Show in 2 row all fonts
     */
    private void showFontsChoice(final ArrayList<TextFont> fonts) {
        // Inflates the font row first, then builds a horizontal list whose clicks apply the font
        // at once and scroll toward the click.
        showInSecondRow(R.layout.submenu_fonts);

        oldPosition = 0;
        final RecyclerView horizontal_recycler_view = (RecyclerView) mainActivity.findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(manager);
        manager.setSmoothScrollbarEnabled(true);
        horizontal_recycler_view.setAdapter(new FontsAdapter(fonts, new FontsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextFont item, int scroll) {
                mainActivity.setFont(item);

                if (position > oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(scroll, 0);
                } else if (position < oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(-scroll, 0);
                }
                oldPosition = position;
            }
        }));
    }

    /**
     * Show in 2 row all colors
     */
    private void showColorChoice(ArrayList<Integer> arrayListColors) {
        // Colours appear in the order utilsColors returns them for the property. A click writes
        // the colour to the property on top and scrolls one item width, taken from
        // recycle_item_width, toward the click.
        oldPosition = 0;
        showInSecondRow(R.layout.submenu_filling_colors);
        final int realWidth = (int) mainActivity.getResources().getDimension(R.dimen.recycle_item_width);
        RecyclerView horizontal_recycler_view = (RecyclerView) mainActivity.findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(manager);
        manager.setSmoothScrollbarEnabled(true);
        horizontal_recycler_view.setAdapter(new ColorAdapter(arrayListColors, new ColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Integer item) {
                setCurrentValue(item);
                if (position > oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(realWidth, 0);
                } else if (position < oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(-realWidth, 0);
                }
                oldPosition = position;
            }
        }));
    }

    /**
     * Resets the stack to TEXT and then TEXTPROPS, so Back returns to the text list whatever was
     * open before.
     */
    public void openTextParams() {
        listProperties.clear();
        listProperties.add(ListConstants.PROPERTIES.TEXT);
        listProperties.add(ListConstants.PROPERTIES.TEXTPROPS);
        showPanel(ListConstants.PROPERTIES.TEXTPROPS, null);
    }

    /**
     * Show time of start and finish of text on photo
     */
    private void showTextTimesAndProp(ArrayList<ContainerTextOnPhoto> files) {
        // Fills the first row with the text list and empties the second, then lists the text
        // containers vertically; item clicks do nothing here.
        showInFirstRow(R.layout.submenu_text_row2);
        showInSecondRow(R.layout.submenu_empty_without_height);

        RecyclerView recyclerView = (RecyclerView) mainActivity.findViewById(R.id.recycler_view_text_times_and_prop);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        TextTimeAndPropAdapter adapter = new TextTimeAndPropAdapter(files, new TextTimeAndPropAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ContainerTextOnPhoto item, int scroll) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The recycle row above the panel and the panel's first and second rows are each a single
     * container whose whole content is replaced on every call.
     */
    private void showInRecycleRow(int number) {
        changeView(R.id.photosRecycle, number);
    }

    private void showInFirstRow(int number) {
        changeView(R.id.firstRowOfProperties, number);
    }

    private void showInSecondRow(int number) {
        changeView(R.id.secondRowOfProperties, number);
    }

    /**
     * Empties the container and inflates the layout without attaching it during inflation, then
     * adds it. Views looked up before the call are gone afterwards, so callers look up children
     * again.
     */
    private void changeView(int idElement, int numberSubmenu) {
        ViewGroup container = mainActivity.findViewById(idElement);
        container.removeAllViews();
        container.addView(
                mainActivity.getLayoutInflater().inflate(numberSubmenu, container, false));
    }

    /**
     * Stores the first time property as progress plus its min; with min 1, progress 4 stores 5. It
     * fires for programmatic moves too.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener1 = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            if (mLastProps.size() > 0)
                setCurrentValue(mLastProps.get(0), progress + minValForSeekBar.get(0));
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    };

    /**
     * Same as onSeekBarChangeListener1, but for the second time property and its min at index 1.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener2 = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
            if (mLastProps.size() > 1)
                setCurrentValue(mLastProps.get(1), progress + minValForSeekBar.get(1));
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
        }
    };

    public void setCurrentValue(ListConstants.PROPERTIES prop, int val) {
        mainActivity.setCurrentVal(prop, val);
        // Time changes refresh the duration labels, because the clip length depends on them.
        if (prop == ListConstants.PROPERTIES.TIME_FOR_PHOTO || prop == ListConstants.PROPERTIES.TIME_OF_TRANSITION)
            showTimes();
    }

    /**
     * Writes to whichever property is on top of the stack; with an empty stack the value is
     * dropped.
     */
    public void setCurrentValue(int val) {
        ListConstants.PROPERTIES currentProp = getCurrentProp();
        if (currentProp != null)
            mainActivity.setCurrentVal(currentProp, val);
    }

    public int getCurrentValue(ListConstants.PROPERTIES currentProp) {
        return mainActivity.getCurrentVal(currentProp);
    }

    /**
     * Returns 0 when the stack is empty.
     */
    public int getCurrentValue() {
        if (getCurrentProp() != null)
            return mainActivity.getCurrentVal(getCurrentProp());
        return 0;
    }

    /**
     * The top of listProperties, or null when it is empty; the value buttons, colour lists and
     * single seek bar all act on it.
     */
    public ListConstants.PROPERTIES getCurrentProp() {
        if (listProperties.size() > 0)
            return listProperties.get(listProperties.size() - 1);
        return null;
    }

    /**
     * Pops the top entry and does nothing on an empty stack.
     */
    private void deleteLastProp() {
        if (listProperties.size() > 0)
            listProperties.remove(listProperties.size() - 1);
    }

    /**
     * Saves the current value for Cancel, opens the picker panel and binds its colour listener,
     * brightness slider and lifecycle owner. Every picked colour is written at once through
     * setLayoutColor.
     */
    public void showColorPicker() {
        lastColor = getCurrentValue();
        mainActivity.findViewById(R.id.colorPanel).setVisibility(View.VISIBLE);
        ColorPickerView colorPickerView = (ColorPickerView) mainActivity.findViewById(R.id.colorPicker);
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> setLayoutColor(envelope));
        colorPickerView.attachBrightnessSlider((BrightnessSlideBar) mainActivity.findViewById(R.id.brightnessSlide));
        colorPickerView.setLifecycleOwner(mainActivity);
    }

    /**
     * Clearing yourColor means the next Back pops the stack as usual.
     */
    public void hideColorPicker() {
        yourColor = false;
        mainActivity.findViewById(R.id.colorPanel).setVisibility(View.GONE);
    }

    /**
     * Inflates the seek bar layout into the second row before setting its range, because
     * seekBarSetVal looks the bar up by id.
     */
    void showSeekBar(int min, int max, int curValue) {
        showInSecondRow(R.layout.submenu_seekbar);
        seekBarSetVal(min, max, curValue);
    }

    /**
     * Unlike setParamsForSeekBar, it clears both lists and leaves a single range at index 0. For
     * example, min 5, max 20 and value 8 give max 15 and progress 3. The listener is attached
     * after setProgress, so the starting position is not written back.
     */
    void seekBarSetVal(int min, int max, int curValue) {
        SeekBar seekBar = (SeekBar) mainActivity.findViewById(R.id.seekBar);
        seekBar.setMax(max - min);
        seekBar.setProgress(curValue - min);
        minValForSeekBar.clear();
        minValForSeekBar.add(min);
        maxValForSeekBar.clear();
        maxValForSeekBar.add(max);
        seekBar.setOnSeekBarChangeListener(this);
    }


    /**
     * Shows the picked colour as # followed by its hex code, paints the preview tile and stores
     * the colour under the property on top.
     */
    private void setLayoutColor(ColorEnvelope envelope) {
        TextView textView = (TextView) mainActivity.findViewById(R.id.pickertextView);
        textView.setText("#" + envelope.getHexCode());

        AlphaTileView alphaTileView = (AlphaTileView) mainActivity.findViewById(R.id.alphaTileView);
        alphaTileView.setPaintColor(envelope.getColor());
        setCurrentValue(envelope.getColor());
    }

    /**
     * Stores progress plus the min entry under the property on top. It runs for programmatic moves
     * as well, which the minus button relies on to store its value.
     */
    @Override
    public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
        setCurrentValue(arg0.getProgress() + minValForSeekBar.get(0));

    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

    /**
     * Drag in the grid starts only while the photo panel is on top of the stack.
     */
    public void starDrag(RecyclerView.ViewHolder holder) {
        if (getCurrentProp() == ListConstants.PROPERTIES.PHOTO) {
            mItemTouchHelperGridPhotos.startDrag(holder);
        }
    }

    /** Show grid of photos and remove old grid from screen */
    public void showDragPhotosInGrid(ArrayList<SelectedPhoto> files, boolean canSelectPhoto) {
        // Columns fit the screen width less 100 pixels into grid item widths; for example, 1080
        // pixels with 300-pixel items gives floor(980 / 300) = 3. If reading the metrics throws, 3
        // is kept.
        int countInRow = 3;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mainActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            countInRow = (int) Math.floor((displayMetrics.widthPixels - 100) / mainActivity.getResources().getDimension(R.dimen.recycle_parent_item_width_in_grid));
        } catch (Exception e) {
            Log.d("TAG1",e.getMessage());
        }

        RecyclerView recyclerView = mainActivity.findViewById(R.id.grid_recycler_view_photos);
        recyclerView.setNestedScrollingEnabled(false);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mainActivity, countInRow);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Each call builds a new adapter set to the current rate's crop and to the given selection
        // mode.
        mPhotoGridAdapter = new PhotoGridAdapter(mainActivity, files, mainActivity);
        mPhotoGridAdapter.setCropProp(getCurrentValue(ListConstants.PROPERTIES.RATE));
        mPhotoGridAdapter.setMaySelect(canSelectPhoto);

        // The drag callback wraps the new adapter so that moves reorder its photos.
        ItemTouchHelper.Callback callbackGrid = new EditGridItemTouchHelperCallback(mPhotoGridAdapter);
        // The previous grid's helper is detached, so only the new adapter takes the touches.
        if (mItemTouchHelperGridPhotos != null)
            mItemTouchHelperGridPhotos.attachToRecyclerView(null);
        mItemTouchHelperGridPhotos = new ItemTouchHelper(callbackGrid);
        mItemTouchHelperGridPhotos.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(mPhotoGridAdapter);
    }

    /**
     * Reuses the strip when its adapter exists and only switches the selection mode: selectable
     * shows the all-photos button and selects every photo, otherwise it hides the button and
     * unselects every photo. Without an adapter, it inflates the strip and builds a list of photos
     * with their selected transitions and a drag helper.
     */
    public void showDragPhotos(ArrayList<SelectedPhoto> files, boolean canSelectPhoto) {
        this.canSelectPhoto = canSelectPhoto;
        if (mPhotoDragAdapter != null) {
            Button btn = mainActivity.findViewById(R.id.buttonAllPhotos);
            if (!canSelectPhoto) {
                if (btn != null)
                    btn.setVisibility(View.GONE);
                mainActivity.unSelectAllPhoto();
            } else {
                if (btn != null)
                    btn.setVisibility(View.VISIBLE);
                mainActivity.selectAllPhoto();

            }
            mPhotoDragAdapter.notifyDataSetChanged();


        } else {
            showInRecycleRow(R.layout.submenu_drag_photos);

            Button btn = mainActivity.findViewById(R.id.buttonAllPhotos);
            if (!canSelectPhoto) {
                btn.setVisibility(View.GONE);
                mainActivity.unSelectAllPhoto();
            } else {
                btn.setVisibility(View.VISIBLE);
                mainActivity.selectAllPhoto();

            }

            RecyclerView horizontal_recycler_view_photos = (RecyclerView) mainActivity.findViewById(R.id.horizontal_recycler_view_photos);
            horizontal_recycler_view_photos.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false));

            ArrayList<com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition> transitions = mainActivity.getSelectTransitions();
            mPhotoDragAdapter = new PhotoDragAdapter(mainActivity, files, transitions, mainActivity);

            ItemTouchHelper.Callback callback = new EditItemTouchHelperCallback(mPhotoDragAdapter);
            mItemTouchHelperList = new ItemTouchHelper(callback);
            mItemTouchHelperList.attachToRecyclerView(horizontal_recycler_view_photos);

            horizontal_recycler_view_photos.setAdapter(mPhotoDragAdapter);
        }
    }

    /**
     * Greys and hides the six direction buttons and leaves the background-colour button visible.
     * The Up button serves as the test that the transition rows are on screen.
     */
    private void hidePropButtonTransition() {
        if (mainActivity.findViewById(R.id.buttonTransitionUp) != null) {
            mainActivity.findViewById(R.id.buttonTransitionUp).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitionUp).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonTransitionDown).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitionDown).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonTransitionLeft).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitionLeft).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonTransitioRight).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitioRight).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonTransitionAppear).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitionAppear).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonTransitionDisAppear).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonTransitionDisAppear).setVisibility(View.GONE);
            mainActivity.findViewById(R.id.buttonBckColorTransition).setBackgroundColor(Color.LTGRAY);
            mainActivity.findViewById(R.id.buttonBckColorTransition).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a direction to its button id; any other type gives 0.
     */
    private int idButtonFromTypeSubTransition(ListConstants.TYPE_SUB_TRANSITION typeTransition) {
        if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.TO_LEFT) {
            return R.id.buttonTransitionLeft;
        } else if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.TO_RIGHT) {
            return R.id.buttonTransitioRight;
        } else if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.TO_TOP) {
            return R.id.buttonTransitionUp;
        } else if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.TO_BOTTOM) {
            return R.id.buttonTransitionDown;
        } else if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.APPEAR) {
            return R.id.buttonTransitionAppear;
        } else if (typeTransition == ListConstants.TYPE_SUB_TRANSITION.DISAPPEAR) {
            return R.id.buttonTransitionDisAppear;
        }
        return 0;
    }

    /**
     * Makes visible the button of every direction the transition has. In apply-to-all mode it also
     * marks each one active and refills type_sub_transitions; for one photo the list stays empty
     * until a button is tapped.
     */
    private void setPropTransition(com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition trans) {
        type_sub_transitions.clear();
        for (int i = 0; i < trans.getSubTransitions().size(); i++) {
            mainActivity.findViewById(idButtonFromTypeSubTransition(trans.getSubTransitions().get(i).getTypeTransition())).setVisibility(View.VISIBLE);
            if (mApply == ListConstants.APPLY_TO_ALL) {
                mainActivity.findViewById(idButtonFromTypeSubTransition(trans.getSubTransitions().get(i).getTypeTransition())).setBackgroundResource(R.drawable.bck_active);
                type_sub_transitions.add(trans.getSubTransitions().get(i).getTypeTransition());
            }
        }
    }

    /**
     * Fills the rows with the transition chooser and property buttons, and hides the direction
     * buttons until a transition is clicked.
     */
    private void showTransitionChoicer(final ArrayList<com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition> transitions,
            com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition activeTrans) {
        showInFirstRow(R.layout.submenu_transition);
        showInSecondRow(R.layout.submenu_prop_transition);
        hidePropButtonTransition();
        RecyclerView horizontal_recycler_view = (RecyclerView) mainActivity.findViewById(R.id.horizontal_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(mainActivity, LinearLayoutManager.HORIZONTAL, false);
        horizontal_recycler_view.setLayoutManager(manager);
        mTransitionAdapter = new TransitionAdapter(transitions, activeTrans, new TransitionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition item, int scroll) {
                // Applies the clicked transition to mApply first, then shows its direction
                // buttons, redraws the strip and marks the choice in the chooser.
                hidePropButtonTransition();
                mainActivity.setTransition(item, mApply);

                setPropTransition(item);

                mPhotoDragAdapter.notifyDataSetChanged();

                mTransitionAdapter.setSelectTranstion(item);
                mTransitionAdapter.notifyDataSetChanged();

                if (position > oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(scroll, 0);
                } else if (position < oldPosition) {
                    horizontal_recycler_view.smoothScrollBy(-scroll, 0);
                }
                oldPosition = position;
            }
        });
        horizontal_recycler_view.setAdapter(mTransitionAdapter);
    }

    /**
     * FONT is drawn first to fill the first row. FONT and TEXTSIZE are then pushed, so the size
     * seek bar replaces the font list and Back returns to the fonts.
     */
    public void showTextSize() {
        showPanel(ListConstants.PROPERTIES.FONT, null);
        listProperties.add(ListConstants.PROPERTIES.FONT);
        listProperties.add(ListConstants.PROPERTIES.TEXTSIZE);
        showPanel(ListConstants.PROPERTIES.TEXTSIZE, null);
    }

    /**
     * Redraws the grid if it has been built; otherwise nothing happens.
     */
    public void updatePhotoRecycle(){
        if(mPhotoGridAdapter != null){
            mPhotoGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Redraws the strip if it exists; otherwise nothing happens.
     */
    public void updateMainPhotoRecycle(){
        if(mPhotoDragAdapter != null){
            mPhotoDragAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the preview and strip, pushes FIRST_CROP and shows an unselectable grid without its
     * photo buttons, with the ratio choice in the rows.
     */
    public void showCropPhotos() {
        mainActivity.findViewById(R.id.frame_surface).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.photosRecycle).setVisibility(View.GONE);

        listProperties.add(ListConstants.PROPERTIES.FIRST_CROP);
        mainActivity.findViewById(R.id.all_photo_layout).setVisibility(View.VISIBLE);
        mainActivity.findViewById(R.id.layoutWithPhotoButtons).setVisibility(View.GONE);
        showDragPhotosInGrid(mainActivity.mFrameGenerator.getFiles(), false);
        showInFirstRow(R.layout.submenu_ratio_first);
        showInSecondRow(R.layout.submenu_ratio_crop);
    }

    /**
     * Restores the preview and strip and clears Glide's memory cache of the grid images.
     */
    private void hideCropPhotos() {
        mainActivity.findViewById(R.id.all_photo_layout).setVisibility(View.GONE);
        mainActivity.findViewById(R.id.frame_surface).setVisibility(View.VISIBLE);
        mainActivity.findViewById(R.id.photosRecycle).setVisibility(View.VISIBLE);
        Glide.get(mainActivity).clearMemory();
    }

}
