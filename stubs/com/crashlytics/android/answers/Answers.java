/*
 * Needs no Fabric setup, and events are never uploaded.
 */
package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics' Answers analytics service, which is not served: each custom event is
 * written to the log under the tag "Answers" instead of being sent.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i("Answers", event.getName());
    }
}
