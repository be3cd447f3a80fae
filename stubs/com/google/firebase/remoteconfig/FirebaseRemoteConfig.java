/*
 * A plain stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not
 * served here. It keeps only the members the app calls. There is no server and the app sets no
 * defaults: each call returns an already completed Task (the real play-services-tasks one), and
 * every key reads as the default of an unknown key, 0.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig sInstance;

    private FirebaseRemoteConfig() {
    }

    /** One instance for the whole app. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseRemoteConfig();
        }
        return sInstance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Succeeds with false: nothing new was fetched, so no values changed. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public double getDouble(String key) {
        return 0;
    }
}
