/*
 * A plain stand-in for Google's User Messaging Platform (com.google.android.ump), which is not
 * served here. It keeps only the members the app calls. The stand-in never hands out a form (see
 * UserMessagingPlatform), so nothing implements this interface.
 */
package com.google.android.ump;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        /** Called with null when the form closed normally. */
        void onConsentFormDismissed(@Nullable FormError error);
    }
}
