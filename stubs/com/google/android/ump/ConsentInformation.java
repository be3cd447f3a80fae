/*
 * A plain stand-in for Google's User Messaging Platform (com.google.android.ump), which is not
 * served here. It keeps only the members the app calls. There is no consent service behind it:
 * consent is never required, ads may always be requested and no privacy options are required.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    /** Whether the user must be offered a way to change their consent. */
    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED,
        UNKNOWN
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation() {
    }

    /** The update always succeeds at once: there is nothing to ask. */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return true;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
