package com.crashlytics.android.answers;

/**
 * Stand-in for Crashlytics' Answers custom event: a named event for {@link Answers#logCustom}.
 */
public class CustomEvent {
    private final String name;

    /**
     * Holds only a name; real events also carry custom attributes.
     */
    public CustomEvent(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }
}
