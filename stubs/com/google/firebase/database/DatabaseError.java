// Stand-in for DatabaseError of Firebase Realtime Database (com.google.firebase.database).
// Why a read was cancelled. The in-memory tree has no access rules and cannot fail a read, so the
// stand-in never raises one; it exists for ValueEventListener.onCancelled.
package com.google.firebase.database;

public final class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
