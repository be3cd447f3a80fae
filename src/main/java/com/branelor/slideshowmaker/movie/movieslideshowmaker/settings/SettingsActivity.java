/*
 * Settings screen that lets the user pick a photo cropping mode and an audio codec, saving each
 * choice at once to the shared preference file ListConstants.APP_PREFERENCES. It also has buttons
 * to close the screen, to reopen the ad consent form or to open the privacy policy. Static getters
 * and setters on the same file work from any Activity or Context without an instance, and also
 * hold the age, launch count, ad type and first launch date. onCreate fills the radio groups from
 * stored values before attaching listeners, then starts consent gathering, which sets the consent
 * manager the consent button relies on.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.UserMessagingPlatform;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.GoogleMobileAdsConsentManager;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class SettingsActivity extends AppCompatActivity  {

    /**
     * Set by checkConsent at the end of onCreate; showConsentFormWithPrepare treats null as not
     * yet obtained and falls back to the privacy policy.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The textOnlyForRF view is shown only when ListConstants.withYandex is true, and is
        // otherwise hidden without taking layout space.
        if (ListConstants.withYandex) {
            findViewById(R.id.textOnlyForRF).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.textOnlyForRF).setVisibility(View.GONE);
        }

        // Cropping

        RadioGroup radioGroupCropPhoto = findViewById(R.id.radioGroupType);
        // The stored crop mode is checked in the group before its listener is attached, so this
        // initial check does not write the preference back; a stored value matching none of the
        // three constants leaves no button checked.
        int cropType = getSettingCropping(SettingsActivity.this);
        if (cropType == ListConstants.CROP_PHOTO) {
            radioGroupCropPhoto.check(R.id.setting_crop);
        } else if (cropType == ListConstants.HANDY_CROP_PHOTO) {
            radioGroupCropPhoto.check(R.id.setting_handy_crop);
        } else if (cropType == ListConstants.DO_NOT_CROP_PHOTO) {
            radioGroupCropPhoto.check(R.id.setting_not_crop);
        }

        radioGroupCropPhoto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Starts from HANDY_CROP_PHOTO, so setting_handy_crop and any id not tested below
                // both save the handy crop mode, which is also the read default in
                // getSettingCropping.
                int cropType = ListConstants.HANDY_CROP_PHOTO;
                if (checkedId == R.id.setting_crop) {
                    cropType = ListConstants.CROP_PHOTO;
                } else if (checkedId == R.id.setting_not_crop) {
                    cropType = ListConstants.DO_NOT_CROP_PHOTO;
                }
                saveSettingCropping(SettingsActivity.this, cropType);
            }
        });

        // Codec
        RadioGroup radioGroupCodec = findViewById(R.id.radioGroupCodec);
        // An unset codec reads as CODEC_AAC (see getAudioCodec), so on a first visit the AAC
        // button is checked rather than codec_default.
        int codec = getAudioCodec(SettingsActivity.this);

        if (codec == ListConstants.CODEC_DEFAULT) {
            radioGroupCodec.check(R.id.codec_default);
        } else if (codec == ListConstants.CODEC_AAC) {
            radioGroupCodec.check(R.id.codec_aac);
        } else if (codec == ListConstants.CODEC_MP3) {
            radioGroupCodec.check(R.id.codec_mp3);
        }

        radioGroupCodec.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than codec_aac or codec_mp3 saves CODEC_DEFAULT, unlike the crop
                // listener, whose fallback equals its read default.
                int codecType = ListConstants.CODEC_DEFAULT;
                if (checkedId == R.id.codec_aac) {
                    codecType = ListConstants.CODEC_AAC;
                } else if (checkedId == R.id.codec_mp3) {
                    codecType = ListConstants.CODEC_MP3;
                }
                saveAudioCodec(SettingsActivity.this, codecType);
            }
        });

        // Runs after the views are set up; the result is only logged, and the consent manager
        // field becomes non-null here.
        checkConsent();
    }

    /**
     * Every preference helper opens the same private file, so keys must stay distinct; apply()
     * updates the in-memory values at once and writes to disk in the background.
     */
    public static void saveSettingCropping(Activity activity, int cropPhoto) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(ListConstants.SETTING_CROPPING, cropPhoto);
        ed.apply();
    }

    public static int getSettingCropping(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getInt(ListConstants.SETTING_CROPPING, ListConstants.HANDY_CROP_PHOTO);
    }

    public static void saveAudioCodec(Activity activity, int audioCodecType) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(ListConstants.AUDIO_CODEC, audioCodecType);
        ed.apply();
    }

    public static int getAudioCodec(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getInt(ListConstants.AUDIO_CODEC, ListConstants.CODEC_AAC);
    }

    public static void saveAge(Activity activity, int age) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(ListConstants.AGE_SETTING, age);
        ed.apply();
    }

    /**
     * Returns ListConstants.AGE_UNKNOWN until saveAge has been called.
     */
    public static int getAge(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        return sp.getInt(ListConstants.AGE_SETTING, ListConstants.AGE_UNKNOWN);
    }



    /**
     * Dispatches on the clicked view's id; views with other ids are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnReady) {
            finish();
        } else if (id == R.id.consentForEEA) {
            showConsentFormWithPrepare();
        } else if (id == R.id.privacyPolicy) {
            showPrivacyPolicy();
        }
    }

    /** Gathers consent and logs an error if it could not be obtained. */
    private void checkConsent() {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        googleMobileAdsConsentManager.gatherConsent(
                SettingsActivity.this,
                consentError -> {
                    // A null error means gathering finished without error; a non-null one is
                    // logged as "code: message" under ListConstants.TAG.
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.w(
                                ListConstants.TAG,
                                String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }
                }
        );
    }





    /** Shows the consent form if privacy options are required, otherwise the privacy policy. */
    public void showConsentFormWithPrepare() {

        // Null here means checkConsent has not yet assigned the manager.
        if (googleMobileAdsConsentManager == null) {
            showPrivacyPolicy();
            return;
        }
        if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            showConsentForm();
        } else {
            showPrivacyPolicy();

        }
    }

    public void showPrivacyPolicy() {
        Intent intent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
    }

    /** Method for the form when you do require a user to be able to edit their consent. */
    public void showConsentForm() {

        // Loads the form asynchronously and shows it over this activity once loaded; both error
        // callbacks leave the screen unchanged.
        UserMessagingPlatform.loadConsentForm(
                this,
                consentForm -> consentForm.show(
                        SettingsActivity.this,
                        formError -> {

                        }),
                formError -> {

                });
    }

    public static void setAmountOfLaunch(Context context, int amount) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(ListConstants.AMOUNT_OF_LAUCH, amount);
        ed.apply();
    }

    public static int getAmountOfLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 before the first setAmountOfLaunch, so callers can treat the count as starting
        // from zero.
        return sp.getInt(ListConstants.AMOUNT_OF_LAUCH, 0);
    }

    public static void setAdType(Context context, int adType) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putInt(ListConstants.AD_TYPE, adType);
        ed.apply();
    }

    public static int getAdType(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // ListConstants.AD_NOT_INIT is returned until setAdType stores a type.
        return sp.getInt(ListConstants.AD_TYPE, ListConstants.AD_NOT_INIT);
    }

    public static void setFirstLaunchDate(Context context, long date) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong(ListConstants.FIRST_LAUNCH_DATE, date);
        ed.apply();
    }

    public static long getFirstLaunchDate(Context context) {
        SharedPreferences sp = context.getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);
        // 0 means no date has been stored yet; checkIfNeedResetConsent relies on this sentinel.
        return sp.getLong(ListConstants.FIRST_LAUNCH_DATE, 0);
    }

    /**
     * Если дата > 1 года,
     * значит нужно упросить пользователя заново подтвердить согласие на обработку
     * персональных данных.
     *
     * @return - true, если спрашиваем, false если год ещё не прошел
     */
    public static boolean checkIfNeedResetConsent(Context context) {
        // Starts true so that a missing date (0) also counts as needing consent again.
        boolean needReset = true;
        long firstLaunchDate = getFirstLaunchDate(context);
        if (firstLaunchDate == 0) {

        } else {
            long now = System.currentTimeMillis();
            // 365 days in milliseconds is 31,536,000,000, beyond int range; the 1000L makes the
            // last multiplication use long arithmetic so it does not overflow. Leap days are not
            // counted.
            long milisInYear = 365 * 24 * 60 * 60 * 1000L;
            // Example: a date stored 200 days ago gives a difference below the limit, so false is
            // returned and nothing is written; a date 366 days ago leaves needReset true.
            if (now - firstLaunchDate < milisInYear) {
                needReset = false;
            }
        }

        if (needReset) {
            // Restarts the one-year window from now, so a call right after a true result returns
            // false; on a fresh install the first call stores the date and returns true.
            setFirstLaunchDate(context, System.currentTimeMillis());
        }

        return needReset;
    }
}
