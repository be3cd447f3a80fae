/*
 * The editor screen for building a photo slideshow: onCreate builds the media, text, frame and
 * panel helpers, scales the preview area and opens the photo picker. Picked photos flow through
 * onActivityResult into the FrameGenerator and panel, and auto-crop can run person-style detection
 * on a worker thread. Playback keeps frames, text and music in step by starting and stopping all
 * three together. Saving takes a wake lock, sets mIsSaving and runs GenerateVideo on a new thread,
 * which reports back through showProgress, finishGenerate or outOfMemoryError. In parallel a
 * banner is refreshed on a timer whose elapsed time survives pauses, and an interstitial is shown
 * when saving starts.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.adapters.OnStartDragListener;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.audio.ManagerMedia;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.fonts.TextFont;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.hint.MessageHint;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ImagePicker;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.features.ReturnMode;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.imagepicker.model.Image;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameGenerator;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.movieframe.FrameSurfaceView;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.objectdetection.ModelDetection;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ourapps.BigOurAdActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.LoadingPhotoActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.photo.ParamsCropPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.save.GenerateVideo;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.save.PreviewActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.save.ShareOnSocialmedia;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.settings.SettingsActivity;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.ContainerTextOnPhoto;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.text.TextManager;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.transitions.Transition;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.utils.utilsMessages;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import droidninja.filepicker.FilePickerBuilder;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Other editor classes call back into this activity through its public methods, so most editor
 * state lives in the helper objects made in onCreate and in the fields below; UI-touching
 * callbacks that may arrive from worker threads switch to the UI thread before touching views.
 */
public class MainActivity extends AppCompatActivity implements LoadingPhotoActivity, OnStartDragListener {

    /**
     * Made lazily by showYandexAds and placed as the only child of the ad container; destroyBanner
     * sets it back to null so a later showYandexAds builds a fresh one.
     */
    private BannerAdView mBannerAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    String mOutput = "";
    ManagerMedia managerMedia;
    TextManager mTextManager;
    /**
     * Written on the save thread from GenerateVideo.getFullFileName before any frame is made, then
     * read by the finish dialog and its preview and share buttons.
     */
    private String mLastPath; //Path for last save file
    /**
     * Reset before each fallback audio pick and refilled from the SELECTED_DOCS extra under
     * request 234; only its first entry becomes the music.
     */
    private ArrayList<String> docPaths = new ArrayList<>();
    PanelOfProperties panel;
    String LOG_TAG  = "Video maker";
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    /**
     * Holds the photo list, transitions, timing, rate and crop settings; most editor calls in this
     * class simply delegate to it.
     */
    FrameGenerator mFrameGenerator = null;
    /**
     * Non-null only while a save runs: generateFFMpef acquires it and finishGenerate releases it
     * and clears the field.
     */
    PowerManager.WakeLock mWakeLock;

    private VideoView mVideoView = null;
    private FrameSurfaceView frameSurfaceView = null;
    /**
     * Set by the two radio buttons of the save dialog through onClick and passed to
     * generateAllFrames; save() checks the matching radio from it, so the dialog reopens with the
     * last choice.
     */
    private boolean mFaster = true; //Type of save video file
    /**
     * The back button shows a stronger exit warning while it is true, and outOfMemoryError uses it
     * to choose between the saving and the playback error path.
     */
    private boolean mIsSaving = false; //This value is true if save process was start
    /**
     * Wall-clock time of the last out-of-memory report; reports that follow within one second of
     * it are dropped.
     */
    private long lastTimeShowOutOfMemory = 0;

    /**
     * Built anew each time the user chooses automatic cutting and used by loadPhotoForTensorFlow
     * on the worker thread.
     */
    private ModelDetection modelDetection;

    /**
     * Read from the settings each time the save dialog opens and handed to the generator with the
     * other save options.
     */
    private int mAudioCodec = ListConstants.CODEC_AAC;

    /**
     * Fed every touch from dispatchTouchEvent, so a pinch anywhere on screen resizes the selected
     * text.
     */
    private ScaleGestureDetector mScaleDetector;

    @Override
    public void onLoadingFinish(Uri output, String msgError) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Locks the screen to the rotation it has now, so the portrait check below stays true for
        // the life of this screen.
        fixOrientation();

        // FrameGenerator takes the TextManager in its constructor, so the text manager has to
        // exist first.
        managerMedia     = new ManagerMedia(this);
        mTextManager     = new TextManager(this);
        mFrameGenerator  = new FrameGenerator(this, mTextManager);
        panel            = new PanelOfProperties(this);

        //Sets the FrameGenerator after creation.
        frameSurfaceView = (FrameSurfaceView) findViewById(R.id.frame_surface);
        // The surface view draws whatever frames this generator produces, both during playback and
        // for the still first frame.
        frameSurfaceView.setFrameGenerator(mFrameGenerator);

        //Calculate scale of area for show frames
        float screenWidth  = Resources.getSystem().getDisplayMetrics().widthPixels;
        // The preview area is the whole display minus two control rows and the ad strip, with one
        // more row removed in portrait. Example with a 1080x2340 display, 150 px rows and a 150 px
        // ad strip: 2340 - 300 - 150 = 1890, then 1740 in portrait.
        float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels -
                                    getResources().getDimension(R.dimen.row_height)*2 -
                                    getResources().getDimension(R.dimen.ad_height);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            screenHeight = screenHeight - getResources().getDimension(R.dimen.row_height);

        // The saved picture is fitted inside the preview area, the tighter side deciding. Example:
        // a 1280x720 picture in 1080x1740 gives min(0.84375, 2.42) = 0.84375, so the width limits
        // it.
        float scaleScreen = Math.min(screenWidth/mFrameGenerator.mSaveWidthPicture, screenHeight/mFrameGenerator.mSaveHeightPicture);
        mFrameGenerator.setScreenScale(scaleScreen, screenWidth, screenHeight);
        frameSurfaceView.setScreenScale(scaleScreen, screenWidth, screenHeight);

        // Pick photos for the slideshow
        showFileChoicer(ListConstants.FILE_SELECT, ListConstants.MAX_QUANTITY_FILES);

        mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The fetch is asynchronous; until it succeeds mPeriod keeps the default from
        // ListConstants.
        fetchPeriod();

