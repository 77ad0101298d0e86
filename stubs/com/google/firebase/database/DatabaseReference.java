package com.google.firebase.database;

/**
 * Stand-in for a Firebase Realtime Database reference: a path in the database, nothing more.
 */
public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        // No key check here; the real child() throws on keys with invalid characters.
        return new DatabaseReference(path + "/" + pathString);
    }
}
