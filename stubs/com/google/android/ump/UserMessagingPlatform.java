/*
 * A plain stand-in for Google's User Messaging Platform (com.google.android.ump), which is not
 * served here. It keeps only the members the app calls. Consent is never required, so no consent
 * form is shown and none can be loaded.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    /** Error code of a form that can't be had. */
    private static final int FORM_UNAVAILABLE = 1;

    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    /** One consent state for the whole app. */
    public static ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation();
        }
        return sConsentInformation;
    }

    /** Consent is not required, so the form is "dismissed" at once without an error. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    /** There is no form to load: the failure listener gets an error at once. */
    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        failureListener.onConsentFormLoadFailure(
                new FormError(FORM_UNAVAILABLE, "No consent form is available"));
    }
}
