/*
 * A plain stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not
 * served here. It keeps only the members the app calls. The settings are not kept: there is no
 * server to fetch from.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {

        public Builder setMinimumFetchIntervalInSeconds(long duration) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
