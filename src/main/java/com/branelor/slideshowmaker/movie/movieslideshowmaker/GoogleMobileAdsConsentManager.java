package com.branelor.slideshowmaker.movie.movieslideshowmaker;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The app's one link to Google's User Messaging Platform: it asks for the user's ad consent and
 * tells whether ads may be requested and whether the user must be offered the privacy options.
 */
public final class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    private final ConsentInformation mConsentInformation;

    /** Called once consent gathering ends, with the error that stopped it or null. */
    public interface OnConsentGatheringCompleteListener {
        void consentGatheringComplete(@Nullable FormError error);
    }

    private GoogleMobileAdsConsentManager(Context context) {
        mConsentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /** One manager for the whole app, so every screen sees the same consent state. */
    public static GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    /**
     * Updates the consent information, then shows the consent form if the user still has to
     * answer it. The listener hears once: after the form closes, or when the update fails.
     */
    public void gatherConsent(Activity activity, OnConsentGatheringCompleteListener listener) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        mConsentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        formError -> listener.consentGatheringComplete(formError)),
                requestConsentError -> listener.consentGatheringComplete(requestConsentError));
    }

    /** True once the consent given (now or in an earlier session) allows ads. */
    public boolean canRequestAds() {
        return mConsentInformation.canRequestAds();
    }

    /** True when the user must be able to change their consent from the settings. */
    public boolean isPrivacyOptionsRequired() {
        return mConsentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }
}
