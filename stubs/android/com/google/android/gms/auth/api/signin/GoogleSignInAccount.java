package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a signed-in Google account (see GoogleSignIn). Its ID token has the shape of a JWT
 * whose payload names the account ("email", "name"); being a stand-in, it is unsigned.
 */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String email, String displayName) {
        String payload;
        try {
            payload = new JSONObject().put("email", email).put("name", displayName).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        idToken = "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    public String getIdToken() {
        return idToken;
    }
}
