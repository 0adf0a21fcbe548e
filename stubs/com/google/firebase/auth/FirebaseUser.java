// Stand-in for FirebaseUser of Firebase Authentication (com.google.firebase.auth).
// The signed-in user, known only by its uid.
package com.google.firebase.auth;

public final class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
