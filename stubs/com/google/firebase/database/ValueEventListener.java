package com.google.firebase.database;

/**
 * Stand-in for Firebase's listener of value changes; the app only declares a field of this type.
 */
public interface ValueEventListener {
}
