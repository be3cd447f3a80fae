/*
 * Checks SettingsActivity against the app's SharedPreferences file named by
 * ListConstants.APP_PREFERENCES. Values written before the screen opens should decide which radio
 * buttons start checked, and clicking radio buttons should write the new choices back to the same
 * file. The consent and privacy buttons are each expected to start PrivacyPolicyActivity, and
 * Ready to finish the screen. Every test opens its own activity through open(), after any
 * preferences it needs are in place.
 */
package com.branelor.slideshowmaker.movie.movieslideshowmaker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.branelor.slideshowmaker.movie.movieslideshowmaker.ListConstants;
import com.branelor.slideshowmaker.movie.movieslideshowmaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen: stored choices, their changes, and where its buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The same file name and mode the screen reads, so values written here are the ones it shows
     * and the ones read back after clicks.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(ListConstants.APP_PREFERENCES, Context.MODE_PRIVATE);

    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void showsStoredCropModeAndCodec() {
        // commit() writes synchronously, so both values are stored before open() lets the screen
        // read them.
        prefs.edit().putInt(ListConstants.SETTING_CROPPING, ListConstants.DO_NOT_CROP_PHOTO)
                .putInt(ListConstants.AUDIO_CODEC, ListConstants.CODEC_MP3).commit();

        SettingsActivity activity = open();

        // DO_NOT_CROP_PHOTO should check setting_not_crop, and CODEC_MP3 should check codec_mp3,
        // in their two separate groups.
        assertEquals(R.id.setting_not_crop, ((RadioGroup) activity.findViewById(R.id.radioGroupType)).getCheckedRadioButtonId());
        assertEquals(R.id.codec_mp3, ((RadioGroup) activity.findViewById(R.id.radioGroupCodec)).getCheckedRadioButtonId());
    }

    @Test
    public void changedChoicesAreStored() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.setting_crop).performClick();
        activity.findViewById(R.id.codec_default).performClick();

        // The default 0 comes back only when nothing is stored under the key; otherwise the value
        // must equal the constant of the button clicked.
        assertEquals(ListConstants.CROP_PHOTO, prefs.getInt(ListConstants.SETTING_CROPPING, 0));
        assertEquals(ListConstants.CODEC_DEFAULT, prefs.getInt(ListConstants.AUDIO_CODEC, 0));
    }

    @Test
    public void consentButtonOpensPrivacyPageWhenNoPrivacyOptionsAreRequired() {
        SettingsActivity activity = open();

        // With no privacy options required, the consent button is expected to fall back to the
        // same privacy page as the privacy button.
        activity.findViewById(R.id.consentForEEA).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Compares the class in the intent's component, so the screen must start
        // PrivacyPolicyActivity by an explicit intent.
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void privacyButtonOpensPrivacyPage() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.privacyPolicy).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void readyCloses() {
        SettingsActivity activity = open();

        activity.findViewById(R.id.btnReady).performClick();

        // isFinishing() turns true once finish() has been called on the activity.
        assertTrue(activity.isFinishing());
    }
}
