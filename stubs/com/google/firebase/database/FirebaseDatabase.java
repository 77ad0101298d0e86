package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database client (a server, not served here): it hands out
 * references by path and talks to no server.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /**
     * Works without FirebaseApp being set up, unlike the real client.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
