// Stand-in for FirebaseAuth of Firebase Authentication (com.google.firebase.auth).
// Signs in with a custom token, a JWT whose "uid" claim names the user; the token is decoded with
// java-jwt, its signature is not checked. One instance per process; the signed-in user lives in
// memory only.
package com.google.firebase.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Completes with the user named by the token's "uid" claim, or fails if there is none. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        if (token == null || token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The custom token is empty"));
        }
        String uid;
        try {
            uid = JWT.decode(token).getClaim("uid").asString();
        } catch (JWTDecodeException e) {
            return Tasks.forException(
                    new IllegalArgumentException("The custom token is malformed: " + e.getMessage(), e));
        }
        if (uid == null || uid.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The custom token has no uid claim"));
        }
        FirebaseUser user = new FirebaseUser(uid);
        synchronized (this) {
            currentUser = user;
        }
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
