/*
 * A plain stand-in for Google's User Messaging Platform (com.google.android.ump), which is not
 * served here. It keeps only the members the app calls. An error of the consent service: a code
 * and a message.
 */
package com.google.android.ump;

public class FormError {

    private final int mErrorCode;
    private final String mMessage;

    FormError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
