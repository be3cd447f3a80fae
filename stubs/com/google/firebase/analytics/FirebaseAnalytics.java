/*
 * A plain stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which is not
 * served here. It keeps only the members the app calls. Nothing is sent anywhere: each logged event
 * is only kept in this object's list, which tests may read.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    /** The logged events in order: name and parameters. */
    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    /** One instance for the whole app. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    /** Keeps a copy of the parameters, so later changes to the bundle don't alter the event. */
    public void logEvent(String name, Bundle params) {
        synchronized (mLoggedEvents) {
            mLoggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged so far, oldest first. */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (mLoggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mLoggedEvents));
        }
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }
}
