/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. The interstitial ad loader. It has no ad service behind
 * it: no ad is ever loaded, so every load ends in onAdFailedToLoad, on the main thread as the real
 * library does.
 */
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAdLoader {

    /** The code of an ad request that found no ad. */
    private static final int CODE_NO_FILL = 4;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdLoadListener mListener;

    public InterstitialAdLoader(Context context) {
    }

    public void setAdLoadListener(InterstitialAdLoadListener listener) {
        mListener = listener;
    }

    /** Reports the failure later on the main thread, to the listener set at that time. */
    public void loadAd(AdRequestConfiguration adRequestConfiguration) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdFailedToLoad(new AdRequestError(CODE_NO_FILL, "No ad: this stand-in has no ad service"));
                }
            }
        });
    }
}
