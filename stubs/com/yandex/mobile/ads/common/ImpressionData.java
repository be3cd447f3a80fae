/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. Data of an ad impression; only used as a type.
 */
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
