// Stand-in for ValueEventListener of Firebase Realtime Database (com.google.firebase.database).
// Gets the data of a read, or why it was cancelled, on the main thread.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
