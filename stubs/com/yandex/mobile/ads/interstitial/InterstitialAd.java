/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. A loaded interstitial ad. The stand-in loader never
 * loads one, so nothing implements this interface.
 */
package com.yandex.mobile.ads.interstitial;

import android.app.Activity;

public interface InterstitialAd {

    void setAdEventListener(InterstitialAdEventListener listener);

    void show(Activity activity);
}
