/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. Why an ad could not be shown; only used as a type.
 */
package com.yandex.mobile.ads.common;

public class AdError {
}
