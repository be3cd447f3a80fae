/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. Why an ad was not loaded: a code and a description.
 */
package com.yandex.mobile.ads.common;

public class AdRequestError {

    private final int mCode;
    private final String mDescription;

    public AdRequestError(int code, String description) {
        mCode = code;
        mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
