/*
 * Unlike Firebase's abstract FirebaseUser, this holds only uid, email and name.
 */
package com.google.firebase.auth;

/**
 * Stand-in for a Firebase user (see FirebaseAuth).
 */
public class FirebaseUser {

    private final String uid, email, displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
