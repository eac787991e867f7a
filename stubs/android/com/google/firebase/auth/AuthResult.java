package com.google.firebase.auth;

/**
 * Stand-in for the result of a Firebase sign-in (see FirebaseAuth); the app reads the user from
 * FirebaseAuth.getCurrentUser().
 */
public interface AuthResult {
}
