// Stand-in for AuthResult of Firebase Authentication (com.google.firebase.auth).
// What a successful sign-in gives: the user it signed in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
