/*
 * A plain stand-in for Yandex Mobile Ads (com.yandex.android:mobileads), which is not served here.
 * It keeps only the members the app calls. An interstitial ad request for one ad unit.
 */
package com.yandex.mobile.ads.common;

public class AdRequestConfiguration {

    private AdRequestConfiguration() {
    }

    public static class Builder {

        /** No ad is ever served, so the ad unit id is not kept. */
        public Builder(String adUnitId) {
        }

        public AdRequestConfiguration build() {
            return new AdRequestConfiguration();
        }
    }
}
