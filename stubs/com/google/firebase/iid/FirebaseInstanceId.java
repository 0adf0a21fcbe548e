// Stand-in for FirebaseInstanceId of Firebase Instance ID (com.google.firebase.iid).
// Holds this app instance's token: a random one is made on first ask, and deleteInstanceId()
// drops it so the next ask makes a new one. One instance per process.
package com.google.firebase.iid;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;

public final class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final SecureRandom random = new SecureRandom();
    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return token;
    }

    /** Drops the token. Declares IOException like the real one; this in-memory one never throws it. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}