        // Ads load only after this consent flow allows them; see checkConsent.
        checkConsent();
    }

    /**
     * Banner refresh period in milliseconds; startRefresh schedules nothing when it is zero or
     * less, which turns refresh off.
     */
    private long mPeriod = ListConstants.PERIOD_REFRESH;
    /**
     * Asks remote config for the refresh period and the waiting time, with fetches throttled to
     * once an hour. Both values arrive in seconds as doubles and are turned into milliseconds; any
     * exception while setting up leaves the current values in place.
     */
    private void fetchPeriod() {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            mFirebaseRemoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                // The cast binds before the multiplication, so fractional seconds
                                // are dropped: 2.7 becomes 2 and then 2000 ms.
                                mPeriod = (long) mFirebaseRemoteConfig.getDouble(ListConstants.MAIN_REFRESH_PARAMETER)*1000;
                                mWaitingTime = (long) mFirebaseRemoteConfig.getDouble(ListConstants.WAITING_TIME_PARAMETER)*1000;
                                // A missing or non-positive value falls back to the built-in
                                // waiting time.
                                if (mWaitingTime <= 0)
                                    mWaitingTime = ListConstants.TIME_WAITING_ADMOB_IN_MS;
                                Log.d(ListConstants.TAG, "FirstActivity isSuccessful new mWaitingTime = " + mWaitingTime);
                            }
                        }
                    });
        } catch (Exception e) {}
    }

    /**
     * Reused by loadInterstitialAd to preload after each dismissal; null before the first load and
     * after destroyInterstitialAd.
     */
    private InterstitialAdLoader mInterstitialAdLoader;
    /**
     * The ad last delivered by the loader; showBigAds shows it if present and it is cleared once
     * dismissed.
     */
    private InterstitialAd mYandexInterstitialAd;

    /**
     * Builds a new loader on each call, registers a listener that stores the delivered ad, then
     * starts a request; a failed load only logs, leaving the field as it was.
     */
    private void loadBigYandexAd() {
        Log.d(ListConstants.TAG, "Mainactivity2 loadBigYaAd");
        mInterstitialAdLoader = new InterstitialAdLoader(this);
        mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                mYandexInterstitialAd = interstitialAd;
                Log.d(ListConstants.TAG, "Mainactivity2 onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError error) {
                Log.d(ListConstants.TAG, "Mainactivity2 onAdFailedToLoad code " + error.getCode() +
                        " desc " + error.getDescription());
            }
        });
        loadInterstitialAd();
    }

    /**
     * Does nothing when the loader was never made or was already dropped by destroyInterstitialAd.
     */
    private void loadInterstitialAd() {
        if(mInterstitialAdLoader != null){
            final AdRequestConfiguration adRequestConfiguration =
                    new AdRequestConfiguration.Builder(getString(R.string.ya_big_banner)).build();
            mInterstitialAdLoader.loadAd(adRequestConfiguration);
        }
    }

    private void loadBigAd() {
        loadBigYandexAd();
    }

    // Check consent permission
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Becomes true on the first layout of the ad container, whether or not ads were allowed at
     * that time.
     */
    private AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);
    /**
     * Ads need two things: consent that permits requests and a laid-out container whose width sets
     * the banner size. Whichever of the two comes last triggers the banner and interstitial loads.
     * Consent can be reported both by the callback and by the check against the previous session,
     * so initializeMobileAdsSdk guards against a second start.
     */
    private void checkConsent() {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.w(ListConstants.TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }

                    // Runs after the consent form flow ends; a consent error is logged but ads
                    // still load if an earlier consent allows them.
                    if (googleMobileAdsConsentManager.canRequestAds()) {
                        initializeMobileAdsSdk();
                    }
                }
        );

        // Attempt to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds()) {
            initializeMobileAdsSdk();
        }

        final FrameLayout adContainerView = findViewById(R.id.adLayout);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removed on the first call, so the loads below are attempted from
                                // one layout pass at most.
                                adContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // getAndSet records the layout even when ads are not allowed yet;
                                // initializeMobileAdsSdk sees the flag later and loads once
                                // consent arrives.
                                if (!initialLayoutComplete.getAndSet(true)
                                        && googleMobileAdsConsentManager.canRequestAds()) {
                                    showPersonalizedAds();
                                    loadBigAd();
                                }
                            }
                        });

    }

    /**
     * Only the first call acts. If the container has not been laid out yet nothing loads here and
     * the layout listener does it instead.
     */
    private void initializeMobileAdsSdk() {
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        if (initialLayoutComplete.get()) {
            showPersonalizedAds();
            loadBigAd();
        }
    }

    /**
     * Uses the container's width in pixels, or the display width if the container has not been
     * measured (width 0), converted to dp. Example: 1080 px at density 2.75 gives 392.7, rounded
     * to 393 dp.
     */
    private BannerAdSize getAdSize() {
        // Get current display size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        FrameLayout frameAdLayout = (FrameLayout) findViewById(R.id.adLayout);
        int currentOrientationAdWidth = frameAdLayout.getWidth();
        if (currentOrientationAdWidth == 0)
            currentOrientationAdWidth = displayMetrics.widthPixels;

        // Calculate the width.
        return BannerAdSize.stickySize(MainActivity.this,
                Math.round(currentOrientationAdWidth / displayMetrics.density));
    }

    /**
     * Creates the banner once; every call sets the listener again and sends a new request. Both a
     * successful and a failed load start the refresh timer, while a banner that loads after the
     * activity was destroyed is destroyed instead.
     */
    public void showYandexAds() {
        if (mBannerAdView == null) {
            mBannerAdView = new BannerAdView(this);
            mBannerAdView.setAdSize(getAdSize());
            mBannerAdView.setAdUnitId(getString(R.string.ya_main_banner));
            FrameLayout frameAdLayout = (FrameLayout) findViewById(R.id.adLayout);
            frameAdLayout.removeAllViews();
            frameAdLayout.addView(mBannerAdView);
        }

        mBannerAdView.setBannerAdEventListener(new BannerAdEventListener() {
            @Override
            public void onAdLoaded() {
                if (isDestroyed() && mBannerAdView != null)
                    mBannerAdView.destroy();
                else
                    startRefresh();
            }

            @Override
            public void onAdFailedToLoad(@NonNull final AdRequestError adRequestError) {
                startRefresh();
            }

            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
            }

            @Override
            public void onLeftApplication() {
                // Called when user is about to leave application (e.g., to go to the browser), as a result of clicking on the ad.
            }

            @Override
            public void onReturnedToApplication() {
                // Called when user returned to application after click.
            }

            @Override
            public void onImpression(@Nullable final ImpressionData impressionData) {
                // Called when an impression is recorded for an ad.
            }
        });

        // A fresh request each time; the banner view itself is kept.
        final AdRequest adRequest = new AdRequest.Builder().build();
        if(mBannerAdView != null)
            mBannerAdView.loadAd(adRequest);
    }

    /**
     * True while a refresh task is pending, so repeated load callbacks do not schedule a second
     * one.
     */
    private boolean isTimer = false;
    private long mWaitingTime = ListConstants.TIME_WAITING_ADMOB_IN_MS;
    /**
     * Wall-clock time when the current refresh period began; -1 until startRefresh first runs, and
     * onPause skips the elapsed sum while it is -1.
     */
    private Long mLastLoadingTime = -1L;
    /**
     * Milliseconds the current banner has already been on screen in earlier resumed stretches;
     * onPause adds to it and a reload resets it.
     */
    private Long mCurrentAdShowTime = 0L;
    /**
     * Cancelled and nulled by onPause, since a cancelled Timer cannot schedule again; startRefresh
     * makes a new one when needed.
     */
    private Timer mTimer = null;
    /**
     * Schedules the next reload for what is left of the period. Example: period 30000 ms with
     * 12000 ms already shown schedules in 18000 ms; 35000 ms already shown reloads at once;
     * nothing shown yet waits the full 30000 ms.
     */
    private void startRefresh() {

        if (isTimer)
            return;

        Log.d(ListConstants.TAG, "MainActivity mCurrentAdShowTime " + mCurrentAdShowTime);

        // Start of this stretch, so onPause can add the time spent on screen.
        mLastLoadingTime = System.currentTimeMillis();

        if (mPeriod > 0) {
            final TimerTask task = new TimerTask() {
                public void run() {
                    loadNewAd();
                }
            };
            if (mTimer == null)
                mTimer = new Timer();

            isTimer = true;

            // An overdue banner is reloaded at once on the calling thread instead of through the
            // timer.
            if ( (mPeriod - mCurrentAdShowTime) < 0 ) {
                loadNewAd();
            } else if (mCurrentAdShowTime > 0) {
                mTimer.schedule(task, mPeriod-mCurrentAdShowTime);
            } else {
                mTimer.schedule(task, mPeriod);
            }
        }
    }

    /**
     * Reloads only while the window has focus. Otherwise, unless the editor has paused, it starts
     * a full new period without loading. The next period after a reload is started by the
     * banner's load callback.
     */
    private void loadNewAd() {
        if (hasWindowFocus()) {

            // TimerTask runs on the timer's own thread, so the banner request is moved to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(ListConstants.TAG, "MainActivity Refresh yandex ad");
                    // Cleared so the startRefresh call in the banner's load callback can schedule
                    // the next period.
                    isTimer = false;
                    mCurrentAdShowTime = 0L;
                    final AdRequest adRequest = new AdRequest.Builder().build();
                    if(mBannerAdView != null)
                        mBannerAdView.loadAd(adRequest);
                }
            });

        } else {
            // On the UI thread, as onPause is. Once onPause has dropped the timer, onResume starts
            // the refresh again.
            runOnUiThread(() -> {
                if (mTimer == null) return;
                isTimer = false;
                mCurrentAdShowTime = 0L;
                startRefresh();
            });
        }
    }

    /**
     * Swallows any exception from building or loading the banner so ad problems cannot end the
     * activity.
     */
    private void showPersonalizedAds ( ) {
        Log.d(ListConstants.TAG, "Mainactivity2 showPersonalizedAds");
        try {
            showYandexAds();
        } catch (Exception e) {}
    }

    private void showNonPersonalizedAds ( ) {
        try {
            showYandexAds();
        } catch (Exception e) {}
    }

    private void saveShowOurBigAdDate(String date) {
        // The date and count below share this file and describe only the current day.
        SharedPreferences settings = getSharedPreferences(ListConstants.APP_PREFERENCES, MODE_PRIVATE);
        // apply writes in the background; the read in showBigOurAd uses the in-memory copy, so a
        // write followed by a read sees the new value.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(ListConstants.SETTING_BIGAD_SHOW_DATE, date);
        editor.apply();
    }

    private void saveShowOurBigAdNumber(int number) {
        SharedPreferences settings = getSharedPreferences(ListConstants.APP_PREFERENCES, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(ListConstants.SETTING_BIGAD_SHOW_NUMBER, number);
        editor.apply();
    }

    /**
     * Default for a fresh install is the empty string, and the count's default is 0.
     */
    private String getShowOurBigAdDate() {
        SharedPreferences prefs = getSharedPreferences(ListConstants.APP_PREFERENCES, MODE_PRIVATE);
        return prefs.getString(ListConstants.SETTING_BIGAD_SHOW_DATE, "");
    }

    private int getShowOurBigAdNumber() {
        SharedPreferences prefs = getSharedPreferences(ListConstants.APP_PREFERENCES, MODE_PRIVATE);
        return prefs.getInt(ListConstants.SETTING_BIGAD_SHOW_NUMBER, 0);
    }

    /**
     * Caps the in-house full-screen ad per day. The stored count is used only if the stored date
     * equals today, otherwise counting starts at 0; below MAX_SHOW_BIG_AD the count rises and the
     * ad opens. Date and count are saved on every call. Example with a cap of 2: calls one and two
     * today open it, the third opens nothing and saves 2 again.
     */
    private void showBigOurAd() {
        // Dates are only compared for equality, so the field order of the pattern does not matter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormat.format(new Date());
        int count = 0;
        if (getShowOurBigAdDate().compareTo(date) == 0)
            count = getShowOurBigAdNumber();
        if (count < ListConstants.MAX_SHOW_BIG_AD) {
            count++;
            Intent intent = new Intent(this, BigOurAdActivity.class);
            startActivity(intent);
        }
        saveShowOurBigAdDate(date);
        saveShowOurBigAdNumber(count);
    }

    /**
     * With a loaded interstitial it shows that ad, falling back to the in-house ad if showing
     * fails and preloading the next one after dismissal. With none loaded it opens the in-house ad
     * and starts a new load.
     */
    private void showBigAds() {
        if(mYandexInterstitialAd != null){
            mYandexInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                @Override
                public void onAdShown() {
                    // Called when ad is shown.
                }

                @Override
                public void onAdFailedToShow(@NonNull final AdError adError) {
                    // Called when an InterstitialAd failed to show.
                    showBigOurAd();
                }

                @Override
                public void onAdDismissed() {
                    // Called when ad is dismissed.
                    // Clean resources after Ad dismissed
                    if (mYandexInterstitialAd != null) {
                        // Dropping the listener and the reference means the next save takes the
                        // fallback branch until the preload below succeeds.
                        mYandexInterstitialAd.setAdEventListener(null);
                        mYandexInterstitialAd = null;
                    }
                    // Now you can preload the next interstitial ad.
                    loadInterstitialAd();
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onAdImpression(@Nullable ImpressionData impressionData) {
                    // Called when an impression is recorded for an ad.
                }
            });
            mYandexInterstitialAd.show(this);
        } else {
            showBigOurAd();
            loadBigAd();
        }
    }

    /**
     * Stops playback, cancels the pending refresh and adds the time this banner was visible since
     * the current period started. Example: period began at 100000 ms and the pause comes at 112000
     * ms, so 12000 ms are added.
     */
    @Override
    public void onPause() {

        stopIfPlay();
        if (mTimer != null)
            mTimer.cancel();
        mTimer = null;
        isTimer = false;

        if (mLastLoadingTime >= 0) {
            mCurrentAdShowTime = mCurrentAdShowTime + System.currentTimeMillis() - mLastLoadingTime;
        }

        super.onPause();
    }

    /**
     * Rereads the refresh values from remote config's active values without fetching, then
     * restarts refresh for whatever part of the period is left.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Same truncation as in fetchPeriod: whole seconds times 1000.
            mPeriod = (long) mFirebaseRemoteConfig.getDouble(ListConstants.MAIN_REFRESH_PARAMETER) * 1000;
            mWaitingTime = (long) mFirebaseRemoteConfig.getDouble(ListConstants.WAITING_TIME_PARAMETER)*1000;
            if (mWaitingTime <= 0)
                mWaitingTime = ListConstants.TIME_WAITING_ADMOB_IN_MS;
            Log.d(ListConstants.TAG, "MainActivity onResume new period = " + mPeriod +  ", mWaitingTime = " + mWaitingTime);
        } catch (Exception e) {
            Log.d(ListConstants.TAG, "error get refresh parameter");
        }

        startRefresh();
    }

    /**
     * Logs the names of 100 random transitions picked by the generator.
     */
    private void testRandTransition() {
        for (int k = 0; k < 100; k++) {
            Transition transition = mFrameGenerator.getRandomTransition();
            Log.d("TAG1", "rand transition " + getString(transition.getRecourceString()));
        }
    }

    /**
     * Logs the name of each thread alive at the moment of the call, taken from a snapshot of all
     * stack traces.
     */
    public void logAllThreads() {
        Thread[]   tarray;
        final Set<Thread> threads = Thread.getAllStackTraces().keySet();
        tarray = new Thread[threads.size()];
        threads.toArray(tarray); // fill the array

        Log.d("TAG1", "threadArray size " + tarray.length); // dump the thread information
        for(int i = 0; i < tarray.length; i++)
            Log.d("TAG1", "thread " + i + ": " + tarray[i].getName());
    }

    //New record audio
    public void listeningRecord() {
        managerMedia.playRecord(0);
    }

    /**
     * Asks under MY_PERMISSIONS_REQUEST_RECORD_AUDIO; a grant resumes through startRecording.
     */
    public void startNewRecord() {
        // Before Android M runtime permissions do not exist, so recording starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, ListConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            else
                startRecording();
        }
        else
            startRecording();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for it; only the first result is checked
        // because each request asks for one permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case ListConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO : {
                // if request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startRecording();
                break;
            }
            // Code 122 comes from startNewMusicRecord, the record screen.
            case 122 : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startMusicRecording();
                break;
            }
            // This code comes from startGenerateWithPermission and resumes saving once the
            // permission is granted.
            case ListConstants.MY_PERMISSIONS_REQUEST_WAKE_LOCK : {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    generateFFMpef();
                break;
            }
        }
    }

    /**
     * Prepares the recorder, then starts it 500 ms later on the UI thread's queue. Either failure
     * calls stopRecord(false, true), which returns to the record panel. On success it shows the
     * visualisation panel, starts the voice display and replays the slideshow from the start
     * without music.
     */
    private void startRecording() {
        try {
            boolean result = managerMedia.prepareRecording();
            if (!result)
                stopRecord(false, true);
            else {
                // A Handler made here uses the looper of the calling thread, which is the UI
                // thread for the button paths that reach this.
                Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = managerMedia.startRecording();
                        if (!result)
                            stopRecord(false, true);
                        else {
                            panel.showPanel(ListConstants.PROPERTIES.VISUALIZATION, null);
                            managerMedia.visualizationVoice();
                            playFromStart(false);
                        }
                    }
                }, 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With needToStop false, ok stays true, so only the record UI is reset. The error dialog
     * appears only when an actual stop was asked for, fails, and showError is set.
     */
    public void stopRecord(boolean needToStop, boolean showError) {
        boolean ok = true;
        if (needToStop) {
            ok = managerMedia.stopRecording();
        }
        if ( ok ) {
            panel.showPanel(ListConstants.PROPERTIES.RECORD_MUSIC, null);
            managerMedia.stopVisualization();
            Button button = (Button) findViewById(R.id.buttonListenRecord);
            if (button != null)
                button.setEnabled(true);
        } else {
            if (showError)
                utilsMessages.alert(this, getString(R.string.recording_try_later));
        }
    }

    /**
     * Turns the listen button off when no record file exists but leaves it as it is when one does;
     * new is enabled and stop disabled in either case.
     */
    public void checkRecordButtons() {
        boolean isExistRecord = managerMedia.isExistRecordFile();
        Button button;
        if (!isExistRecord) {
            button = (Button) findViewById(R.id.buttonListenRecord);
            if (button != null)
                button.setEnabled(false);
        }
        button = (Button) findViewById(R.id.buttonNewRecord);
        if (button != null)
            button.setEnabled(true);
        button = (Button) findViewById(R.id.buttonStopRecord);
        if (button != null)
            button.setEnabled(false);
    }
    //end record audio

    //Reaction on user interface
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AUDIO_GALLERY_REQUEST_CODE is the system audio picker, 234 the fallback file picker,
        // ONE_FILE_SELECT adds one photo, and FILE_SELECT is the first multi-photo pick.
        switch (requestCode) {
            case ListConstants.AUDIO_GALLERY_REQUEST_CODE:
                // Only logs; see showAds.
                showAds();
                // if user selected file
                if (resultCode == RESULT_OK) {
                    try {
                        Uri selectedAudioUri = data.getData();
                        utilsMessages.showSnackMessage(findViewById(R.id.parentContainer), getString(R.string.select_user_music));
                        managerMedia.setUserMusic(selectedAudioUri);
                        playFromStart(true);
                    } catch (Exception e) { e.printStackTrace(); }
                }
                break;
            case ListConstants.ONE_FILE_SELECT:
                // if user selected file
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> list = new ArrayList<>();
                    // The picker ran in single mode for this request, so just the first path is
                    // appended to the existing list.
                    List<Image> images = ImagePicker.getImages(data);
                    for(int i=0;i<images.size();i++)
                        list.add(images.get(i).getPath());
                    mFrameGenerator.addFile(list.get(0));
                    panel.updatePhotoRecycle();
                    updateCommonTime();
                }
                break;
            case 234:
                if (resultCode == RESULT_OK && data != null) {
                    docPaths = new ArrayList<>();
                    // The fallback picker returns paths under SELECTED_DOCS; the first one becomes
                    // the music and playback restarts with it.
                    docPaths.addAll(data.getStringArrayListExtra("SELECTED_DOCS"));
                    if (docPaths.size() > 0) {
                        utilsMessages.showSnackMessage(findViewById(R.id.parentContainer), getString(R.string.select_user_music));
                        managerMedia.setUserMusic(docPaths.get(0));
                        playFromStart(true);
                    }
                }
                break;
            case ListConstants.FILE_SELECT:
                // if user selected file
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> list = new ArrayList<>();
                    List<Image> images = ImagePicker.getImages(data);
                    for(int i=0;i<images.size();i++)
                        list.add(images.get(i).getPath());

                    // Replaces the whole photo list, refreshes the drag list, updates total time
                    // so text timing follows, and draws the first frame before asking about
                    // cropping.
                    mFrameGenerator.setFiles( list );
                    panel.showDragPhotos( mFrameGenerator.getFiles(), false);
                    updateCommonTime();
                    mFrameGenerator.showFirstBmp();

                    // second step - ask type of cropping
                    int cropType = SettingsActivity.getSettingCropping(this);
                    // Manual cropping opens the crop panel; automatic cropping goes through
                    // setCropProp(-1, CROP_PHOTO), which offers detection-based cutting; no
                    // cropping applies that setting to every photo through the same -1.
                    if (cropType == ListConstants.HANDY_CROP_PHOTO) {
                        showCropPhotos();
                        MessageHint.ShowHint(this, ListConstants.FIRST_CROP_HELP);
                    }
                    else if (cropType == ListConstants.CROP_PHOTO) {
                        setCropProp(-1, ListConstants.CROP_PHOTO);
                        MessageHint.ShowHint(this, ListConstants.MAIN_HELP);

                        // Glide requires clearMemory to run on the main thread, which this
                        // callback is.
                        Glide.get(this).clearMemory();
                    }
                    else if (cropType == ListConstants.DO_NOT_CROP_PHOTO) {
                        setCropProp(-1, ListConstants.DO_NOT_CROP_PHOTO);
                        MessageHint.ShowHint(this, ListConstants.MAIN_HELP);

                        Glide.get(this).clearMemory();
                    }
                }
                break;
            default:
                // Any other code goes to the superclass, which passes it to fragments.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void showCropPhotos() {
        panel.showCropPhotos();
    }

    /**
     * Exceptions from destroy are ignored; the null lets a later showYandexAds build a new banner.
     */
    private void destroyBanner() {
        try {
            if (mBannerAdView != null) {
                mBannerAdView.destroy();
                mBannerAdView = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Listeners are removed before the references are dropped so late ad callbacks do not reach
     * this finished activity.
     */
    private void destroyInterstitialAd() {
        if (mInterstitialAdLoader != null) {
            mInterstitialAdLoader.setAdLoadListener(null);
            mInterstitialAdLoader = null;
        }
        if (mYandexInterstitialAd != null) {
            mYandexInterstitialAd.setAdEventListener(null);
            mYandexInterstitialAd = null;
        }
    }

    //Reaction on life cycle
    @Override
    protected void onDestroy() {
        // Playback and drawing stop before the media player is released and temporary files are
        // deleted, then the ad objects are destroyed.
        stopIfPlay();
        frameSurfaceView.setRunning(false);
        managerMedia.stopRecording();
        managerMedia.releaseMediaPlayer();

        GenerateVideo.deletePrevTempFiles(this);
        managerMedia.deleteTempFiles();
        managerMedia.deleteRecordFile();

        destroyBanner();
        destroyInterstitialAd();

        super.onDestroy();
    }

    public void setRunning(boolean running) {
        if (frameSurfaceView != null)
            frameSurfaceView.setRunning(running);
    }

    /** True from the start of a save until finishGenerate; the preview stays stopped meanwhile. */
    public boolean isSaving() {
        return mIsSaving;
    }

    /**
     * Can run on the save thread. Releases the wake lock, clears mIsSaving, restores the display
     * scale that setSavingScale(1.0f) replaced, resumes drawing and redraws the first frame; the
     * dialog is shown on the UI thread only when showMess is true, as outOfMemoryError passes
     * false.
     */
    public void finishGenerate(final String messageStr, final String strError, final boolean showMess) {

        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        mIsSaving = false;
        mFrameGenerator.setShowScale(mFrameGenerator.getScaleShow());
        frameSurfaceView.setRunning(true);
        mFrameGenerator.showFirstBmp();

        if (showMess) {
            if (isMainThread())
                showFinishMessage(messageStr, strError);
            else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showFinishMessage(messageStr, strError);
                    }
                });
            }
        }
    }

    /**
     * Hides the overlay, re-enables the save button and builds an HTML message; the error text is
     * appended in the accent colour only when it is non-empty. The preview button passes the path
     * under "pathVideo", and the dialog is skipped if the activity is finishing.
     */
    private void showFinishMessage(String messageStr, String strError) {
        hideSavingScreen();
        Button button = (Button) findViewById(R.id.generate);
        if (button != null)
            button.setEnabled(true);

        Log.d(LOG_TAG, messageStr);

        AlertDialog.Builder alert       = new AlertDialog.Builder(this);
        String messageForUser = getString(R.string.file_was_saved) + " " + mLastPath;
        if (strError.length() > 0)
            messageForUser = messageForUser + "<br/><font color='" + "#FF4081" + "'>" + strError +"</font>";
        alert.setMessage(Html.fromHtml(messageForUser));
        alert.setPositiveButton("OK", null);
        alert.setNegativeButton(R.string.message_preview, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                Intent i=new Intent(MainActivity.this, PreviewActivity.class);
                i.putExtra("pathVideo", mLastPath);
                startActivity(i);
                dialog.cancel();
            }
        });
        alert.setNeutralButton(R.string.main_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareOnSocialmedia.share  ( MainActivity.this, mLastPath );
            }
        });
        // A dialog shown for a window that is going away can throw, so the exception is printed
        // instead of ending the app.
        if (!isFinishing()) {
            try {
                alert.show();
            } catch (Exception e) { e.printStackTrace(); }
        }
    }

    //UI Interface
    public void playFromTransition(int numberItem) {

        // Transition numbers run from 0 to quantity - 2, so with 5 photos numbers 0 to 3 play and
        // 4 or more return at once. Text and music start at the time where that transition begins.
        if ( numberItem >= (mFrameGenerator.getQuantityOfFiles() - 1) )
            return;

        if ( mFrameGenerator.getQuantityOfFiles() < 2 ) {
            notEnoughPhotos();
            return;
        }

        mFrameGenerator.startPlay(false, numberItem);
        mTextManager.startPlay ( mFrameGenerator.getTimeFromTransitionNumber(numberItem) );
        managerMedia.playMusic( mFrameGenerator.getTimeFromTransitionNumber(numberItem) );
        ImageView btnPlayOrPause = (ImageView) findViewById(R.id.btnPlayOrPause);
        btnPlayOrPause.setVisibility( View.INVISIBLE );
    }


    private void notEnoughPhotos() {
        utilsMessages.alert ( this, getString(R.string.warring_not_enough_photos) );
    }

    /**
     * One photo is enough to play; the recording path passes false so the voice is recorded
     * without music.
     */
    public void playFromStart(boolean playMusic) {
        if ( mFrameGenerator.getQuantityOfFiles() < 1 ) {
            notEnoughPhotos();
            return;
        }

        mFrameGenerator.startPlay(false);
        mTextManager.startPlay ( 0 );
        if (playMusic)
            managerMedia.playMusic( 0 );
        ImageView btnPlayOrPause = (ImageView) findViewById(R.id.btnPlayOrPause);
        btnPlayOrPause.setVisibility( View.INVISIBLE );
    }

    /**
     * Goes through playOrStop so the play button is shown again as well.
     */
    public void stopIfPlay() {
        boolean isPlay = mFrameGenerator.isPlay();
        if (isPlay) {
            playOrStop();
        }
    }

    /**
     * Toggles playback. Stopping halts frames, text and music, then shows the play icon, switching
     * to the UI thread when called from elsewhere.
     */
    public void playOrStop() {
        boolean isPlay = mFrameGenerator.isPlay();
        if (!isPlay) {
            playFromStart(true);
        } else {
            mFrameGenerator.stopPlay();
            mTextManager.stopPlay ();
            managerMedia.stopMusic();
            if (isMainThread()) {
                ImageView btnPlayOrPause = (ImageView) findViewById(R.id.btnPlayOrPause);
                btnPlayOrPause.setVisibility( View.VISIBLE );
                btnPlayOrPause.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        ImageView btnPlayOrPause = (ImageView) findViewById(R.id.btnPlayOrPause);
                        btnPlayOrPause.setVisibility( View.VISIBLE );
                        btnPlayOrPause.setImageResource(R.drawable.ic_play_circle_filled_black_24dp);
                    }
                });
            }
        }
    }

    /**
     * Looper.isCurrentThread exists from API 23; older devices compare the thread objects instead.
     */
    public boolean isMainThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Looper.getMainLooper().isCurrentThread();
        }
        else {
            return (Thread.currentThread() == Looper.getMainLooper().getThread());
        }
    }

    /**
     * Wired from the layout; only the save button is handled.
     */
    public void onClickMenu(View v) {
        if (v.getId() == R.id.generate)
            save();
    }

    /**
     * Opens the save dialog with speed or quality preselected from mFaster; the radios report
     * through onClick, and Save goes on to the permission check and generation.
     */
    public void save() {
        View mDialogView = getLayoutInflater().inflate(R.layout.custom_view_dialog_saving, null);
        if (mFaster) {
            RadioButton radioButton = (RadioButton) mDialogView.findViewById(R.id.btnSaveFaster);
            radioButton.setChecked(true);
        } else {
            RadioButton radioButton = (RadioButton) mDialogView.findViewById(R.id.btnSaveQuality);
            radioButton.setChecked(true);
        }

        mAudioCodec = SettingsActivity.getAudioCodec(this);

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton(R.string.prop_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startGenerateWithPermission();
            }
        }).setNegativeButton(R.string.menu_cancel, null).setView(mDialogView).create();

        AlertDialog dlg = alert.create();
        dlg.show();
        // AlertDialog creates its buttons only when shown, so the colour is set after show.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF4081"));
    }

    public void stopMusic() {
        managerMedia.stopMusic();
    }
    public void stopMusicIfNotPlayingVideo() {
        if (!mFrameGenerator.isPlay())
            managerMedia.stopMusic();
    }

    public void setDefaultMusic() {
        managerMedia.stopMusic();
        managerMedia.setDefaultMusic();
        utilsMessages.showSnackMessage(findViewById(R.id.parentContainer), getString(R.string.select_default_music));
    }

    public void selectAllPhoto() {
        mFrameGenerator.selectAllPhoto();
    }
    public void unSelectAllPhoto() {
        mFrameGenerator.unSelectAllPhoto();
    }

    public void setActivePhoto(int pos) {
        mFrameGenerator.setActivePhoto( pos );
    }

    public void setWithoutMusic() {
        managerMedia.stopMusic();
        managerMedia.setWithoutMusic();
        utilsMessages.showSnackMessage(findViewById(R.id.parentContainer), getString(R.string.select_without_music));
    }

    public void playVideo(final String strVideo) {
        mVideoView.post(new Runnable() {
            public void run() {
                mVideoView.setVideoPath(strVideo);
                mVideoView.setMediaController(new MediaController(MainActivity.this));
                mVideoView.requestFocus(0);
                mVideoView.start();
            }
        });
    }

    /**
     * MY_PERMISSIONS_REQUEST_WAKE_LOCK resumes in generateFFMpef when the permission is granted.
     */
    public void startGenerateWithPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, ListConstants.MY_PERMISSIONS_REQUEST_WAKE_LOCK);
            else
                generateFFMpef();
        }
        else
            generateFFMpef();
    }

    /**
     * Needs at least two photos, unlike playback. Frees bitmap and text caches, disables the save
     * button against a second start, stops preview drawing, keeps the CPU awake, shows the
     * overlay, fixes the scale at 1.0, shows an interstitial and logs the transitions before the
     * worker starts.
     */
    private void generateFFMpef() {


        if ( mFrameGenerator.getQuantityOfFiles() < 2 ) {
            notEnoughPhotos();
            return;
        }

        Glide.get(this).clearMemory();
        mTextManager.clearCache();

        Button button = (Button) findViewById(R.id.generate);
        if (button != null)
            button.setEnabled(false);

        frameSurfaceView.setRunning(false);

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off, so the encode can
            // continue; finishGenerate releases it.
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getPackageName()+"generate video");
            mWakeLock.acquire();
        }

        showSavingScreen();
        mFrameGenerator.setSavingScale(1.0f); //Constant scale for saving
        // Shown over the saving overlay while the worker encodes.
        showBigAds();

        sendTransitionsLog();

        stopIfPlay();
        // Set just before the worker starts; finishGenerate clears it, including on the
        // out-of-memory path.
        mIsSaving = true;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                GenerateVideo generateVideo = new GenerateVideo(MainActivity.this, mFrameGenerator);
                // The path is stored before generation so the finish dialog has it once the worker
                // reports back.
                mLastPath = generateVideo.getFullFileName();
                generateVideo.generateAllFrames(ListConstants.FRAMES, managerMedia.getPath(), managerMedia.getDuration(),
                        mFaster, mAudioCodec, isLoop());
            }
        });
        thread.start();
    }

    /**
     * Sends one analytics select_content event per transition, named by its Firebase string; any
     * failure is ignored so logging cannot stop a save.
     */
    private void sendTransitionsLog() {
        try {
            List<Transition> transitions = mFrameGenerator.getTransitions();
            for (Transition transition : transitions) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, transition.getStringForFirebase());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        } catch (Exception e) {}
    }

    /**
     * Resets the text to the plain saving label, which showProgress later extends with a
     * percentage.
     */
    public void showSavingScreen() {
        RelativeLayout savingScreen = (RelativeLayout) findViewById(R.id.savingScreen);
        if (savingScreen != null) {
            savingScreen.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) findViewById(R.id.textOnSavingScreen);
        if (textView != null) {
            textView.setText( getString(R.string.saving) );
        }
    }

    public void hideSavingScreen() {
        RelativeLayout savingScreen = (RelativeLayout) findViewById(R.id.savingScreen);
        if (savingScreen != null)
            savingScreen.setVisibility(View.GONE);
    }

    /**
     * Called from the save thread, so the text change is posted to the UI thread. Example: 42
     * shows the saving label followed by " 42%".
     */
    public void showProgress(final int percentProgress) {
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = (TextView) findViewById(R.id.textOnSavingScreen);
                if (textView != null) {
                    textView.setText( getString(R.string.saving) + " " + String.valueOf(percentProgress) + "%");
                }
            }
        });
    }

    public void showAddingMusic() {
        runOnUiThread(new Runnable() {
            public void run() {
                TextView textView = (TextView) findViewById(R.id.textOnSavingScreen);
                if (textView != null) {
                    textView.setText( getString(R.string.saving_music));
                }
            }
        });
    }

    /**
     * The audio result returns under AUDIO_GALLERY_REQUEST_CODE. hideAds and showAds only log.
     */
    public void showSelectMusic() {
        stopIfPlay();
        // If no app can pick audio, fall back to the built-in file picker
        try {
            hideAds();
            // If no app handles picking from the external audio store, startActivityForResult
            // throws ActivityNotFoundException and the catch below opens the built-in picker.
            Intent intentAudio = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intentAudio, ListConstants.AUDIO_GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            showSoundChoicer();
        }
    }

    private void showSoundChoicer() {
        docPaths = new ArrayList<>();
        // One audio file at most, with documents and camera turned off; the selection comes back
        // to onActivityResult.
        FilePickerBuilder.getInstance().setMaxCount(1)
                .setSelectedFiles(docPaths)
                .addFileSupport("Audio", ListConstants.audioTypes)
                .enableDocSupport(false)
                .enableCameraSupport(false)
                .pickFile(MainActivity.this);
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("device_not_supported")
                .setMessage("device_not_supported_message")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create()
                .show();
    }

    /**
     * A count of 1 opens single mode and returns all results. Any other count opens multi mode
     * with no limit. The caller picks the request code: FILE_SELECT for the first pick,
     * ONE_FILE_SELECT to add one photo.
     */
    public void showFileChoicer(int requestCode, int numberFilesForChoice) {
        if (numberFilesForChoice == 1) {
            ImagePicker.create(this)
                    .folderMode(true) // set folder mode
                    .toolbarFolderTitle("Folder") // folder selection title
                    .toolbarImageTitle("Tap to select") // image selection title
                    .single() // single mode
                    .limit(numberFilesForChoice) // max images can be selected
                    .showCamera(false) // show camera or not
                    .includeVideo(false)
                    .returnMode(ReturnMode.ALL)
                    .start(requestCode);
        }
        else {
            ImagePicker.create(this)
                    .folderMode(true) // set folder mode
                    .toolbarFolderTitle("Folder") // folder selection title
                    .toolbarImageTitle("Tap to select") // image selection title
                    .multi() // multi mode
                    .showCamera(false) // show camera or not
                    .includeVideo(false)
                    .start(requestCode);
        }
    }

    /**
     * Explains the microphone need before asking. Cancel does nothing. A grant comes back under
     * 122 and resumes in startMusicRecording.
     */
    public void startNewMusicRecord() {

        String message = getString(R.string.need_permission_microphone);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                utilsMessages.showMessageOKCancel(this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes out only after the user presses OK in the explanation
                        // dialog.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 122);
                    }
                });
            }
            else
                startMusicRecording();
        }
        else
            startMusicRecording();

    }

    /**
     * When not yet recording it stops any earlier recorder and music, hides the listen button and
     * relabels the start button. It then prepares the recorder and starts it 500 ms later,
     * enabling the finish button on success; a failure at either step returns to the record panel
     * through stopRecord(false, true).
     */
    private void startMusicRecording() {
        Button btnStartRecord = (Button) findViewById(R.id.buttonStartRecord);
        Button btnListenRecord = (Button) findViewById(R.id.buttonListenRecord);

        boolean isRecording = managerMedia.isRecording();
        if (!isRecording) {
            managerMedia.stopRecording();
            if ( managerMedia.isPlaying() )
                managerMedia.stopMusic();
            btnListenRecord.setVisibility(View.INVISIBLE);
            btnStartRecord.setText(R.string.prop_stop_record);
        }

        try {
            // IOException from prepareRecording is only printed, leaving the buttons in their
            // changed state.
            boolean result = managerMedia.prepareRecording();
            if (!result)
                stopRecord(false, true);
            else {
                Handler myHandler = new Handler();
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = managerMedia.startRecording();
                        if (!result)
                            stopRecord(false, true);
                        else {
                            Button button = (Button) findViewById(R.id.buttonFinishRecord);
                            if ( button != null ) {
                                button.setEnabled(true);
                                button.setText(R.string.prop_stop_record);
                            }
                            managerMedia.visualizationVoice();
                        }
                    }
                }, 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onClickButton (View v) {
        panel.onClickButton(v);
    }

    public void setCurrentVal(ListConstants.PROPERTIES typeProperty, int value) {
        // Changing photo or transition time changes the total length, so the text manager gets the
        // new total through updateCommonTime.
        if ( typeProperty == ListConstants.PROPERTIES.TIME_FOR_PHOTO ) {
            mFrameGenerator.setRelativeTimeForShowPhoto(value);
            updateCommonTime();
        }
        else if ( typeProperty == ListConstants.PROPERTIES.TIME_OF_TRANSITION ) {
            mFrameGenerator.setRelativeTimeForOneTransition(value);
            updateCommonTime();
        }
        else if ( typeProperty == ListConstants.PROPERTIES.TRANSITION) {
            mFrameGenerator.setCurrentVal(typeProperty, value);
        }
        else if ( typeProperty == ListConstants.PROPERTIES.BCK_COLOR_TRANSITION) {
            mFrameGenerator.setCurrentVal(typeProperty, value);
        }
        else if ( typeProperty == ListConstants.PROPERTIES.RATE) {
            Log.d("tensorflow", "setCurrentVal rate");
            stopIfPlay();
            // A rate change alters the picture shape, so playback stops, crops are redone for all
            // photos and the preview scale is computed again.
            mFrameGenerator.setRate(value);
            setCropProp(-1, ListConstants.CROP_PHOTO);
            //Calculate parameters and scales
            float screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels -
                    getResources().getDimension(R.dimen.row_height)*2 -
                    getResources().getDimension(R.dimen.ad_height);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                screenHeight = screenHeight - getResources().getDimension(R.dimen.row_height);

            // Same fit as in onCreate. Example: a 720x1280 picture in 1080x1740 gives min(1.5,
            // 1.359) = 1.359, so the height limits it.
            float scaleScreen = Math.min(screenWidth / mFrameGenerator.mSaveWidthPicture, screenHeight / mFrameGenerator.mSaveHeightPicture);

            mFrameGenerator.setScreenScale(scaleScreen, screenWidth, screenHeight);
            // updateScreenScale instead of setScreenScale, since the surface is already running.
            frameSurfaceView.updateScreenScale(scaleScreen, screenWidth, screenHeight);

            mFrameGenerator.showFirstBmp();

        }
        else {
            mTextManager.setCurrentVal(typeProperty, value);
        }
    }

    public int getRate() {
        return mFrameGenerator.getRate();
    }

    /**
     * Applies the crop type through the generator; a negative file number with CROP_PHOTO then
     * asks how to cut. The detection choice shows the overlay and runs loadPhotoForTensorFlow on a
     * new thread; the centre choice just closes the dialog.
     */
    public void setCropProp (int numberFile, int cropType) {
        Log.d("tensorflow", "setCropProp");
        mFrameGenerator.setCropProp(numberFile, cropType);
        if (numberFile < 0 && cropType == ListConstants.CROP_PHOTO) {
            Log.d("tensorflow", "setCropProp second step");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.choose_type_of_cut);
            builder.setPositiveButton(R.string.cut_type_ai, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The overlay stays up with a working message until the last photo is
                    // processed.
                    showSavingScreen();
                    TextView tt = (TextView)findViewById(R.id.textOnSavingScreen);
                    tt.setText(R.string.cut_working);

                    modelDetection = new ModelDetection(MainActivity.this);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadPhotoForTensorFlow(0);
                        }
                    });
                    thread.start();
                }
            });
            builder.setNegativeButton(R.string.cut_type_center, null);
            builder.show();
        }
    }

    /**
     * Processes photos in order from numberFile to the end, one call deeper per photo. After the
     * last one, the photo lists and the preview refresh and the overlay hides on the UI thread.
     */
    private void loadPhotoForTensorFlow (final int numberFile) {
        if ( mFrameGenerator != null) {
            if ( numberFile < mFrameGenerator.getFiles().size() ) {
                // Each photo is decoded at most 300x300 with no disk cache, enough for detection.
                FutureTarget<Bitmap> futureTarget = Glide.with(MainActivity.this).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .load( mFrameGenerator.getFiles().get(numberFile).getPath() )
                        .apply(new RequestOptions().override(300, 300).centerCrop().fitCenter()).submit();
                Bitmap bmpTemp = null;
                try {
                    // FutureTarget.get blocks until decoding ends, which is why this runs on a
                    // worker thread; Glide does not allow it on the main thread.
                    bmpTemp = futureTarget.get();
                    Log.d("tensorflow", "bmpTemp " + numberFile + " width " + bmpTemp.getWidth() + " bmpTemp height " + bmpTemp.getHeight());

                    // The current rate goes to detection; a null result leaves that photo's crop
                    // as it was.
                    ParamsCropPhoto paramsCropPhoto = modelDetection.detectImage(this, bmpTemp, mFrameGenerator.getRate());
                    if ( paramsCropPhoto != null)
                        setCropParams (numberFile, paramsCropPhoto);

                } catch (ExecutionException e) {
                    // A failed decode is printed and the loop carries on with the next photo.
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The detection is done with the bitmap, so Glide may release it.
                Glide.with(MainActivity.this).clear(futureTarget);

                loadPhotoForTensorFlow(numberFile+1);

            }
            else {
                // Panels and preview are views, so the final refresh is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        panel.updatePhotoRecycle();
                        panel.updateMainPhotoRecycle();
                        // The preview still holds the first photo as it was cropped before.
                        mFrameGenerator.showFirstBmp();
                        hideSavingScreen();
                    }
                });
            }
        }
    }

    public void setCropParams(int numberFile, ParamsCropPhoto paramsCropPhoto) {
        mFrameGenerator.setCropParams(numberFile, paramsCropPhoto);
    }

    /**
     * Timing, rate and background colour come from the generator; any other property is read from
     * the text manager.
     */
    public int getCurrentVal(ListConstants.PROPERTIES typeProperty) {
        if ( typeProperty == ListConstants.PROPERTIES.TIME_FOR_PHOTO )
            return mFrameGenerator.getRelativeTimeForShowPhoto();
        else if ( typeProperty == ListConstants.PROPERTIES.TIME_OF_TRANSITION )
            return mFrameGenerator.getRelativeTimeForOneTransition();
        else if ( typeProperty == ListConstants.PROPERTIES.RATE)
            return mFrameGenerator.getRate();
        else if ( typeProperty == ListConstants.PROPERTIES.BCK_COLOR_TRANSITION )
            return mFrameGenerator.getBckColor();
        else
            return mTextManager.getCurrentVal( typeProperty );
    }

    public void setTransition(Transition transition, int numberItem) {
        // Ignored with no photos. Applying to all previews from the first transition; otherwise
        // from the changed one.
        if (mFrameGenerator.getQuantityOfFiles() > 0) {
            mFrameGenerator.setTransition(transition, numberItem);
            if ( numberItem ==  ListConstants.APPLY_TO_ALL )
                playFromTransition(0);
            else
                playFromTransition(numberItem);
        }
    }

    public void setSubTransition(ArrayList<ListConstants.TYPE_SUB_TRANSITION> subTransitions, int numberTransition) {
        if (mFrameGenerator.getQuantityOfFiles() > 0)
            mFrameGenerator.setSubTransition(subTransitions, numberTransition);
    }

    public void selectPhoto(int numberItem) {
        panel.setPhotoAndShowProps(numberItem);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        panel.starDrag(viewHolder);
    }

    /**
     * Null only if the generator has not been made yet.
     */
    public ArrayList<Transition> getSelectTransitions() {
        if ( mFrameGenerator != null )
            return mFrameGenerator.getTransitions();
        else
            return null;
    }

    public Transition getTransitionByNumber(int numberItem) {
        if ( mFrameGenerator != null )
            return mFrameGenerator.getTransitionByNumber(numberItem);
        else
            return null;
    }

    /**
     * Shared click handler for the add-text button, the save dialog radios and the text editing
     * buttons.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAddText:
                //Reaction on pressing button + in the text menu
                // Create new text and context menu for it
                hideAds();
                mTextManager.showInputNewText(this);
                break;
            // Buttons on save menu
            case R.id.btnSaveFaster:
                // Only records the choice; save() reads it the next time the dialog opens, and
                // generateFFMpef passes it on.
                mFaster = true;
                break;
            case R.id.btnSaveQuality:
                mFaster = false;
                break;
            case R.id.buttonEditTextCopy:
                mTextManager.editTextCopy(this);
                break;
            case R.id.buttonEditTextCut:
                mTextManager.editTextCut(this);
                break;
            case R.id.buttonEditTextFromBuffer:
                mTextManager.editTextPast(this);
                break;
            case R.id.buttonEditTextClear:
                mTextManager.showDialogClearText(this);
                break;
            case R.id.buttonEditTextReady:
                // Finishing input attaches the text to the text workspace over the preview.
                RelativeLayout rl = (RelativeLayout) findViewById(R.id.workSpaceForText);
                mTextManager.readyInputText(this, rl);
                showAds();
                break;
        }
    }

    /**
     * Called after any change to photo count or timing, so text containers can be placed within
     * the new total length.
     */
    public void updateCommonTime() {
        float commonTime = mFrameGenerator.getCommonTime();
        mTextManager.setCommonTime(commonTime);
    }

    public float getCommonTime() {
        return mFrameGenerator.getCommonTime();
    }

    public float getMusicDuration() {
        return managerMedia.getDuration();
    }

    public void setLoop(boolean ok) {
        managerMedia.setLoop(ok);
    }

    public boolean isLoop() {
        return managerMedia.isLoop();
    }

    /**
     * Rounds to whole seconds, then formats m:ss. Examples: 125.6 becomes 126 and "2:06"; 59.5
     * rounds to 60 and "1:00"; zero or negative gives "0:00".
     */
    public String timeToString(float fSeconds) {
        if ( fSeconds <= 0 )
            return "0:00";
        int totalSeconds = Math.round(fSeconds);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds - minutes * 60;
        String strResult = "" + minutes + ":";
        if ( seconds < 10 )
            strResult += "0" + seconds;
        else
            strResult += seconds;
        return strResult;
    }

    public void editTextContainer() {
        hideAds();

        mTextManager.editTextContainer( this);
    }

    public void startRotateTextContainer() {
        panel.showPanel( ListConstants.PROPERTIES.ROTATETEXT, null );
    }

    public void showTextSize() {
        panel.showTextSize( );
    }

    public void addTextContainer( FrameLayout frameLayout ) {
        // Text containers are children of this workspace layout over the preview.
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.workSpaceForText);
        rl.addView(frameLayout);
        // Texts are added from the text panel; it is drawn again so its list shows the new one.
        panel.showPanel(ListConstants.PROPERTIES.TEXT, null);
    }

    public void selectTextContainer(ContainerTextOnPhoto textContainer) {
        mTextManager.selectTextContainer( textContainer );
    }

    public void deleteTextContainer(ContainerTextOnPhoto textContainer) {
        mTextManager.deleteTextContainer (textContainer);
        // Texts are deleted from the text panel's list, which is drawn again without this one.
        panel.showPanel(ListConstants.PROPERTIES.TEXT, null);
    }

    public ArrayList<ContainerTextOnPhoto> getTextContaners() {
        return mTextManager.getListTextContainers();
    }

    public void openTextParams() {
        panel.openTextParams();
    }

    /**
     * Does nothing when no text is selected.
     */
    public void setFont(TextFont font) {
        if (mTextManager.mCurrentTextContainer != null)
            mTextManager.mCurrentTextContainer.setFont(font);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees each event before any child view, and the event is still dispatched
        // normally, so pinches do not block taps or drags.
        mScaleDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous event, for example 1.05 for a slight spread.
            float delta = detector.getScaleFactor();
            if ( mTextManager.mCurrentTextContainer != null )
                mTextManager.mCurrentTextContainer.changeScale(delta);
            // Returning true marks the step as handled, so the detector measures the next factor
            // from here instead of accumulating.
            return true;
        }
    }

    /**
     * A single image under ONE_FILE_SELECT, which appends it to the list.
     */
    public void addOneFile() {
        showFileChoicer(ListConstants.ONE_FILE_SELECT, 1);
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; both branches ask first, and finishing leads to
        // onDestroy, which deletes temp files.
        if (mIsSaving) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            String messageForUser = "<font color='" + "#FF4081" + "'>" + getString(R.string.attention_exit) +"</font>";
            alert.setMessage(Html.fromHtml(messageForUser));
            alert.setPositiveButton(R.string.exit_now, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            }).setNegativeButton(R.string.menu_cancel, null);
            alert.show();
        }
        else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.exit_in_main_menu);
            alert.setPositiveButton(R.string.menu_exit, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    MainActivity.this.finish();
                }
            }).setNegativeButton(R.string.menu_cancel, null);
            alert.show();
        }
    }

    /**
     * Shows a fixed attribution text in an alert.
     */
    public void showAboutMusic() {
        utilsMessages.alert ( this, "Cheery Monday Kevin MacLeod (incompetech.com)\n" +
                "Licensed under Creative Commons: By Attribution 3.0 License\n" +
                "http://creativecommons.org/licenses/by/3.0/" );
    }

    private int getScreenOrientation()
    {
        // Current rotation and pixel size together reveal the device's natural orientation.
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example: a phone at ROTATION_90 measuring 2340x1080 is wider than tall, so it is
        // naturally portrait and maps to LANDSCAPE; at ROTATION_270 it maps to REVERSE_LANDSCAPE.
        // A naturally landscape tablet maps ROTATION_90 to PORTRAIT.
        int defaultOrientationDevice;

        // if the device's natural orientation is portrait
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && height > width)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && width > height))
            defaultOrientationDevice = Configuration.ORIENTATION_PORTRAIT;

            // if the device's natural orientation is landscape or if the device
            // is square
        else
            defaultOrientationDevice = Configuration.ORIENTATION_LANDSCAPE;

        // device's natural orientation is landscape
        if (defaultOrientationDevice == Configuration.ORIENTATION_LANDSCAPE) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        // device's natural orientation is portrait
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }

        return orientation;
    }

    /**
     * Locks the activity to the orientation it is in now.
     */
    public void fixOrientation () {
        setRequestedOrientation(getScreenOrientation());
    }

    /**
     * May be called from worker threads. Reports within one second of the last one are dropped.
     * During a save it ends the save without the success dialog, shows the saving error and
     * deletes temporary files; during playback it stops and shows the playback error.
     */
    public void outOfMemoryError() {
        // Example: a report 300 ms after the previous one returns here.
        if ( (System.currentTimeMillis() - lastTimeShowOutOfMemory) < 1000 )
            return;
        lastTimeShowOutOfMemory = System.currentTimeMillis();

        if (mIsSaving) { // error during the saving
            // in the finish save call finish message and show error message
            finishGenerate("", "", false);
            checkUIForErrorOutOfMemory( getString(R.string.title_saving_outofmemory),
                    getString(R.string.message_saving_outofmemory));
            GenerateVideo.deletePrevTempFiles(this);

        }
        else { // error during the playing
            stopIfPlay();
            checkUIForErrorOutOfMemory( getString(R.string.title_outofmemory),
                    getString(R.string.message_outofmemory));
        }
    }

    /**
     * Dialogs need the UI thread, so the call is posted there when needed.
     */
    private void checkUIForErrorOutOfMemory(final String title, final String message) {
        if (isMainThread()) {
            showErrorOutOfMemory(title, message);
        }
        else {
            runOnUiThread(new Runnable() {
                public void run() {
                    showErrorOutOfMemory(title, message);
                }
            });
        }
    }

    /**
     * Rereads the refresh values as onResume does, then restarts the refresh timer.
     */
    private void resumeYaAd() {
        try {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            mPeriod = (long) mFirebaseRemoteConfig.getDouble(ListConstants.MAIN_REFRESH_PARAMETER) * 1000;
            mWaitingTime = (long) mFirebaseRemoteConfig.getDouble(ListConstants.WAITING_TIME_PARAMETER)*1000;
            if (mWaitingTime <= 0)
                mWaitingTime = ListConstants.TIME_WAITING_ADMOB_IN_MS;
            Log.d(ListConstants.TAG, "MainActivity onResume new period = " + mPeriod +  ", mWaitingTime = " + mWaitingTime);
        } catch (Exception e) {
            Log.d(ListConstants.TAG, "error get refresh parameter");
        }

        startRefresh();

    }

    /**
     * Hides the overlay and re-enables the save button, then shows a dialog with a centred red
     * title view; skipped if the activity is finishing.
     */
    private void showErrorOutOfMemory(String title, String message) {
        hideSavingScreen();
        Button button = (Button) findViewById(R.id.generate);
        if (button != null)
            button.setEnabled(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tvTitle = new TextView(this);
        tvTitle.setText(title);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        tvTitle.setTextColor(Color.RED);
        tvTitle.setPadding(20, 30, 20, 30);
        tvTitle.setTextSize(20);
        builder.setCustomTitle(tvTitle);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        if (!isFinishing()) {
            builder.show();
        }
    }


    private void hideAds() {
        Log.d("tag1", "hideAds");
    }

    private void showAds() {
        Log.d("tag1", "showAds");
    }

}
